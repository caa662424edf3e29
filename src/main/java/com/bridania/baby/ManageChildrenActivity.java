/*
 * Shows the children in a drag-reorderable list, opens a child on tap, adds one from the + button
 * and stores the new order after each drop. needsRefresh makes the adapter reload once on the
 * first start and again whenever the screen returns after a pause or stop.
 */
package com.bridania.baby;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.baby.trial.R;
import com.bridania.baby.util.TouchListView;

import unnamed.ChildItem;
import unnamed.ChildSpinnerAdapter;
import unnamed.ChildItemClickListener;
import unnamed.AddChildClickListener;
import unnamed.DropListener;

public class ManageChildrenActivity extends MyActivity implements DropListener
{
	private ListView childrenList;
	private ChildSpinnerAdapter adapter;
	private boolean needsRefresh = true;

	@Override
	public void onCreate (Bundle savedState)
	{
		super.onCreate(savedState);
		setContentView(R.layout.children);
		
		childrenList = (ListView) findViewById(R.id.childrenList);
		// The last flag is true when the "age" preference is "0", which is also its default.
		adapter = new ChildSpinnerAdapter(getCursor(), this,
				64, false,
				true,  "0".equals(defaultPrefs.getString("age", "0")));
		childrenList.setAdapter(adapter);
		childrenList.setOnItemClickListener(new ChildItemClickListener(this));
		// The list in this layout must be a TouchListView, or this cast throws.
		final TouchListView tlistView = (TouchListView) childrenList;
		tlistView.setDropListener(this);
		Button addButton = (Button) findViewById(R.id.button);
		addButton.setText("+");
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(new AddChildClickListener(this));
		((TextView) findViewById(R.id.title_big)).setText(R.string.top_kids);
		((ImageView) findViewById(R.id.icon_big)).setImageResource(R.drawable.manage_kids1);
	}
	
	@Override
	public final void onDrop (int from, int to)
	{
		// Moves the dragged child to its new position. The order below is saved even when this move
		// is skipped.
		if (adapter.items.size() > from && adapter.items.size() > to)
		{
			// The child is removed, then inserted at the target index: moving 0 to 2 in [A, B, C]
			// first gives [B, C], then [B, C, A].
			ChildItem moved = adapter.items.remove(from);
			adapter.items.add(to, moved);
			adapter.notifyDataSetChanged();
		}
		// Every child is saved with its list index as its order, so [B, C, A] stores 0, 1 and 2
		// for B, C and A.
		int count = adapter.getCount();
		long[] leastIds = new long[count];
		long[] mostIds = new long[count];
		int[] ordering = new int[count];
		for (int ii = 0; ii < count; ++ii)
		{
			ChildItem item = adapter.items.get(ii);
			leastIds[ii] = item.uuidLeast;
			mostIds[ii] = item.uuidMost;
			ordering[ii] = ii;
		}
		db.saveChildOrder(leastIds, mostIds, ordering);
	}

	@Override
	protected void onStart ()
	{
		super.onStart();
		// Both onStart and onResume check the flag, so whichever runs first reloads the adapter
		// and the other skips.
		if (needsRefresh)
		{
			adapter.refresh();
			needsRefresh = false;
		}
	}
	
	@Override
	protected void onPause ()
	{
		super.onPause();
		needsRefresh = true;
	}
	
	@Override
	protected void onResume ()
	{
		super.onResume();
		if (needsRefresh)
		{
			adapter.refresh();
			needsRefresh = false;
		}
	}

	@Override
	protected void onStop ()
	{
		super.onStop();
		needsRefresh = true;
	}

	@Override
	protected void onDestroy ()
	{
		super.onDestroy();
	}
}
