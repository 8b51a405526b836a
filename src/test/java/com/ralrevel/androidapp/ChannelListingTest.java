/*
 * Drives the channel fetch end to end under Robolectric. Each test points AppConfig's shared
 * endpoint at a fresh LocalServer, sets the XML that server will answer, then waits for the
 * callback. The callback runs on the main looper, so idleUntil must pump that looper. setUp has to
 * finish before any MainActivity is built, because the activity fetches in onCreate.
 */
package com.ralrevel.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListAdapter;

import com.ralrevel.androidapp.Models.MediaChannel;
import com.ralrevel.androidapp.helpers.AppUtils;
import com.ralrevel.androidapp.settings.CastPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ChannelListingTest {
    LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // The endpoint is a process-wide singleton, so each test must repoint it at its own port;
        // otherwise requests go to the default localhost:8080 address.
        AppConfig.AppConfigInstance.getInstance().endpoint = server.url();
    }

    @After
    public void tearDown() {
        server.server.stop(0);
    }

    // The fetch's UI callback runs only when the main looper is idled
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds, and simply returns if the
        // condition never holds, leaving the next assertion to fail.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void mainActivityListsTheFetchedChannelsAndOpensSettings() throws Exception {
        server.response = "<Channels><Channel Id=\"7\" Name=\"News\" Type=\"1\"/><Channel Id=\"9\" Name=\"Sport\" Type=\"2\"/></Channels>";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListAdapter list = activity.getListAdapter();
        idleUntil(() -> list.getCount() == 2);
        assertEquals("News", list.getItem(0));
        assertEquals("Sport", list.getItem(1));
        // The activity's zero filters and empty text arrive as this exact query string, parameter
        // order included.
        assertEquals("index=0&catId=0&collId=0&text=", server.query);

        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Settings", menu.getItem(0).getTitle());
        assertEquals(CastPreference.class.getName(), menu.getItem(0).getIntent().getComponent().getClassName());
    }

    @Test
    public void fetchChannelsReadsEveryAttributeSkipsKnownIdsAndNumbersOn() throws Exception {
        // Id 1 is already in the list and must be skipped; Two carries every attribute, while Five
        // carries only a few, showing that absent attributes stay null.
        server.response = "<Channels><Channel Id=\"1\" Name=\"Known\" Type=\"1\"/>"
                + "<Channel Id=\"2\" Name=\"Two\" Image=\"img\" Desc=\"desc\" Url=\"url\" MimeType=\"mime\" Type=\"3\""
                + " AdvUrl=\"advUrl\" AdvMimeType=\"advMime\" AdvTitle=\"advTitle\" AdvDescription=\"advDesc\""
                + " AdvSecond=\"15\" AdvType=\"4\" SubtitleUrl=\"sub\"/>"
                + "<Channel Id=\"5\" Name=\"Five\" Type=\"1\"/></Channels>";
        List<MediaChannel> channels = new ArrayList<MediaChannel>();
        MediaChannel known = new MediaChannel();
        known.Id = 1;
        channels.add(known);
        List<List<MediaChannel>> loaded = new ArrayList<List<MediaChannel>>();
        // Index 20, category 2, collection 3 and text with a space and an ampersand; this form
        // encoding yields + and %26, unlike httpGetJson's %20 for a space.
        AppUtils.fetchChannels(channels, Robolectric.buildActivity(Activity.class).get(), 20, 2, 3, "news & sport", loaded::add);
        idleUntil(() -> !loaded.isEmpty());

        assertEquals("index=20&catId=2&collId=3&text=news+%26+sport", server.query);
        // Only the two unknown channels are appended, growing the list from one to three; the
        // callback receives exactly those two, in document order.
        assertEquals(3, channels.size());
        List<MediaChannel> added = loaded.get(0);
        assertEquals(2, added.size());
        MediaChannel two = added.get(0);
        assertEquals(2, two.Id);
        // Lowercase id follows list position: with the known channel at position 0, Two gets 1 and
        // Five gets 2.
        assertEquals(1, two.id);
        assertEquals("Two", two.Name);
        assertEquals("img", two.Image);
        assertEquals("desc", two.Desc);
        assertEquals("url", two.Url);
        assertEquals("mime", two.MimeType);
        assertEquals(3, two.Type);
        assertEquals("advUrl", two.AdvUrl);
        assertEquals("advMime", two.AdvMimeType);
        assertEquals("advTitle", two.AdvTitle);
        assertEquals("advDesc", two.AdvDescription);
        assertEquals(15, two.AdvSecond);
        assertEquals(4, two.AdvType);
        assertEquals("sub", two.SubtitleUrl);
        assertEquals(5, added.get(1).Id);
        assertEquals(2, added.get(1).id);
        assertNull(added.get(1).SubtitleUrl);

        // A failed fetch still hands over what it added, so the caller learns it ended
        server.response = "<Channels><Channel Id=\"8\" Name=\"Eight\" Type=\"1\"/><Chan";
        AppUtils.fetchChannels(channels, Robolectric.buildActivity(Activity.class).get(), 0, 0, 0, "", loaded::add);
        idleUntil(() -> loaded.size() == 2);
        // The second batch holds Eight, which was parsed before the cut-off element broke the
        // document.
        assertEquals(8, loaded.get(1).get(0).Id);
    }
}
