/*
 * Static helpers shared across the app: SharedPreferences storage of login credentials and a
 * per-device YouTube token with expiry times, blocking JSON GET and POST calls, one notification
 * slot, resource lookup and channel fetching. The load and save pairs share the "SMPTVCAST"
 * preferences file and one date pattern. Each save writes an expiry date, and the matching load
 * reports validity by comparing that date with the current time. fetchChannels hands work to
 * ChannelFetchTask, which uses containsChannel to skip channels already in the caller's list.
 */
package com.ralrevel.androidapp.helpers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

import com.ralrevel.androidapp.MainActivity;
import com.ralrevel.androidapp.Models.MediaChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.salaamtv.chromecast.R;

public class AppUtils {

    /**
     * Copies until read returns -1, in chunks of at most 1024 bytes. It neither flushes nor closes
     * either stream, so the caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Fills credentials only while the stored expiry is still in the future, so the caller's array
     * is left untouched on false; the array needs at least two slots, and a third receives the
     * token.
     */
    public static Boolean loadCredentials(Context ctx, String[] credentials) {
        Boolean result = false;
        SharedPreferences settings = ctx.getSharedPreferences("SMPTVCAST",
                0);
        String Username = settings.getString("Username", "");
        String Password = settings.getString("Password", "");
        String Token = settings.getString("Token", "");
        String ExpiredDate = settings.getString("ExpiredDate", "");
        // The pattern must match the one saveCredentials writes, or every stored date fails to
        // parse and the method returns false.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'");
        try {
            Date d = formatter.parse(ExpiredDate);
            Calendar cal = Calendar.getInstance();
            Date nd = cal.getTime();
            // Date valid if expired date not before now
            if (d.compareTo(nd) >= 0) {
                credentials[0] = Username;
                credentials[1] = Password;
                if (credentials.length > 2)
                    credentials[2] = Token;
                result = true;
            }
        } catch (ParseException e) {
            }
        // A stored date that does not parse is swallowed by the catch and ends here as false.
        return result;
    }

    /**
     * Returns at once. The task appends to the caller's channels list from a background thread and
     * reports only the newly added channels through listing on the UI thread. The fresh empty list
     * collects those additions.
     */
    public static void fetchChannels(List<MediaChannel> channels,
                                     Activity context, int index, int catId, int collId, String text,
                                     ChannelFetchCallback listing) {
        new ChannelFetchTask(index, catId, collId, text, channels,
                new ArrayList<MediaChannel>(), context, listing).execute();
    }

    /**
     * Linear scan by Id that stops at the first match; ChannelFetchTask uses it to drop
     * duplicates.
     */
    static boolean containsChannel(List<MediaChannel> channels, int ChannelId) {
        boolean result = false;
        for (MediaChannel channel : channels) {
            if (channel.Id == ChannelId) {
                result = true;
                break;
            }

        }
        return result;
    }

    /**
     * Unlike loadCredentials, this writes the stored token into credentials[0] before checking
     * expiry, so the array is filled even when the result is false.
     */
    public static Boolean loadYoutubeToken(Context ctx, String device,
                                           String[] credentials) {
        Boolean result = false;
        SharedPreferences settings = ctx.getSharedPreferences("SMPTVCAST",
                0);
        String Token = settings.getString("Youtube" + device, "");
        credentials[0] = Token;
        // The token key includes the device, but the expiry key does not, so saving a token for
        // any device sets the expiry checked for every device.
        String ExpiredDate = settings.getString("YoutubeExpiredDate", "");
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'");
        try {
            Date d = formatter.parse(ExpiredDate);
            Calendar cal = Calendar.getInstance();
            Date nd = cal.getTime();
            // Date valid if expired date not before now
            if (d.compareTo(nd) >= 0) {
                result = true;
            }
        } catch (ParseException e) {
           }
        return result;
    }

    /**
     * Stores the three values with an expiry 30 days from now. loadCredentials then returns true
     * until that moment; for example, a save on the 1st of a 31-day month expires on the 31st at
     * the same time.
     */
    public static void saveCredentials(Context ctx, String username,
                                       String password, String token) {
        SharedPreferences settings = ctx.getSharedPreferences("SMPTVCAST",
                0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Username", username);
        editor.putString("Password", password);
        editor.putString("Token", token);
        // Expired date
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 30);
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'");
        String ExpiredDate = formatter.format(cal.getTime());
        editor.putString("ExpiredDate", ExpiredDate);
        // Commit the edits!
        editor.commit();
    }

