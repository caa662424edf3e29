/*
 * Entry screen for a nap built on EntryActivity: it sets the nap title and icon, supplies its
 * layout, declares an end time with the default duration and names itself "nap" for the delete
 * confirmation. Its timer ids equal NapTimerActivity's.
 */
package com.bridania.baby;

import android.os.Bundle;

import com.bridania.baby.trial.R;

import unnamed.CalendarUtil;

public class Nap3 extends EntryActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.titleText.setText(R.string.top_nap);
        this.iconImage.setImageResource(R.drawable.nap_1);
    }

    @Override
    final int getLayoutId() {
        return R.layout.nap3;
    }

    @Override
    public final boolean hasEndTime() {
        return true;
    }

    @Override
    final long defaultDuration() {
        return CalendarUtil.DEFAULT_DURATION;
    }

    @Override
    public final long getTimerIdLeast() {
        return 2147483646L;
    }

    @Override
    public final long getTimerIdMost() {
        return 2147483642L;
    }

    @Override
    final String getEntryName() {
        return getResources().getString(R.string.nap);
    }

}
