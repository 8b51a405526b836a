/*
 * Receives the channels one fetch added, on the main looper, even when that fetch failed.
 */
package com.ralrevel.androidapp.helpers;

import com.ralrevel.androidapp.Models.MediaChannel;

import java.util.List;

public interface ChannelFetchCallback {
    void onChannelsLoaded(List<MediaChannel> added);
}
