/*
 * Keeps the app's SQLite store of modules, their feeds and feed items, and answers the read and
 * unread queries the screens need. The database is created once from the bundled metadata: each
 * metadata module becomes a subscribed Module row, and Feed and Media modules also get a Feed row
 * whose id equals the module id. Later calls only read and update these rows: listing subscribed
 * modules and feeds with unread counts, marking items read by module, feed group or query,
 * toggling sticky and subscribed flags, pruning data of unsubscribed modules, and inserting new
 * feed items without duplicates.
 */
package com.appyet.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.appyet.metadata.Metadata;
import com.appyet.metadata.MetadataModule;
import com.google.gson.Gson;

import app.model.FeedGroupData;

import java.util.ArrayList;
import java.util.List;

public class DataManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "app.db";
    /**
     * A higher version calls onUpgrade on existing installs; onCreate runs only when no database
     * file exists yet.
     */
    private static final int DB_VERSION = 1;

    /**
     * Used only in onCreate, to seed a new database.
     */
    private final Metadata metadata;

    public DataManager(Context context, Metadata metadata) {
        // Opening is lazy: the file and tables are made on the first getReadableDatabase or
        // getWritableDatabase call.
        super(context, DB_NAME, null, DB_VERSION);
        this.metadata = metadata;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Flags are 0/1 integers, since SQLite has no boolean type; IsSubscribed defaults to 1.
        db.execSQL("CREATE TABLE Module (ModuleId INTEGER PRIMARY KEY, Guid TEXT, Type TEXT, Name TEXT, Icon TEXT,"
                + " JsonData TEXT, GroupName TEXT, IsSubscribed INTEGER NOT NULL DEFAULT 1,"
                + " IsStickyOnTop INTEGER NOT NULL DEFAULT 0, IsHomeLauncherVisible INTEGER NOT NULL DEFAULT 0,"
                + " IsCreatedByUser INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE Feed (FeedId INTEGER PRIMARY KEY, ModuleId INTEGER, Link TEXT)");
        // UNIQUE (FeedId, Guid) is what lets addFeedItems skip items already stored.
        db.execSQL("CREATE TABLE FeedItem (FeedItemId INTEGER PRIMARY KEY AUTOINCREMENT, FeedId INTEGER, Guid TEXT,"
                + " Title TEXT, Link TEXT, IsRead INTEGER NOT NULL DEFAULT 0, UNIQUE (FeedId, Guid))");

        // seed from metadata
        for (MetadataModule m : metadata.MetadataModules) {
            ContentValues module = new ContentValues();
            // The metadata id becomes the row id, so ids must be unique; insert returns -1 for a
            // duplicate and that module is left out.
            module.put("ModuleId", m.Id);
            module.put("Guid", m.Guid);
            module.put("Type", m.Type);
            module.put("Name", m.Name);
            module.put("Icon", m.Icon);
            module.put("JsonData", m.JsonData);
            module.put("GroupName", m.GroupName);
            module.put("IsSubscribed", 1);
            module.put("IsStickyOnTop", m.IsStickyOnTop ? 1 : 0);
            module.put("IsHomeLauncherVisible", m.IsHomeLauncherVisible ? 1 : 0);
            module.put("IsCreatedByUser", 0);
            db.insert("Module", null, module);

            // Only Feed and Media modules get a Feed row, and its FeedId equals the ModuleId, so a
            // module and its feed share one number.
            if ("Feed".equals(m.Type) || "Media".equals(m.Type)) {
                ContentValues feed = new ContentValues();
                feed.put("FeedId", m.Id);
                feed.put("ModuleId", m.Id);
                feed.put("Link", m.Link);
                db.insert("Feed", null, feed);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // single schema version so far
    }

    // subscribed modules in metadata order (metadata ids ascend)
    public List<Module> getModules() {
        List<Module> modules = new ArrayList<>();
        // try-with-resources closes the cursor; the column indexes below follow the SELECT order.
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT ModuleId, Guid, Type, Name, Icon, JsonData, GroupName, IsStickyOnTop, IsHomeLauncherVisible, IsCreatedByUser"
                        + " FROM Module WHERE IsSubscribed=1 ORDER BY ModuleId", null)) {
            while (c.moveToNext()) {
                Module m = new Module();
                m.moduleId = c.getLong(0);
                m.guid = c.getString(1);
                m.type = c.getString(2);
                m.name = c.getString(3);
                m.icon = c.getString(4);
                m.jsonData = c.getString(5);
                m.groupName = c.getString(6);
                // Flags are read back as ints; any non-zero value is true.
                m.isStickyOnTop = c.getInt(7) != 0;
                m.isHomeLauncherVisible = c.getInt(8) != 0;
                m.isCreatedByUser = c.getInt(9) != 0;
                modules.add(m);
            }
        }
        return modules;
    }

    // feeds of subscribed modules with their unread counts
    public List<Feed> getFeeds() {
        List<Feed> feeds = new ArrayList<>();
        // The subquery counts only unread items of each feed; the join drops feeds whose module is
        // unsubscribed or has no row.
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT f.FeedId, f.ModuleId, f.Link,"
                        + " (SELECT COUNT(*) FROM FeedItem i WHERE i.FeedId=f.FeedId AND i.IsRead=0)"
                        + " FROM Feed f JOIN Module m ON m.ModuleId=f.ModuleId WHERE m.IsSubscribed=1"
                        + " ORDER BY f.FeedId", null)) {
            while (c.moveToNext()) {
                Feed f = new Feed();
                f.feedId = c.getLong(0);
                f.moduleId = c.getLong(1);
                f.link = c.getString(2);
                f.unreadCount = c.getInt(3);
                feeds.add(f);
            }
        }
        return feeds;
    }

    public void markAllRead() {
        ContentValues values = new ContentValues();
        values.put("IsRead", 1);
        // Marks every unread item in all feeds, subscribed or not.
        getWritableDatabase().update("FeedItem", values, "IsRead=0", null);
    }

    // a FeedGroup module marks the feeds its JsonData lists
    public void markModuleRead(Long moduleId) {
        // Both stay null when no row has that id, which then takes the second branch.
        String type = null, jsonData = null;
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT Type, JsonData FROM Module WHERE ModuleId=?", new String[]{String.valueOf(moduleId)})) {
            if (c.moveToFirst()) {
                type = c.getString(0);
                jsonData = c.getString(1);
            }
        }
        ContentValues values = new ContentValues();
        values.put("IsRead", 1);
        if ("FeedGroup".equals(type)) {
            // Example: JsonData {"feedIds":[2,3]} marks the unread items of feeds 2 and 3 through
            // FeedId IN (?,?).
            FeedGroupData group = new Gson().fromJson(jsonData, FeedGroupData.class);
            // Null JsonData parses to null; that, a missing list or an empty list marks nothing,
            // and an empty IN () list would be invalid SQL.
            if (group == null || group.feedIds == null || group.feedIds.isEmpty()) return;
            getWritableDatabase().update("FeedItem", values,
                    "IsRead=0 AND FeedId IN (" + placeholders(group.feedIds.size()) + ")", toArgs(group.feedIds));
        } else {
            // Other types mark the items of each feed whose ModuleId is this module.
            getWritableDatabase().update("FeedItem", values,
                    "IsRead=0 AND FeedId IN (SELECT FeedId FROM Feed WHERE ModuleId=?)",
                    new String[]{String.valueOf(moduleId)});
        }
    }

    // query: SQL condition on FeedItem from the metadata
    public void markQueryRead(String query) {
        // The condition is wrapped in parentheses so an OR inside it stays within the IsRead=0
        // filter.
        getWritableDatabase().execSQL("UPDATE FeedItem SET IsRead=1 WHERE IsRead=0 AND (" + query + ")");
    }

    public Long getQueryUnreadCount(String query) {
        // Same wrapping as markQueryRead; longForQuery returns the first column of the first row.
        return DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT COUNT(*) FROM FeedItem WHERE IsRead=0 AND (" + query + ")", null);
    }

    public long getFeedGroupUnreadCount(List<Long> feedIds) {
        // A null or empty list gives 0 without querying.
        if (feedIds == null || feedIds.isEmpty()) return 0;
        return DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT COUNT(*) FROM FeedItem WHERE IsRead=0 AND FeedId IN (" + placeholders(feedIds.size()) + ")",
                toArgs(feedIds));
    }

    public void setModuleSticky(Long moduleId, boolean sticky) {
        ContentValues values = new ContentValues();
        values.put("IsStickyOnTop", sticky ? 1 : 0);
        // An id with no row updates nothing.
        getWritableDatabase().update("Module", values, "ModuleId=?", new String[]{String.valueOf(moduleId)});
    }

    public void setModuleSubscribed(Long moduleId, boolean subscribed) {
        ContentValues values = new ContentValues();
        values.put("IsSubscribed", subscribed ? 1 : 0);
        // Unsubscribing keeps the module's feeds and items until cleanUpFeeds removes them.
        getWritableDatabase().update("Module", values, "ModuleId=?", new String[]{String.valueOf(moduleId)});
    }

    // drops feeds and items of unsubscribed modules
    public void cleanUpFeeds() {
        SQLiteDatabase db = getWritableDatabase();
        // Both deletes run in one transaction: items first, while their Feed rows still exist for
        // the subquery, then the feeds.
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM FeedItem WHERE FeedId IN (SELECT FeedId FROM Feed WHERE ModuleId IN"
                    + " (SELECT ModuleId FROM Module WHERE IsSubscribed=0))");
            db.execSQL("DELETE FROM Feed WHERE ModuleId IN (SELECT ModuleId FROM Module WHERE IsSubscribed=0)");
            // Without this call, endTransaction rolls both deletes back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // items: {guid, title, link}; stores the ones whose guid is new for the feed (UNIQUE (FeedId, Guid)
    // ignores the others), returns how many
    public int addFeedItems(long feedId, List<String[]> items) {
        int added = 0;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Each item is a {guid, title, link} array; one with fewer than three entries throws,
            // and the whole batch is rolled back.
            for (String[] item : items) {
                ContentValues values = new ContentValues();
                values.put("FeedId", feedId);
                values.put("Guid", item[0]);
                values.put("Title", item[1]);
                values.put("Link", item[2]);
                values.put("IsRead", 0);
                // CONFLICT_IGNORE returns -1 for a guid already stored for this feed, so only new
                // rows are counted; 3 items with one already known give 2.
                if (db.insertWithOnConflict("FeedItem", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) added++;
            }
            // The batch commits as one transaction, so an exception part way leaves no item of it
            // stored.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return added;
    }

    /**
     * Example: count 3 gives ?,?,? and count 0 gives an empty string, which both callers avoid by
     * checking for an empty list first.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) sb.append(',');
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Ids become strings for the selection arguments, in the same order as the placeholders.
     */
    private static String[] toArgs(List<Long> ids) {
        String[] args = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        return args;
    }
}
