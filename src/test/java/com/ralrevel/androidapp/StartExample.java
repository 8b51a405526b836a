/*
 * Requests the fixed endpoint in AppConfig, so a server must already be answering there; if no
 * channels arrive, idleUntil gives up after about ten seconds and nothing is printed.
 */
package com.ralrevel.androidapp;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The README's start: Robolectric plays the Android host, launches MainActivity
// against AppConfig's endpoint (the stand-in of stubs/) and prints what it lists
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListAdapter list = activity.getListAdapter();
        ChannelListingTest.idleUntil(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++)
            System.out.println(list.getItem(i));
    }
}
