/*
 * Holds one feed's ids, source link and unread count. Code in the same package sets the fields
 * directly, and everyone else reads them through getters. SyncManager uses getModuleId to filter
 * feeds and getLink as the address it fetches.
 */
package com.appyet.data;

public class Feed {
    // filled by DataManager
    Long feedId;
    Long moduleId;
    String link;
    int unreadCount;

    public Long getFeedId() {
        return feedId;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public String getLink() {
        return link;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
