import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bridania.baby.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way the launcher does (its MAIN/LAUNCHER activity, StartActivity) and prints
 * the screen it leads to. Run: mvn -q test -Dtest=LaunchTest
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launch() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        System.out.println("StartActivity leads to: "
                + (next == null ? "(nothing)" : next.getComponent().getClassName())
                + (start.isFinishing() ? " (StartActivity finished)" : ""));
    }
}
