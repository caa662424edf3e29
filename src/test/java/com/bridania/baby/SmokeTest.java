package com.bridania.baby;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ActivityDatabase;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void databaseOpens() {
        assertTrue(ActivityDatabase.getInstance(RuntimeEnvironment.getApplication()).isOpen());
    }
}
