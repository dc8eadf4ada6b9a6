package com.appyet.entity.mediastore;

/**
 * A row of the media lists: itemType 0 is a header, any other value a file or folder.
 * mediaType is e.g. "Local.Video"; duration is in milliseconds; count is a folder's item count.
 */
public class MediaStoreItem {
	public int itemType;
	public String name;
	public String path;
	public long duration;
	public String thumbnailUrl;
	public String mediaType;
	public int count;
}
