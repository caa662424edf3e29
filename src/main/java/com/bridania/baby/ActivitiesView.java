/*
 * Hosts one day's list of event records with previous-day, next-day and date buttons, and sends
 * list taps to the host activity. The constructors start a background LoaderTask thread at once,
 * while onFinishInflate looks up the child views and preferences later, so those fields are null
 * until inflation ends. removeActivity edits the adapter's item list in place and swaps in the
 * empty view when the list runs out. The host is set once through setActivity and is used for
 * trial checks and for starting activities.
 */
package com.bridania.baby;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bridania.baby.trial.R;

import java.util.Calendar;

import unnamed.ActivityAdapter;
import unnamed.ActivitiesHost;
import unnamed.DateTextClickListener;
import unnamed.EventRecord;
import unnamed.LoaderTask;
import unnamed.NextDayClickListener;
import unnamed.PrevDayClickListener;
import unnamed.ActivitiesRefreshRunnable;

public class ActivitiesView extends LinearLayout implements AdapterView.OnItemClickListener {


	Button dateButton;
	private View prevDateButton;
	private View nextDateButton;
    public ListView listView;
    public View emptyView;
    public LinearLayout progressLayout;
    public ActivitiesHost host;
    public ActivityAdapter adapter;
    public SharedPreferences prefs;
    Thread loaderThread;
    public LoaderTask loaderTask;

	Runnable refresher = new ActivitiesRefreshRunnable(this);

	Calendar calendar = Calendar.getInstance();
    
	public boolean loading = false;
	public Handler handler = new Handler();
	
	public ActivitiesView(Context context) {
		super(context);
		// The loader thread starts here, before onFinishInflate has looked up listView, emptyView,
		// progressLayout or prefs.
		startLoader();
	}

	public ActivitiesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		startLoader();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.dateButton = (Button) this.findViewById(R.id.dateText);
		// A layout without the date text gets no listeners, and listView, emptyView,
		// progressLayout and prefs stay null.
		if (this.dateButton == null)
			return;

		this.dateButton.setOnClickListener(new DateTextClickListener(this));
		
		this.prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		
		listView = (ListView)this.findViewById(R.id.list);
		emptyView = findViewById(R.id.empty2);
		progressLayout = (LinearLayout)findViewById(R.id.progressLayout);

		listView.setOnItemClickListener(this);
        
        // The previous and next buttons are optional in the layout, so each is wired only when
        // found; setFocusable relies on the same null checks.
        prevDateButton = findViewById(R.id.prevDate);
    	if (prevDateButton != null) {
    		prevDateButton.setOnClickListener(new PrevDayClickListener(this));
    	}
    	nextDateButton = findViewById(R.id.nextDate);
    	if (nextDateButton != null) {
    		nextDateButton.setOnClickListener(new NextDayClickListener(this));
    	}
    
	}
	
	@Override
	public void setFocusable(boolean focusable) {
		// Sets the date buttons and the list that are present, and leaves this layout's own
		// focusable flag unchanged.
		if (nextDateButton != null)
			nextDateButton.setFocusable(focusable);
		if (prevDateButton != null)
			prevDateButton.setFocusable(focusable);
		if (listView != null)
			listView.setFocusable(focusable);
	}
	
	@Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
	    // Taps do nothing until an adapter is set or while the host reports an expired trial;
	    // otherwise the record builds its own intent, which the host starts with request code 0.
	    if (adapter != null && !this.host.isTrialExpired()) {
		    EventRecord item = (EventRecord) adapter.getItem(position);
	        host.startActivityForResult(item.createIntent(this.getContext(), this.host.getDatabase()), 0);
	    }
    }


    /**
     * Returns null when there is no adapter or item list.
     */
    public final EventRecord getActivity(int position) {
    	EventRecord item = null;
	    if (adapter != null && adapter.items != null) {
			item = (EventRecord) adapter.items.get(position);
		}
    	return item;
    }
    
    /**
     * Removes every item with a matching id, not just the first one.
     */
    public final void removeActivity(long id) {
	    if (adapter != null && adapter.items != null) {
	    	int count = adapter.items.size();
	    	boolean found = false;
	    	for (int i=0; i<count; i++) {
	    		EventRecord x = (EventRecord) adapter.items.get(i);
	    		if (x.id == id) {
	    			adapter.items.remove(i);
	    			// After a removal the next item shifts down into index i, so i and count are
	    			// stepped back to check that slot again; with ids [5, 5, 7] and id 5, both 5s
	    			// go and 7 stays.
	    			count--;
	    			i--;
	    			found = true;
	    		}
	    	}
	    	// INVISIBLE hides the list but keeps its layout space; this check runs even when
	    	// nothing was removed.
	    	if (adapter.items.isEmpty()) {
    			emptyView.setVisibility(VISIBLE);
    			listView.setVisibility(INVISIBLE);
	    	}
	    	if (found) {
	    		adapter.notifyDataSetChanged();	    		
	    	}
	    }
	}

	/**
	 * Only the first host is kept, and later calls are ignored.
	 */
	public void setActivity(ActivitiesHost i) {
		if (host == null)
			host = i;
	}
	
	private void startLoader() {
		// One LoaderTask is reused for the view's lifetime; a new thread is started only when none
		// exists or the previous one has ended, and running is set before it starts.
		if (loaderTask == null)
			loaderTask = new LoaderTask(this);
		if (loaderThread == null || !loaderThread.isAlive()) {
			loaderTask.running = true;
			loaderThread = new Thread(loaderTask);
			loaderThread.start();
		}
	}


}
