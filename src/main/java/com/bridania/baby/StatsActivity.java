/*
 * Shows activity statistics for one child or, when several children exist, for all of them
 * combined, over a period chosen in a spinner and stepped by offsets from the moment the activity
 * was created. The child slider calls selectChild, which stores the chosen uuid pair and name,
 * reports them to the caller through setResult and asks the span view to show the current span
 * again. Span changes arrive in onSpanChanged, which builds the target date in refreshView and
 * queues a StatsRequest on that StatsView's loader unless the view already holds the same child,
 * period and date. The period spinner either resets the span or shows the current one again. The
 * options menu writes the middle StatsView's figures to an HTML file and passes it to a share
 * intent, and period and span survive recreation through the saved-instance bundle.
 */
package com.bridania.baby;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bridania.baby.trial.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

import unnamed.ActivityDatabase;
import unnamed.CalendarUtil;
import unnamed.AppSetup;
import unnamed.ChildInfo;
import unnamed.ChildRowListener;
import unnamed.EntryStats;
import unnamed.ItemActionListener;
import unnamed.LoaderRunnable;
import unnamed.SpanNavigator;
import unnamed.StatsRequest;
import unnamed.StatsSettings;
import unnamed.TimeTicks;

/**
 * Acts as the listener for its own spinner, child rows, span view and item actions, so the slider,
 * spinner and three-page span all report back into this one activity and its shared fields.
 */
public class StatsActivity extends MultipleChildListActivity implements AdapterView.OnItemSelectedListener, ChildRowListener, SpanNavigator, ItemActionListener {

    /**
     * Anchor time for every span position: refreshView truncates it to midnight and adds the span
     * offset, so position 0 always means the day of construction, even if the activity stays open
     * past midnight.
     */
    private long createdTime = System.currentTimeMillis();
    /**
     * Last span offset reported by onSpanChanged; it is saved in the bundle and shown again when a
     * child is selected or the spinner settles on the same period.
     */
    private int currentSpan = 0;

    private Spinner periodSpinner;
    /**
     * Spinner index as refreshView reads it: 0 steps by days, 1 by weeks, 2 by months; 3 pins the
     * span to a single screen.
     */
    private int period = 0;
    
    /**
     * Starts true so that the first onItemSelected callback after the listener is registered is
     * dropped and does not reset the span restored in onCreate.
     */
    private boolean ignoreSelection = true;
    
    /**
     * Kept so onPrepareOptionsMenu can enable or disable the export item each time the menu opens.
     */
    private MenuItem emailMenuItem;
    
    /**
     * Its children at indexes 0 to 2 are StatsView instances; the menu code treats index 1 as the
     * one on screen.
     */
    public ThreeViewSpan threeViewSpan;
    
    /**
     * Display name used in the exported report title; selectChild sets it from the cursor or from
     * the combined-label string.
     */
    private String childName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A display wider than it is tall is treated as landscape: rows get a fixed height of 37
        // and the window drops its title and goes fullscreen.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth(); 
        int height = display.getHeight();
        if (width > height) {
            rowHeight = 37;
            // Kept ahead of initActivity, which receives the layout, because requestWindowFeature
            // must be called before content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE); 
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }                
        
        super.initActivity(savedInstanceState, R.layout.stat_activity);
        
        // Restored before the spinner is configured so setSelection below applies the saved period
        // instead of the default 0.
        if (savedInstanceState != null) {
            this.period = savedInstanceState.getInt("period");
            this.currentSpan = savedInstanceState.getInt("currentSpan");
            Log.d("stats", "period=" + this.period + ",span=" + this.currentSpan);
        }
                
        this.periodSpinner = (Spinner) this.findViewById(R.id.statTimeSpinner);
        // The selection is set before the listener is attached; the later initial callback is
        // still absorbed by ignoreSelection.
        this.periodSpinner.setSelection(this.period);
        this.periodSpinner.setOnItemSelectedListener(this);
        this.threeViewSpan = (ThreeViewSpan) this.findViewById(R.id.three_view_span);
        this.threeViewSpan.setListener(this);

