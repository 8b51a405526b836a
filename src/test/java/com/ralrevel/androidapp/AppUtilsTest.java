/*
 * Checks the AppUtils helpers under Robolectric with the application context. Stored credentials
 * and a per-device token must stop loading once their expiry date has passed. JSON must go over
 * HTTP to a LocalServer. The ongoing notification must open MainActivity. Smaller helpers are
 * checked through their edge cases: an unknown resource name, short or null strings, and streams
 * longer than one read.
 */
package com.ralrevel.androidapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ralrevel.androidapp.helpers.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.salaamtv.chromecast.R;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Back-dates an expiry entry in the same preferences file that AppUtils reads, so the next
     * load sees it as passed without waiting; commit writes synchronously, before the following
     * assertion runs.
     */
    void expire(String key) {
        ctx.getSharedPreferences("SMPTVCAST", 0).edit().putString(key, "2000-01-01T00:00:00Z").commit();
    }

    @Test
    public void credentialsLoadBackUntilTheyExpire() {
        AppUtils.saveCredentials(ctx, "user", "secret", "token");
        // The array's length picks how many values come back: three slots get user, secret and
        // token, two slots get just user and secret.
        String[] full = new String[3];
        assertTrue(AppUtils.loadCredentials(ctx, full));
        assertArrayEquals(new String[]{"user", "secret", "token"}, full);
        String[] pair = new String[2];
        assertTrue(AppUtils.loadCredentials(ctx, pair));
        assertArrayEquals(new String[]{"user", "secret"}, pair);

        expire("ExpiredDate");
        String[] expired = new String[3];
        assertFalse(AppUtils.loadCredentials(ctx, expired));
        // An expired load returns false and leaves every slot null.
        assertArrayEquals(new String[3], expired);
    }

    @Test
    public void youtubeTokenIsKeptPerDeviceUntilItExpires() {
        AppUtils.saveYoutubeToken(ctx, "tv", "yt-token");
        String[] token = new String[1];
        assertTrue(AppUtils.loadYoutubeToken(ctx, "tv", token));
        assertEquals("yt-token", token[0]);
        // A device with no saved token gets an empty string written into the slot, overwriting the
        // token the previous load put there.
        AppUtils.loadYoutubeToken(ctx, "phone", token);
        assertEquals("", token[0]);

        expire("YoutubeExpiredDate");
        assertFalse(AppUtils.loadYoutubeToken(ctx, "tv", token));
    }

    @Test
    public void jsonIsSentAndAnsweredOverHttp() throws Exception {
        LocalServer server = new LocalServer();
        try {
            server.response = "{\"status\":\"ok\"}";
            // A value with a space shows both encodings: GET puts it in the query as q=a%20b,
            // while POST sends it as a JSON object body.
            Map<String, String> params = Collections.singletonMap("q", "a b");
            assertEquals("ok", AppUtils.httpGetJson(server.url(), params).getString("status"));
            assertEquals("q=a%20b", server.query);
            assertEquals("ok", AppUtils.httpPostJson(server.url(), params).getString("status"));
            assertEquals("a b", new JSONObject(server.body).getString("q"));
        } finally {
            server.server.stop(0);
        }
        // With the server stopped, both calls return null instead of throwing, whether the params
        // are null or empty.
        assertNull(AppUtils.httpGetJson(server.url(), null));
        assertNull(AppUtils.httpPostJson(server.url(), Collections.<String, String>emptyMap()));
    }

    @Test
    public void notificationOpensMainActivityUntilCancelled() {
        AppUtils.showNotification(ctx, "Now playing");
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // showNotification posts under id 0; the ongoing flag checked below keeps it from being
        // swiped away, so it stays until cancelNotification removes it.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(ctx.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Now playing", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        AppUtils.cancelNotification(ctx);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void stringResourceIdIsFoundByName() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals(R.string.app_name, AppUtils.getStringResourceId(activity, "app_name"));
        // An unknown name yields 0 rather than an exception.
        assertEquals(0, AppUtils.getStringResourceId(activity, "no_such_string"));
    }

    @Test
    public void truncateCutsAndCopyStreamCopiesAll() throws Exception {
        // truncate keeps the first n characters, returns shorter strings whole and passes null
        // through.
        assertEquals("abc", AppUtils.truncate("abcdef", 3));
        assertEquals("ab", AppUtils.truncate("ab", 3));
        assertNull(AppUtils.truncate(null, 3));

        // 3000 bytes, cycling through all byte values, so a copy that stopped after a single read
        // with a buffer under 3000 bytes would fail the comparison.
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AppUtils.copyStream(new ByteArrayInputStream(data), out);
        assertArrayEquals(data, out.toByteArray());
    }
}
