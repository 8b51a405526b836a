/*
 * Runs the server query behind AppUtils.fetchChannels on a background thread. It builds a URL from
 * the configured endpoint and the four query values, then pull-parses the XML reply. Each Channel
 * element whose Id is not already in the shared channels list becomes a MediaChannel. That channel
 * is numbered after the existing entries and appended both to that list and to added. Whatever
 * happens, the finally block posts a UiUpdate, which passes added to the callback on the UI
 * thread.
 */
package com.ralrevel.androidapp.helpers;

import android.app.Activity;
import android.os.AsyncTask;

import com.ralrevel.androidapp.AppConfig;
import com.ralrevel.androidapp.Models.MediaChannel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class ChannelFetchTask extends AsyncTask<Void, Void, Void> {
    final int index;
    final int catId;
    final int collId;
    final String text;
    /**
     * Owned by the caller and mutated here off the UI thread; its current size sets where new
     * local ids start.
     */
    final List channels;
    /**
     * Collects only the channels this run appended, which is what the callback receives.
     */
    final List added;
    final Activity activity;
    final ChannelFetchCallback listing;

    ChannelFetchTask(int index, int catId, int collId, String text, List channels, List added, Activity activity, ChannelFetchCallback listing) {
        this.index = index;
        this.catId = catId;
        this.collId = collId;
        this.text = text;
        this.channels = channels;
        this.added = added;
        this.activity = activity;
        this.listing = listing;
    }

    @Override
    protected Void doInBackground(Void... params) {
        InputStream stream = null;
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();

            // Only text is URL-encoded; the three numbers are inserted as decimal digits.
            URL url = new URL(AppConfig.AppConfigInstance.getInstance().endpoint + "?index=" + index + "&catId=" + catId + "&collId=" + collId + "&text=" + URLEncoder.encode(text, "UTF-8"));
            stream = url.openStream();
            parser.setInput(stream, null);
            int eventType = parser.getEventType();
            MediaChannel currentChannel = null;
            // Local ids continue from the list length. For example, with 5 channels present, the
            // next two new ones get ids 5 and 6.
            int idx = channels.size();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // The tag name matches case-insensitively, so "channel" and "CHANNEL" are
                        // also read.
                        if (name.equalsIgnoreCase("Channel")) {
                            currentChannel = new MediaChannel();
                            // Without an Id attribute the channel keeps its default Id, which is
                            // then used for the duplicate check.
                            if (parser.getAttributeValue("", "Id") != null)
                                currentChannel.Id = Integer.parseInt(parser.getAttributeValue("", "Id"));
                            // A channel whose Id is already present is skipped, including one
                            // repeated earlier in this same reply.
                            if (!AppUtils.containsChannel(channels, currentChannel.Id)) {
                                currentChannel.Name = parser.getAttributeValue("", "Name");
                                currentChannel.Image = parser.getAttributeValue("", "Image");
                                currentChannel.Desc = parser.getAttributeValue("", "Desc");
                                currentChannel.Url = parser.getAttributeValue("", "Url");
                                currentChannel.MimeType = parser.getAttributeValue("", "MimeType");
                                // Type is required here, unlike the Adv numeric fields, which are
                                // read only when present.
                                currentChannel.Type = Integer.parseInt(parser.getAttributeValue("", "Type"));
                                currentChannel.AdvUrl = parser.getAttributeValue("", "AdvUrl");
                                currentChannel.AdvMimeType = parser.getAttributeValue("", "AdvMimeType");
                                currentChannel.AdvTitle = parser.getAttributeValue("", "AdvTitle");
                                currentChannel.AdvDescription = parser.getAttributeValue("", "AdvDescription");
                                if(parser.getAttributeValue("", "AdvSecond") != null)
                                    currentChannel.AdvSecond = Integer.parseInt(parser.getAttributeValue("", "AdvSecond"));
                                if(parser.getAttributeValue("", "AdvType") != null)
                                    currentChannel.AdvType = Integer.parseInt(parser.getAttributeValue("", "AdvType"));
                                if(parser.getAttributeValue("", "SubtitleUrl") != null)
                                    currentChannel.SubtitleUrl = parser.getAttributeValue("","SubtitleUrl");
                                // id is the position in channels, separate from the server Id.
                                currentChannel.id = idx++;
                                channels.add(currentChannel);
                                added.add(currentChannel);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        break;
                }
                // next() moves to the next event; END_TAG needs no work because each channel is
                // handled entirely from its start tag attributes.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null)
                try { stream.close(); } catch (IOException e) { }
            // The callback runs on the UI thread even after an exception, with whatever was added
            // before parsing stopped.
            activity.runOnUiThread(
                    new UiUpdate());
        }
        return null;
    }

    private class UiUpdate implements Runnable {
        // Hands the newly parsed channels over on the UI thread, also when the fetch failed
        @Override
        public void run() {
            listing.onChannelsLoaded(added);
        }
    }
}
