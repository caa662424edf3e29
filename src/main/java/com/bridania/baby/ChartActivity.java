/*
 * Shows charts of recorded events, picked by a period spinner, a chart-type spinner and
 * previous/next date buttons that move currentSpan. The data is built on a ChartLoader running on
 * its own thread from onCreate; requestUpdate copies period, type and span into the loader, wakes
 * it through its lock and posts ChartRefreshRunnable on the handler after delayMs. onDestroy stops
 * the loader by clearing its running flag and interrupting the thread. The menu's share item draws
 * the chart into a bitmap, stores it with MediaStore and passes its URI to TimeTicks.shareImage.
 * period and currentSpan survive recreation through the saved instance state.
 */
package com.bridania.baby;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import org.achartengine.GraphicalView;

import unnamed.ChartLoader;
import unnamed.ChartRefreshRunnable;
import unnamed.NextDateClickListener;
import unnamed.PrevDateClickListener;
import unnamed.TimeTicks;

public class ChartActivity extends MyActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Layout params for the chart view, filling the chart frame in both directions.
     */
    public FrameLayout.LayoutParams chartParams;
    public TextView dateText;
    public GraphicalView chartView;
    public FrameLayout chartFrame;

    private Spinner timeSpinner;
    private Spinner typeSpinner;

    /**
     * The current chart timespan.
     */
    public int currentSpan;
    /**
     * Position selected in the time spinner, handed to the loader as its period.
     */
    private int period = 0;
    /**
     * Set by onCreate, onPause and onStop and cleared by onStart and onResume.
     */
    private boolean paused = false;
    private Thread loaderThread;
    private ChartLoader loader;

    /**
     * The volume unit used by the chart.
     */
    public int volumeUnit;

    private MenuItem emailItem;

    public LinearLayout progressLayout;
    public View emptyView;

    /**
     * Set to true by requestUpdate when a new chart is requested.
     */
    public boolean refreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.charts);

        // Restores the period and span saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            period = savedInstanceState.getInt("period");
            currentSpan = savedInstanceState.getInt("currentSpan");
        }

        timeSpinner = (Spinner) findViewById(R.id.chartTimeSpinner);
        typeSpinner = (Spinner) findViewById(R.id.chartTypeSpinner);

        timeSpinner.setOnItemSelectedListener(this);
        typeSpinner.setOnItemSelectedListener(this);

        chartParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
            FrameLayout.LayoutParams.FILL_PARENT);

        dateText = (TextView) findViewById(R.id.dateText);

        final View previous = findViewById(R.id.prevDate);
        if (previous != null) {
            previous.setOnClickListener(new PrevDateClickListener(this));
        }

        final View next = findViewById(R.id.nextDate);
        if (next != null) {
            next.setOnClickListener(new NextDateClickListener(this));
        }

        chartFrame = (FrameLayout) findViewById(R.id.chartFrame);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        emptyView = findViewById(R.id.empty);

        volumeUnit = getAmountType();
        paused = true;
        ((TextView) findViewById(R.id.screen)).setText(R.string.top_charts);

        if (loader == null) {
            loader = new ChartLoader(this);
        }

        // A new thread starts only when none is alive, and running is set first so the loader's
        // loop is active from its first check.
        if ((loaderThread == null) || !loaderThread.isAlive()) {
            loader.running = true;
            loaderThread = new Thread(loader);
            loaderThread.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (paused) {
            paused = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loader != null) {
            loader.running = false;
        }

        if (loaderThread != null) {
            loaderThread.interrupt();
        }
    }

    public final void requestUpdate() {
        // The chart type is the type spinner's position, read at request time.
        final int legendType = typeSpinner.getSelectedItemPosition();

        if (chartView != null) {
            // Marks the chart on screen as out of date until the new one arrives.
            chartView.stale = true;
        }

        refreshing = true;
        loader.period = period;
        loader.chartType = legendType;
        loader.span = currentSpan;

        // notifyAll needs the lock's monitor; without the synchronized block it throws
        // IllegalMonitorStateException. It wakes the loader thread if it waits on this lock.
        synchronized (loader.lock) {
            loader.lock.notifyAll();
        }

        // The refresh runnable runs on the handler's thread after delayMs, giving the loader time
        // to work.
        handler.postDelayed(refreshTask, delayMs);
    }

    /**
     * Both are set at construction, before onCreate, so requestUpdate can post at any time.
     * Handler() binds to the looper of the thread that creates the activity.
     */
    private Runnable refreshTask = new ChartRefreshRunnable(this);
    public Handler handler = new Handler();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("period", period);
        outState.putInt("currentSpan", currentSpan);
    }

    @Override
    public void onItemSelected(AdapterView parent, View v, int position, long id) {

        // A new period resets currentSpan to 0; picking the same period again keeps the span. The
        // type spinner only triggers the update.
        if (parent == timeSpinner) {
            if (position != period) {
                period = position;
                currentSpan = 0;
            }
        }

        requestUpdate();
    }

    @Override
    public void onNothingSelected(AdapterView arg0) {}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the id that onOptionsItemSelected checks for.
        emailItem = menu.add(0, 1, 0, R.string.top_email);
        emailItem.setIcon(android.R.drawable.ic_menu_share);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Sharing is disabled while the empty view shows, as there is no chart to share.
        emailItem.setEnabled(emptyView.getVisibility() != View.VISIBLE);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Without a chart view nothing happens; the method returns true in every case.
        if ((item.getItemId() == 1) && (chartView != null)) {
            final Resources resources = getResources();
            final String label = new StringBuilder().append(
                resources.getString(R.string.app_name)).append(" ").append(
                resources.getString(R.string.chart)).toString();
            final ContentResolver contentResolver = getContentResolver();

            // render the chart into a bitmap
            final GraphicalView view = chartView;
            // Fills the view's own rect with its drawing bounds; the bitmap takes that size, e.g.
            // 480 x 800 at ARGB_8888 (4 bytes per pixel) uses 1,536,000 bytes.
            view.getDrawingRect(view.rect);
            final Canvas canvas = new Canvas();
            final Bitmap bitmap = Bitmap.createBitmap(view.rect.width(), view.rect.height(),
                Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            // Draws the chart into the offscreen canvas from the origin, so the bitmap holds the
            // same content as the view.
            view.chart.draw(canvas, 0, 0, view.rect.width(), view.rect.height());

            // The image title is "<app name> <chart>", and its description is empty.
            final String stored = MediaStore.Images.Media.insertImage(contentResolver, bitmap,
                    label, "");
            // insertImage gives null when the image cannot be stored; nothing is shared then.
            if (stored != null) {
                final Uri uri = Uri.parse(stored);
                TimeTicks.shareImage(this, uri, getResources()
                    .getText(R.string.top_email).toString());
            }
        }

        return true;
    }
}
