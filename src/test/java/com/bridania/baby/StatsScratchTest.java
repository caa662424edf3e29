package com.bridania.baby;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsScratchTest extends StatsActivityTest {
    @Test
    public void scratch() throws Exception {
        db.insertEvent(today + 2 * H, today + 2 * H + 20 * M, least, most, "1.0", 2147483644L, 2147483640L, null, 0, 0);
        db.insertEvent(today + 2 * H, today + 2 * H + 10 * M, least, most, "2.0", 2147483644L, 2147483640L, null, 0, 0);
        db.insertEvent(today + 3 * H, today + 3 * H + 10 * M, least, most, "1.0", 2147483612L, 2147483612L, null, 0, 3f);
        db.insertEvent(today + 4 * H, today + 4 * H + 10 * M, least, most, null, 0, 0, null, 0, 0);
        db.insertEvent(today + 5 * H, today + 5 * H, least, most, null, 77, 78, null, 0, 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StatsActivity a = open().get();
        for (int p = 0; p < 4; p++) {
            ((Spinner) a.findViewById(com.bridania.baby.trial.R.id.statTimeSpinner)).setSelection(p);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            StatsView sv = loaded(a);
            System.out.println("SCRATCH p=" + p + " label=" + sv.dateLabel + " count=" + sv.settings.recordCount + " nurse=" + sv.settings.nursingCount + "/" + sv.settings.nursingTotalTime + " share=" + sv.settings.nursingLeftShare + " pump=" + sv.settings.pumpingTotalAmount + " others=" + sv.settings.others.size() + " meds=" + sv.settings.meds.size() + " listChildren=" + ((ListView) sv.listView).getChildCount() + " lv=" + sv.listView.getWidth() + "x" + sv.listView.getHeight() + " vis=" + sv.listView.getVisibility() + " sv=" + sv.getWidth() + "x" + sv.getHeight() + " layoutReq=" + sv.listView.isLayoutRequested() + " empty=" + sv.emptyView.getVisibility());
            for (int i = 0; i < sv.adapter.getCount(); i++) sv.adapter.getView(i, null, sv.listView);
            a.onOptionsItemSelected(new RoboMenu(a).add(Menu.NONE, Menu.FIRST, 0, "x"));
        }
        String html = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), a.getPackageName() + "/stats.html").toPath()));
        System.out.println("SCRATCH html " + html.length() + " " + html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").substring(0, 1500));
    }
}