    /**
     * Tokens live for four hours. For example, a save at 10:15 gives an expiry of 14:15, after
     * which loadYoutubeToken returns false.
     */
    public static void saveYoutubeToken(Context ctx, String device, String token) {
        SharedPreferences settings = ctx.getSharedPreferences("SMPTVCAST",
                0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Youtube" + device, token);
        // Expired date
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, 4);
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'");
        String ExpiredDate = formatter.format(cal.getTime());
        editor.putString("YoutubeExpiredDate", ExpiredDate);
        // Commit the edits!
        editor.commit();
    }

    public static void cancelNotification(Context ctx) {
        NotificationManager mNotificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is the only id showNotification posts under, so this removes that notification.
        mNotificationManager.cancel(0);
    }

    /**
     * Returns 0 both when getIdentifier finds no string resource of that name and when the lookup
     * throws.
     */
    public static int getStringResourceId(Activity activity, String name) {
        int result = 0;
        try {
            String packageName = activity.getPackageName();
            Resources res = activity.getResources();
            result = res.getIdentifier(name, "string", packageName);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Blocking call that must run off the UI thread. It returns the parsed body, or null if the
     * request fails, the response is null or the body is not a JSON object.
     */
    public static JSONObject httpGetJson(String url, Map<String, String> parameters) {
        HttpClient httpClient = new DefaultHttpClient();
        // Only the connection phase is limited to 10 seconds; no timeout is set for reading the
        // response.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
        JSONObject jResult = new JSONObject();
        try {
            // Uri.Builder encodes each key and value, and a null map sends the URL unchanged.
            Uri.Builder b = Uri.parse(url).buildUpon();
            if (parameters != null) {
                for (Map.Entry<String, String> pair : parameters.entrySet()) {
                    b.appendQueryParameter(pair.getKey(), pair.getValue());
                }
            }
            Uri uri = b.build();
            HttpGet httpget = new HttpGet(uri.toString());
            httpget.setHeader("Accept", "application/json");
            httpget.setHeader("Content-type", "application/json");
            HttpResponse response = httpClient.execute(httpget);
            if (response != null) {
                // The body is parsed whatever the HTTP status, so an error page that is not JSON
                // also ends in null.
                String jString = EntityUtils.toString(response.getEntity());
                jResult = new JSONObject(jString);
            } else
                jResult = null;
        } catch (Exception e) {
            jResult = null;
            e.printStackTrace();
        }
        return jResult;
    }

    /**
     * Sends parameters as a flat JSON object of string values in a UTF-8 body. It also blocks and
     * returns null on any failure, including a null parameters map, whose NullPointerException the
     * catch absorbs.
     */
    public static JSONObject httpPostJson(String url, Map<String, String> parameters) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
        JSONObject jResult = new JSONObject();
        JSONObject jSonParams;
        try {
            HttpPost httpost = new HttpPost(url);
            jSonParams = new JSONObject();
            for (Map.Entry<String, String> pair : parameters.entrySet()) {
                jSonParams.put(pair.getKey(), pair.getValue());
            }
            StringEntity entityJSON = new StringEntity(jSonParams.toString(), "UTF-8");
            httpost.setEntity(entityJSON);
            httpost.setHeader("Accept", "application/json");
            httpost.setHeader("Content-type", "application/json");
            HttpResponse response = httpClient.execute(httpost);
            if (response != null) {
                String jString = EntityUtils.toString(response.getEntity());
                jResult = new JSONObject(jString);
            } else
                jResult = null;
        } catch (Exception e) {
            jResult = null;
            e.printStackTrace();
        }
        return jResult;
    }

    // Put a message into the notification bar
    public static void showNotification(Context ctx, String text) {
        NotificationManager mNotificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(ctx, MainActivity.class);
        // A request code from the current time makes each PendingIntent distinct, and
        // FLAG_UPDATE_CURRENT refreshes the extras if one does match.
        int requestID = (int) System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(ctx)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        // These flags are added after build, so the posted notification is ongoing and cannot be
        // cleared by the user.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

        // Posting under id 0 replaces any earlier notification from this method rather than
        // stacking a new one.
        mNotificationManager.notify(0, notification);
    }

    /**
     * Keeps the first length characters; for example, ("channel", 4) gives "chan". Null and
     * shorter strings come back unchanged.
     */
    public static String truncate(String value, int length) {
        if ((value != null) && (value.length() > length))
            return value.substring(0, length);
        else
            return value;
    }

}
