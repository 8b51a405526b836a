/*
 * Mutable record of one channel, filled by AppUtils.fetchChannels from same-named XML attributes;
 * lowercase id holds the channel's position in the list, apart from Id.
 */
package com.ralrevel.androidapp.Models;

public class MediaChannel {
	public int Id;
	public String Name;
	public String Image;
	public String Desc;
	public String Url;
	public String MimeType;
	public int Type;
	public String AdvUrl;
	public String AdvMimeType;
	public String AdvTitle;
	public String AdvDescription;
	public int AdvSecond;
	public int AdvType;
	public String SubtitleUrl;
	public int id;
}
