/*
 * Pairs a ChannelCategory with its own list of MediaChannel objects and two flags that both start
 * false.
 */
package com.ralrevel.androidapp.Models;

import java.util.ArrayList;
import java.util.List;

public class ChannelCollection extends ChannelListing {
	public ChannelCategory category;
	public boolean expanded = false;
	public boolean dirty = false;
	public List<MediaChannel> channels = new ArrayList<MediaChannel>();
}