        // With more than one child the slider gains a leading combined row, so the inherited
        // position is shifted by one to stay on the same child; for example, child row 1 becomes
        // slider position 2.
        Cursor cursor = this.getCursor();
        if (cursor.getCount() > 1) {
            this.position++;
        }
        // Makes the next updateSpan call resize the slider for the extra combined row and clamp
        // the position.
        this.needsReload = true;        
    }

    @Override
    public final void bindChildRow(View childRowView, int mappedPosition) {
        long childUuidLeast;
        long childUuidMost;
        long childCreated;
        String childName;
        String childPicture;
        int childGender;
        long childBday;
        
        // Negative positions are ignored and leave the view untouched.
        if (mappedPosition >= 0) {
            Cursor cursor = this.getCursor();
            ChildInfo childInfo = new ChildInfo();
            int innerCount = cursor.getCount();
            int cursorRow;
            int max;

            if (innerCount == 1) {
                if (mappedPosition >= innerCount) {
                    return;
                } else {
                    cursorRow = mappedPosition;
                    max = innerCount;
                }
            } else {
                max = innerCount + 1;                
                cursorRow = mappedPosition - 1;
                if (cursorRow > innerCount-1) {
                    return;
                }
            }

            // The combined entry carries a 0/0 uuid and 0 creation time; no picture, gender or
            // birth time is set for it.
            if (innerCount > 1 && mappedPosition == 0) {
                childUuidLeast = 0;
                childUuidMost = 0;
                childCreated = 0;
                childName = this.getResources().getString(R.string.all_babies);

                childInfo.uuidLeast = childUuidLeast;
                childInfo.uuidMost = childUuidMost;
                childInfo.created = childCreated;
                childInfo.name = childName;
            } else {
                // Cursor columns as read here: 1 and 2 are the uuid halves, 3 the name, 4 the
                // picture, 5 the gender, 6 the birth time and 7 the creation time.
                cursor.moveToPosition(cursorRow);
                childUuidLeast = cursor.getLong(1);
                childUuidMost = cursor.getLong(2);
                childCreated = cursor.getLong(7);
                childName = cursor.getString(3);
                childPicture = cursor.getString(4);
                childGender = cursor.getInt(5);
                childBday = cursor.getLong(6);
                
                childInfo.uuidLeast = childUuidLeast;
                childInfo.uuidMost = childUuidMost;
                childInfo.created = childCreated;
                childInfo.name = childName;
                childInfo.pictureUri = childPicture;
                childInfo.gender = childGender;
                childInfo.birthTime = childBday;
            }

            // These flags drive the arrows on the row. For 3 children, max is 4, so position 0 has
            // no previous and position 3 has no next, because 3 < 3 is false.
            boolean hasPrevious = mappedPosition > 0;
            boolean hasNext = mappedPosition < max - 1;
            
            ChildRowView viewer = (ChildRowView)childRowView;
            // The row uses the row height chosen in onCreate, which is 37 in landscape.
            viewer.bind(childInfo, hasPrevious, hasNext, rowHeight, false, false, true, -1, false, this.newborn);

            // Lets taps on the row reach this activity's ChildRowListener methods, such as
            // selectChild.
            viewer.setChildRowListener(this);
        }
    }

    @Override
    public final void selectChild(int position) {
        this.position = position;
        Cursor cursor = this.getCursor();
        int count = cursor.getCount();
        
        if (position == 0 && count > 1) {
            this.childUuidLeast = 0;
            this.childUuidMost = 0;
            this.childName = getResources().getString(R.string.all_babies);
            // Result code 20 is returned in both branches; only the intent extras differ.
            this.setResult(20, new Intent());
        } else {
            if (count > 1) {
                position--;
            }
            cursor.moveToPosition(position);
            this.childUuidLeast = cursor.getLong(1);
            this.childUuidMost = cursor.getLong(2);
            this.childName = cursor.getString(3);            
            Intent loadChild = new Intent();
            loadChild.putExtra("childUuidLeast", this.childUuidLeast);
            loadChild.putExtra("childUuidMost", this.childUuidMost);
            this.setResult(20, loadChild);
        }
        // Shows the same period offset again for the new child; refreshView's cache check compares
        // uuids, so a different child makes it load again.
        threeViewSpan.setSpan(this.currentSpan);
    }
    
    @Override
    protected final void onChildChanged() {
    }

    @Override
    protected final void updateSpan() {
        if (this.needsReload) {
            this.needsReload = false;
            int count = this.getChildCount();
            if (count > 1) {
                count++;
            }
            if (this.position >= count) {
                this.position = count-1;
            }
            this.childSlider.setMaxScreenActual(count-1);
            this.childSlider.setSpan(this.position);
        }
    }

    @Override
    public final void bindEntry(View view, int position) {
        this.refreshView(view, position, false);        
    }
    
    /**
     * Computes the date that a span position shows. Only when reload is true does it start
     * a stats load; otherwise only the label changes. position is an offset from the creation
     * date, in the unit of the selected period.
     */
    private void refreshView(View view, int position, boolean reload) {
        StatsView sv = (StatsView)view;
        sv.setActivity(this);
        int addAmount = 0;

        // The spinner is read again on every call so the date and label always follow the current
        // selection, even before onItemSelected has run.
        this.period = this.periodSpinner.getSelectedItemPosition();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(this.createdTime);
        // Set, not cleared: a cleared HOUR_OF_DAY leaves HOUR and AM_PM in force.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);

        // Period 0 adds days, so position -1 is the day before creation.
        if (this.period == 0) {
            addAmount = position;
            cal.add(Calendar.DATE, addAmount);
        } else if (this.period == 1) {
            // Calendar numbers Sunday as 1, so subtracting DAY_OF_WEEK-1 days lands on the week's
            // Sunday. If the anchor is a Wednesday (4), it moves back 3 days, and position 2 then
            // adds 14 days.
            int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            addAmount = (day_of_week-1) * -1;
            cal.add(Calendar.DATE, addAmount);
            addAmount = position * 7;
            cal.add(Calendar.DATE, addAmount);
        } else if (this.period == 2) {
            // Period 2 adds whole months to the midnight anchor, so the day of month is kept where
            // Calendar allows it.
            addAmount = position;
            cal.add(Calendar.MONTH, addAmount);
        }
        
        // Period 3 fixes both screen bounds at 0 so the span cannot move; any other period leaves
        // it unbounded in both directions.
        if (this.period == 3) {
            threeViewSpan.setMinScreenActual(0);
            threeViewSpan.setMaxScreenActual(0);
        } else {
            threeViewSpan.setBounded(false);
        }
        
        if (reload) {       

            ActivityDatabase database = db;
            int curPeriod = this.period;
            // childLeast/childMost carry the selected child's uuid pair. 0/0 is the combined
            // selection set in selectChild.
            long curChildLeast = this.childUuidLeast;
            long curChildMost = this.childUuidMost;
            // sv.amountType receives the amount type, while sv.settings.period receives the spinner
            // period. These are two separate fields.
            int curAmountType = this.getAmountType();
            
            Log.d("StatsView", "update " + period);

            // Skips work when this page already shows the same child, period and date.
            // Calendar.equals also compares calendar settings, not just the instant.
            if (sv.childLeast == curChildLeast && sv.childMost == curChildMost && sv.settings.period == curPeriod && sv.selectedDate != null && sv.selectedDate.equals(cal)) {
                Log.d("StatsView", "already loaded");                
            } else {
                // The view's key fields are updated before queueing, so a repeated call with the
                // same inputs takes the already-loaded branch above.
                sv.refreshPending = true;
                sv.updateDateLabel(curPeriod, cal);                
                sv.amountType = curAmountType;
                sv.childLeast = curChildLeast;
                sv.childMost = curChildMost;
                sv.settings.period = curPeriod;
                sv.selectedDate = cal;
    
                // A loader that is still running is interrupted instead of started again; the new
                // request goes into the same queue either way.
                if (sv.loaderThread != null && sv.loaderRunnable.running) {
                    sv.loaderThread.interrupt();
                } else {
                    sv.startLoading();
                }
                
                LoaderRunnable loader = sv.loaderRunnable;
                // The request captures the database, date, period and uuid pair at this moment, so
                // later changes to the activity's fields do not alter it.
                StatsRequest task = new StatsRequest(database, cal, curPeriod, curChildLeast, curChildMost);
                loader.queue.offer(task);                
                // The view's refresh runnable is posted after MyActivity.delayMs rather than run
                // at once.
                sv.handler.postDelayed(sv.refreshRunnable, MyActivity.delayMs);                
            }
        } else {
            sv.updateDateLabel(this.period, cal);            
        }        
    }

    @Override
    public final void onSpanChanged(View view, int position) {
        this.currentSpan = position;
        this.period = this.periodSpinner.getSelectedItemPosition();
        refreshView(view, position, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (int i =0; i < 3; i++) {
            StatsView view = (StatsView)this.threeViewSpan.getChildAt(i);            
            view.stopLoading();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the three loaders again before the base teardown runs, in case onStop did not.
        for (int i =0; i < 3; i++) {
            StatsView view = (StatsView)this.threeViewSpan.getChildAt(i);            
            view.stopLoading();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item uses Menu.FIRST as its id, which onOptionsItemSelected matches to start the
        // email export.
        this.emailMenuItem = menu.add(Menu.NONE, Menu.FIRST, 0, R.string.email);
        this.emailMenuItem.setIcon(android.R.drawable.ic_menu_send);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Export is disabled when the visible middle page has a record count of zero, so an empty
        // report is never offered.
        StatsView sv = ((StatsView)this.threeViewSpan.getChildAt(1));
        boolean noData = sv.settings.recordCount == 0L;
        this.emailMenuItem.setEnabled(!noData);
        return super.onPrepareOptionsMenu(menu);        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
           case Menu.FIRST:
               StatsView sv = ((StatsView)threeViewSpan.getChildAt(1));
               String who = this.childName;
               who.equals(sv.getResources().getString(R.string.all_babies)); 
               emailStats(sv, who, true);
               break;
        }
        return true;
    }    
    
    /**
     * Writes the page's StatsSettings as an HTML table report and shares it. Nothing is written
     * when storage is unavailable or the export file cannot be written. An IOException is printed,
     * and the writer is closed in finally, so a failed write does not leave the file open. The
     * progress view is hidden at the end on each of these paths.
     */
    private void emailStats(StatsView view, String childName, boolean okToExport) {
        Activity activity = (Activity) view.getContext();
        view.showProgress(R.string.stats_popup_email);
        
        if (TimeTicks.ensureStorage(activity, okToExport, R.string.cant_access_sd_title, R.string.cant_access_sd_msg)) {
            BufferedWriter out = null;
            try {
                // Created only after ensureStorage succeeds; the canWrite check below skips the
                // whole report, including the share, when the file is not writable.
                File outputFile = TimeTicks.createExportFile(activity, "stats.html", R.string.cant_access_sd_email_title, R.string.cant_access_sd_msg, false);
                if (outputFile.canWrite()) {
                    out = new BufferedWriter(new FileWriter(outputFile));                
                    out.write("<html><body>");
                    out.write("<style type=\"text/css\">");
                    out.write("td, h2 { font-family: Arial, Helvetica, sans-serif; }");
                    out.write(".footer { font-family: Arial, Helvetica, sans-serif; font-size: 10px }");
                    out.write(".small { font-size: 8px }");
                    out.write(".pink { background: url(http://www.app-assets.example/res/pink_back.png) center top repeat-x; }");
                    out.write(".gray { background: url(http://www.app-assets.example/res/gray_back.png) center top repeat-x; }");
                    out.write(".orange { background: url(http://www.app-assets.example/res/orange_back.png) center top repeat-x; }");
                    out.write(".brown { background: url(http://www.app-assets.example/res/brown_back.png) center top repeat-x; }");
                    out.write(".blue { background: url(http://www.app-assets.example/res/blue_back.png) center top repeat-x; }");
                    out.write(".purple { background: url(http://www.app-assets.example/res/purple_back.png) center top repeat-x; }");
                    out.write(".red { background: url(http://www.app-assets.example/res/red_back.png) center top repeat-x; }");
                    out.write("</style>");
                    // The header width of 500 matches the fixed 500-pixel tables and wrapping div
                    // below.
                    TimeTicks.writeHeader(view.getResources().getString(R.string.statistics_for, childName), out, 500);
                    
                    out.write("<div style=\"border: 1px solid black;width:500px;font-family: Arial, Helvetica, sans-serif;\">");
                    out.write("<table width=500 border=0 cellpadding=0 cellspacing=0>");
                    // The page's date label, as set by updateDateLabel, heads the report.
                    out.write("<tr class=pink bgcolor=#facfd9 height=40><td colspan=2 align=center>" + "<b>" + view.dateLabel + "</b>" + "</td></tr>");
                    out.write("</table>");
                    // A single-day period picks the single-day string variants and drops every
                    // per-day row, since a per-day figure would repeat the total.
                    boolean day = view.settings.period == 0;
                    // Sections follow the order of view.positions, not the order of the cases, and
                    // position codes without a case are skipped.
                    for (int i=0; i < view.positions.length; i++) {
                        int position = view.positions[i];
                        StatsSettings ss = view.settings;
                        Resources r = view.getResources();
                        switch (position) {
                        
                            // naps
                            case 1:
                                out.write("<table width=500 border=0 cellpadding=0 cellspacing=0>");
                                out.write("<tr class=gray bgcolor=#b3b5b8>");
                                out.write("<td width=\"0%\" style=\"width:40px\"><img src=http://www.app-assets.example/res/nap.gif width=40 height=40></td>");
                                out.write("<td width=\"100%\" align=\"left\" style=\"width:460px\">");               			 
                                out.write("<b>" + r.getString(R.string.naps) + "</b></td></tr></table>");
                                out.write("<table width=500 border=0 cellpadding=0 cellspacing=0 style=margin-bottom:10px;>");
                                // The total-sleep row is always written; the detail rows appear
                                // only when some sleep was recorded.
                                out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_total_sleep) + "</td><td align=right>" + CalendarUtil.formatDuration(r, ss.totalSleep) + "</td><td>&nbsp;</td></tr>");
                                
                                if (ss.totalSleep > 0) {
                                    if (ss.hasNightSleep) {
                                        // The per-day total sleep row is meaningful only over
                                        // several days, so it appears only outside the day period
                                        // and only when night sleep exists.
                                        if (!day) {
                                            out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_s_total_time_per_day) + "</td><td align=right>" + CalendarUtil.formatDuration(r, ss.sleepTimePerDay) + "</td><td>&nbsp;</td></tr>");
                                        }
                                        out.write("<tr><td>&nbsp;</td><td>" + r.getString(day ? R.string.stats_ns_time_single_day : R.string.stats_ns_time_per_day) + "</td><td align=right>" + CalendarUtil.formatDuration(r, ss.nightSleepTime) + "</td><td>&nbsp;</td></tr>");
                                    }
                                    
                                    out.write("<tr><td>&nbsp;</td><td>" + r.getString(day ? R.string.stats_nap_time_single_day : R.string.stats_nap_time_per_day) + "</td><td align=right>" + CalendarUtil.formatDuration(r, ss.napTime) + "</td><td>&nbsp;</td></tr>");
                                    out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_avg_nap_len) + "</td><td align=right>" + CalendarUtil.formatDuration(r, ss.avgNapLength) + "</td><td>&nbsp;</td></tr>");
                                    // The gap between naps is left out when the settings flag
                                    // noTimeBetween is set.
                                    if (!ss.noTimeBetween) {
                                        out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_avg_time_between) + "</td><td align=right>" + CalendarUtil.formatDuration(r, ss.avgTimeBetweenNaps) + "</td><td>&nbsp;</td></tr>");	
                                    }
                                    out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_longest_nap) + "</td><td align=right>" + CalendarUtil.formatDuration(r, ss.longestNap) + "</td><td>&nbsp;</td></tr>");
                                }        		        
                                
                                out.write("</table>");
                                break;
        
                            // diapers
                            case 2:
                                out.write("<table width=500 border=0 cellpadding=0 cellspacing=0>");
                                out.write("<tr class=brown bgcolor=#956b4b>");
                                out.write("<td width=\"0%\" style=\"width:40px\"><img src=http://www.app-assets.example/res/diaper.gif width=40 height=40></td>");
                                out.write("<td width=\"100%\" align=\"left\" style=\"width:400px\">");               			 
                                out.write("<b><font color=white>" + r.getString(R.string.diapers) + "</font></b></td></tr></table>");
                                out.write("<table width=500 border=0 cellpadding=0 cellspacing=0 style=margin-bottom:10px;>");
        
                                // The total count is always shown; the breakdown appears only when
                                // at least one diaper was logged, and multi-day periods add a
                                // diapers-per-day row.
                                out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_total_diapers) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.diaperCount) + "</td><td>&nbsp;</td></tr>");
                                if (ss.diaperCount > 0) {             		    
                                    if (day) {                		
                                        out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_pee_single_day) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.peeCount) + "</td><td>&nbsp;</td></tr>");
                                        out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_poop_single_day) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.poopCount) + "</td><td>&nbsp;</td></tr>");
                                    } else {
                                        out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_diapers_per_day) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.diapersPerDay) + "</td><td>&nbsp;</td></tr>");                	
                                        out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_pee_per_day) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.peeCount) + "</td><td>&nbsp;</td></tr>");
                                        out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_poop_per_day) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.poopCount) + "</td><td>&nbsp;</td></tr>");
                                    }
                                }
                                out.write("</table>");
                                break;
                          
                            // bottles
                            case 3:
                                out.write("<table width=500 border=0 cellpadding=0 cellspacing=0>");
                                out.write("<tr class=orange bgcolor=#fcaa41>");
                                out.write("<td width=\"0%\" style=\"width:40px\"><img src=http://www.app-assets.example/res/bottle.gif width=40 height=40></td>");
                                out.write("<td width=\"100%\" align=\"left\" style=\"width:460px\">");                                 
                                out.write("<b><font color=white>" + r.getString(R.string.bottles) + "</font></b></td></tr></table>");
                                out.write("<table width=500 border=0 cellpadding=0 cellspacing=0 style=margin-bottom:10px;>");

                                out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_total_bottles) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.bottleCount) + "</td><td>&nbsp;</td></tr>");
                                if (ss.bottleCount > 0) {             		    
                                    // Amounts are followed directly by ss.amountUnit, with no
                                    // space added between them.
                                    out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_total_bottle_amt) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.bottleTotalAmount) + ss.amountUnit + "</td><td>&nbsp;</td></tr>");                	
                                    out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_bottle_avg_feeding_time) + "</td><td align=right>" + CalendarUtil.formatDuration(r, ss.bottleAvgTime) + "</td><td>&nbsp;</td></tr>");
                                    if (!day) {
                                        out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_bottle_avg_feeding_time_per_day) + "</td><td align=right>" + CalendarUtil.formatDuration(r, ss.bottleTimePerDay) + "</td><td>&nbsp;</td></tr>");
                                    }
                                    out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_bottle_total_feeding_time) + "</td><td align=right>" + CalendarUtil.formatDuration(r, ss.bottleTotalTime) + "</td><td>&nbsp;</td></tr>");
                                    out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_biggest_bottle) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.biggestBottle) + ss.amountUnit + "</td><td>&nbsp;</td></tr>");
                                    out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_bottle_avg_amt) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.bottleAvgAmount) + ss.amountUnit + "</td><td>&nbsp;</td></tr>");
                                    if (!day) {
                                        out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_bottle_avg_amt_per_day) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.bottleAmountPerDay) + ss.amountUnit + "</td><td>&nbsp;</td></tr>");
                                    }
                                }
                                out.write("</table>");
                                break;
                                
                            // nursing
                            case 4:
                                out.write("<table width=500 border=0 cellpadding=0 cellspacing=0>");
                                out.write("<tr class=blue bgcolor=#00aeef>");
                                out.write("<td width=\"0%\" style=\"width:40px\"><img src=http://www.app-assets.example/res/nursing.gif width=40 height=40></td>");
                                out.write("<td width=\"100%\" align=\"left\" style=\"width:460px\">");                                 
                                out.write("<b><font color=white>" + r.getString(R.string.nursing) + "</font></b></td></tr></table>");
                                out.write("<table width=500 border=0 cellpadding=0 cellspacing=0 style=margin-bottom:10px;>");

                                out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_total_nursing) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.nursingCount) + "</td><td>&nbsp;</td></tr>");
                                if (ss.nursingCount > 0) {             		    
                                    out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_total_nursing_time) + "</td><td align=right>" + CalendarUtil.formatDuration(r, ss.nursingTotalTime) + "</td><td>&nbsp;</td></tr>");
                                    // Averages need at least two sessions, and the per-day average
                                    // is further limited to multi-day periods.
                                    if (ss.nursingCount > 1) {
                                        out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_nursing_avg_feeding_time) + "</td><td align=right>" + CalendarUtil.formatDuration(r, ss.nursingAvgTime) + "</td><td>&nbsp;</td></tr>");
                                        if (!day) {
                                            out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_nursing_avg_feeding_time_per_day) + "</td><td align=right>" + CalendarUtil.formatDuration(r, ss.nursingTimePerDay) + "</td><td>&nbsp;</td></tr>");
                                        }
                                    }
                                    // The side split is written only when there is nursing time.
                                    // The shares are fractions scaled by 100, so 0.625 and 0.375
                                    // are written as 62.5 % / 37.5 %.
                                    if (ss.nursingTotalTime != 0) {
                                        
                                        String key = r.getString(R.string.stats_nursing_percentage);
                                        String value = MyActivity.oneDigitFormat.format(ss.nursingLeftShare*100.0F) + " % / " + MyActivity.oneDigitFormat.format(ss.nursingRightShare*100.0F) + " %";
                                        out.write("<tr><td>&nbsp;</td><td>" + key + "</td><td align=right>" + value + "</td><td>&nbsp;</td></tr>");
                                    }
                                }
                                out.write("</table>");
                                break;

                            // pumping
                            case 8:
                                out.write("<table width=500 border=0 cellpadding=0 cellspacing=0>");
                                out.write("<tr class=blue bgcolor=#00aeef>");
                                out.write("<td width=\"0%\" style=\"width:40px\"><img src=http://www.app-assets.example/res/pumping.gif width=40 height=40></td>");
                                out.write("<td width=\"100%\" align=\"left\" style=\"width:460px\">");                                 
                                out.write("<b><font color=white>" + r.getString(R.string.pumping) + "</font></b></td></tr>");
                                out.write("</table>");
                                out.write("<table width=500 border=0 cellpadding=0 cellspacing=0 style=margin-bottom:10px;>");

                                out.write("<tr><td width=10>&nbsp;</td><td>" + r.getString(R.string.stats_total_pumping) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.pumpingCount) + "</td><td width=10>&nbsp;</td></tr>");
                                // The totals carry a left and right breakdown; averages need at
                                // least two sessions, and per-day rows with their own split appear
                                // only outside the day period.
                                if (ss.pumpingCount > 0) {             		    
                                    out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_total_pumping_time) + "</td><td align=right>" + CalendarUtil.formatDuration(r, ss.pumpingTotalTime) + "</td><td width=10>&nbsp;</td></tr>");

                                    out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_total_pumping_amt) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.pumpingTotalAmount) + ss.amountUnit + "</td><td width=10>&nbsp;</td></tr>");
                                    out.write("<tr><td>&nbsp;</td><td style='padding-left:10px'>" + AppSetup.toLabel(r.getString(R.string.left)) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.pumpingTotalLeft) + ss.amountUnit + "</td><td width=10>&nbsp;</td></tr>");
                                    out.write("<tr><td>&nbsp;</td><td style='padding-left:10px'>" + AppSetup.toLabel(r.getString(R.string.right)) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.pumpingTotalRight) + ss.amountUnit + "</td><td width=10>&nbsp;</td></tr>");

                                    if (ss.pumpingCount > 1) {
                                        out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_pumping_avg_time) + "</td><td align=right>" + CalendarUtil.formatDuration(r, ss.pumpingAvgTime) + "</td><td width=10>&nbsp;</td></tr>");
                                        if (!day) {
                                            out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_pumping_avg_time_per_day) + "</td><td align=right>" + CalendarUtil.formatDuration(r, ss.pumpingTimePerDay) + "</td><td width=10>&nbsp;</td></tr>");
                                        }
                                        out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_pumping_avg_amt) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.pumpingAvgAmount) + ss.amountUnit + "</td><td width=10>&nbsp;</td></tr>");
                                        out.write("<tr><td>&nbsp;</td><td style='padding-left:10px'>" + AppSetup.toLabel(r.getString(R.string.left)) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.pumpingAvgLeft) + ss.amountUnit + "</td><td width=10>&nbsp;</td></tr>");
                                        out.write("<tr><td>&nbsp;</td><td style='padding-left:10px'>" + AppSetup.toLabel(r.getString(R.string.right)) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.pumpingAvgRight) + ss.amountUnit + "</td><td width=10>&nbsp;</td></tr>");
                                        if (!day) {
                                            out.write("<tr><td>&nbsp;</td><td>" + r.getString(R.string.stats_pumping_avg_amt_per_day) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.pumpingAmountPerDay) + ss.amountUnit + "</td><td width=10>&nbsp;</td></tr>");
                                            out.write("<tr><td>&nbsp;</td><td style='padding-left:10px'>" + AppSetup.toLabel(r.getString(R.string.left)) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.pumpingPerDayLeft) + ss.amountUnit + "</td><td width=10>&nbsp;</td></tr>");
                                            out.write("<tr><td>&nbsp;</td><td style='padding-left:10px'>" + AppSetup.toLabel(r.getString(R.string.right)) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(ss.pumpingPerDayRight) + ss.amountUnit + "</td><td width=10>&nbsp;</td></tr>");
                                        }
                                    }
                                }
                                out.write("</table>");
                                break;
                                
                            // other activities
                            case 5:
                                out.write("<table width=500 border=0 cellpadding=0 cellspacing=0>");
                                out.write("<tr class=purple bgcolor=#956b4b>");
                                out.write("<td width=\"0%\" style=\"width:40px\"><img src=http://www.app-assets.example/res/other.gif width=40 height=40></td>");
                                out.write("<td width=\"100%\" align=\"left\" style=\"width:400px\">");                                 
                                out.write("<b><font color=white>" + r.getString(R.string.top_other) + "</font></b></td></tr>");
                                out.write("</table>");
                                out.write("<table width=500 border=0 cellpadding=0 cellspacing=0 style=margin-bottom:10px;>");

                                boolean written = false;
                                int count = 0;
                                // Entries with a null name are skipped. count goes up only for
                                // written entries, so the white and gray shading alternates over
                                // visible rows: the first is white, the second gray.
                                for (EntryStats other : ss.others.values()) {
                                    if (other.name != null) {
                                        written = true;
                                        String color = count++ % 2 == 0 ? "#ffffff" : "#c0c0c0";
                                        out.write("<tr bgcolor=" + color + "><td width=10>&nbsp;</td><td><b>" + other.name + "</b></td><td align=right><b>" + other.count + "</b></td><td width=10>&nbsp;</td></tr>");
                                        // Timed entries show total and average time, and outside
                                        // the day period a per-day time built from perDay cast to
                                        // long. Untimed entries show only a per-day count, and
                                        // only outside the day period.
                                        if (other.timed) {
                                            out.write("<tr bgcolor=" + color + "><td>&nbsp;</td><td>" + r.getString(R.string.stats_other_time) + "</td><td align=right>" + CalendarUtil.formatDuration(r, other.totalTime) + "</td><td width=10>&nbsp;</td></tr>");
                                            out.write("<tr bgcolor=" + color + "><td>&nbsp;</td><td style='padding-left:10px'>" + r.getString(R.string.stats_other_avg_time) + "</td><td align=right>" + CalendarUtil.formatDuration(r, other.averageTime) + "</td><td width=10>&nbsp;</td></tr>");
                                            if (ss.period != 0) {
                                                out.write("<tr bgcolor=" + color + "><td>&nbsp;</td><td style='padding-left:10px'>" + r.getString(R.string.stats_other_avg_time_per_day) + "</td><td align=right>" + CalendarUtil.formatDuration(r, (long)other.perDay) + "</td><td width=10>&nbsp;</td></tr>");
                                            }
                                        } else if (ss.period != 0) {
                                            out.write("<tr bgcolor=" + color + "><td>&nbsp;</td><td>" + r.getString(R.string.stats_other_avg_count_per_day) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(other.perDay) + "</td><td width=10>&nbsp;</td></tr>");
                                        }
                                    }
                                }
                                // A placeholder row keeps the section from appearing with a header
                                // and no rows.
                                if (!written) {
                                    out.write("<tr bgcolor=#ffffff><td>&nbsp;</td><td>None</td><td>&nbsp;</td><td width=10>&nbsp;</td></tr>");        		        	
                                }
                                out.write("</table>");
                                break;

                            // medicine
                            case 6:
                                out.write("<table width=500 border=0 cellpadding=0 cellspacing=0>");
                                out.write("<tr class=red bgcolor=#ff0000>");
                                out.write("<td width=\"0%\" style=\"width:40px\"><img src=http://www.app-assets.example/res/med.gif width=40 height=40></td>");
                                out.write("<td width=\"100%\" align=\"left\" style=\"width:400px\">");                                 
                                out.write("<b><font color=white>" + r.getString(R.string.top_med) + "</font></b></td></tr>");
                                out.write("</table>");
                                out.write("<table width=500 border=0 cellpadding=0 cellspacing=0 style=margin-bottom:10px;>");

                                // written was declared in the other-activities case; the switch
                                // body is one scope, so it must be assigned here before this case
                                // reads it.
                                written = false;
                
                                int labelCount = 0;
                                // Same layout as the other activities, but only names and counts,
                                // plus a per-day count outside the day period; shading again
                                // alternates by written rows.
                                for (EntryStats med : ss.meds.values()) {
                                    if (med.name != null) {
                                        written = true;
                                        String color = labelCount++ % 2 == 0 ? "#ffffff" : "#c0c0c0";
                                        out.write("<tr bgcolor=" + color + "><td width=10>&nbsp;</td><td><b>" + med.name + "</b></td><td align=right><b>" + med.count + "</b></td><td width=10>&nbsp;</td></tr>");
                                        if (ss.period != 0) {
                                            out.write("<tr bgcolor=" + color + "><td>&nbsp;</td><td style='padding-left:10px'>" + r.getString(R.string.stats_other_avg_count_per_day) + "</td><td align=right>" + MyActivity.oneDigitFormat.format(med.perDay) + "</td><td width=10>&nbsp;</td></tr>");
                                        }
                                    }
                                }
                                if (!written) {
                                    out.write("<tr bgcolor=#ffffff><td>&nbsp;</td><td>None</td><td>&nbsp;</td><td width=10>&nbsp;</td></tr>");        		        	
                                }
                                out.write("</table>");
                                break;
                        }
                    }
                    out.write("</div>");
                    // The footer is written and the stream closed before sharing, so the shared
                    // file is complete when another app reads it.
                    TimeTicks.writeFooter(out);
                    out.close();
                    
                    Resources r = view.getResources();
                    // The subject is the app name followed by the stats title, and the chooser
                    // title comes from the top_email string.
                    String subject = r.getString(R.string.app_name) + " " + r.getString(R.string.top_stats);
                    TimeTicks.shareFile(subject, outputFile, "message/rfc822", view.getResources().getText(R.string.top_email).toString(), view.getContext());
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (out != null) {
                    try { out.close(); } 
                    catch (IOException ignored) { }
                }
            }
        }
        // Reached whether or not storage was available or the write succeeded, so the progress
        // overlay is hidden in each of these cases.
        view.progressLayout.setVisibility(View.INVISIBLE);          
    }

    /**
     * The first callback is swallowed. A different period resets the span to offset 0, because the
     * old offset would count different units: for example, day offset -5 does not carry over as
     * week -5. Choosing the same period shows the current span again.
     */
    public void onItemSelected (AdapterView parent, View view, int position, long id) {
        Log.d("stats", "item selected " + position);
        if (ignoreSelection) {
            ignoreSelection = false;
        } else if (position != this.period) {
            this.threeViewSpan.setSpan(0);
        } else {
            this.threeViewSpan.setSpan(this.currentSpan);
        }
        
    }
    /**
     * No action; the span keeps its last state.
     */
    public void onNothingSelected(AdapterView parent) {
    }
    
    @Override
    public final ThreeViewSpan getSpanView() {
        return threeViewSpan;
    }

    @Override
    public final void onDisabledTouch() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("period", this.period);
        outState.putInt("currentSpan", this.currentSpan);
    }    
}
