/*
 * Shows the reminders that are due in a list backed by ReminderAdapter and the database. From the
 * list, the user can record an activity for one reminder, dismiss one, or dismiss all. Each resume
 * reloads the list and registers a new ReminderReceiver for reminder broadcasts, which the
 * following pause unregisters. Starting the screen also cancels the notification with id 0.
 */
package com.bridania.baby;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import unnamed.ActivityIntents;
import unnamed.ReminderAdapter;
import unnamed.ReminderItem;
import unnamed.ReminderItemClickListener;
import unnamed.ReminderReceiver;

public class ReminderDueListActivity extends MyActivity
implements View.OnClickListener {
    private Button mainButton, dismissButton;
    public ReminderAdapter adapter;
    private ListView listView;
    /**
     * A new receiver is created on each resume and unregistered on pause.
     */
    private ReminderReceiver reminderReceiver;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_due);
        
        ((TextView) findViewById(R.id.title_big)).setText(R.string.reminders_due);
        ((ImageView) findViewById(R.id.icon_big)).setImageResource(R.drawable.alarm);

        listView = (ListView) findViewById(R.id.list);
        adapter = new ReminderAdapter(db, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ReminderItemClickListener(this));
        registerForContextMenu(listView);

        mainButton = (Button) findViewById(R.id.mainButton);
        mainButton.setOnClickListener(this);
        dismissButton = (Button) findViewById(R.id.dismissButton);
        dismissButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Both buttons end the screen. The main button opens Main4 first; the dismiss button marks
        // every listed reminder as dismissed and saves each one to the database.
        if (v == mainButton) {
            startActivity(new Intent(this, Main4.class));
        } else if (v == dismissButton) {
            final int count = adapter.getCount();
            for (int i=0; i<count; i++) {
                final ReminderItem item = (ReminderItem) adapter.getItem(i);
                item.dismissed = true;
                db.updateReminder(item);
            }
        }
        finish();
    }
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final ReminderItem item = (ReminderItem) adapter.getItem(adapterInfo.position);
        // Items whose id is Long.MAX_VALUE get no menu entries. Other items get a header with
        // their label and due text, plus two entries whose ids, 2 and 3, are handled in
        // onContextItemSelected.
        if (item.id != Long.MAX_VALUE) {
            menu.setHeaderTitle(item.label + " - " + item.dueText);
            Resources res = getResources();
            menu.add(0, 2, 0, res.getString(R.string.record) + " " + res.getString(R.string.activity));
            menu.add(0, 3, 0, R.string.real_dismiss);
        }
    }
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        final ReminderItem reminderItem = (ReminderItem) adapter.getItem(info.position);
        boolean retValue = false;
        // Returns true only for the two ids added above and false for any other.
        if (item.getItemId() == 2) {
            // activity
            Intent intent = ActivityIntents.recordIntent(this, db, reminderItem);
            startActivity(intent);
            retValue = true;
        } else if (item.getItemId() == 3) {
            // dismiss
            reminderItem.dismissed = true;
            db.updateReminder(reminderItem);
            // After a dismiss, the adapter reloads from the database and the list redraws.
            adapter.reload();
            adapter.notifyDataSetChanged();
            retValue = true;
        }
        return retValue;
    }
    @Override
    protected void onStart() {
        super.onStart();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up reminders that became due while the screen was not in
        // front.
        adapter.reload();
        adapter.notifyDataSetChanged();
        reminderReceiver = new ReminderReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bridania.baby.ACTION_REMINDER");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("reminder");
        // From Android 13 a receiver registered at run time says whether other apps may reach it.
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(reminderReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(reminderReceiver, filter);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, which creates a fresh receiver each time.
        unregisterReceiver(reminderReceiver);
    }
}
