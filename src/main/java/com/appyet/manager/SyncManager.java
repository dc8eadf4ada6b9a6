/*
 * Fetches RSS items for every feed, or only one module's feeds, on a background thread and stores
 * them through dataManager.addFeedItems. It then records the number of new items and broadcasts
 * the refresh action. Calls to startSync queue up on the executor and run in order. fetch parses
 * each feed into {guid, title, link} arrays, and the per-feed loop adds up the counts addFeedItems
 * returns. The broadcast goes out after every sync, whether it succeeded, failed or changed
 * nothing.
 */
package com.appyet.manager;

import android.content.Intent;
import android.util.Xml;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.ErrorLogger;

public class SyncManager {
    private final ApplicationContext appContext;
    // one sync at a time, off the main thread
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * volatile because sync writes it on the executor thread while getUpdatedCount may read it
     * from any thread.
     */
    private volatile int updatedCount;

    public SyncManager(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    // moduleId null = all feeds
    public void startSync(final Long moduleId, final boolean forced) {
        // A second call made while a sync is running waits in the executor queue until the first
        // finishes.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sync(moduleId, forced);
            }
        });
    }

    // number of new items stored by the last sync
    public int getUpdatedCount() {
        return updatedCount;
    }

    private void sync(Long moduleId, boolean forced) {
        int count = 0;
        try {
            for (Feed feed : appContext.dataManager.getFeeds()) {
                // Calling equals on the requested id means a feed with a null module id is skipped
                // whenever a module is given.
                if (moduleId != null && !moduleId.equals(feed.getModuleId())) continue;
                // A failure in one feed is logged and the loop moves on to the next feed.
                try {
                    List<String[]> items = fetch(feed.getLink());
                    count += appContext.dataManager.addFeedItems(feed.getFeedId(), items);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        // Stores the partial total even after errors. For example, feeds adding 3 and 0 items plus
        // one failing feed give 3.
        updatedCount = count;

        // The extra "moduleid" is -1 for an all-feeds sync. setPackage limits delivery to this
        // app's own receivers.
        Intent intent = new Intent(appContext.refreshAction)
                .setPackage(appContext.getPackageName())
                .putExtra("moduleid", moduleId != null ? moduleId : -1L)
                .putExtra("forced", forced)
                .putExtra("SHOW_MESSAGE", true);
        appContext.sendBroadcast(intent);
    }

    // RSS 2.0 channel/item entries as {guid, title, link}; guid falls back to link
    private List<String[]> fetch(String link) throws Exception {
        List<String[]> items = new ArrayList<>();
        URLConnection connection = new URL(link).openConnection();
        // Connecting and each read may each wait up to 15 seconds before throwing, which skips
        // that feed.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(in, null);
            String guid = null, title = null, itemLink = null;
            boolean inItem = false;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // RSS 2.0 elements have no namespace (skips media:title, atom:link...)
                    boolean rss = parser.getNamespace().isEmpty();
                    if (rss && "item".equals(name)) {
                        inItem = true;
                        // Values are reset at each item start, so a field missing from one item
                        // never inherits the previous item's value.
                        guid = title = itemLink = null;
                    } else if (inItem && rss && "guid".equals(name)) {
                        // nextText moves the parser to the element's end tag, so the loop's next
                        // call continues after the element.
                        guid = parser.nextText().trim();
                    } else if (inItem && rss && "title".equals(name)) {
                        title = parser.nextText().trim();
                    } else if (inItem && rss && "link".equals(name)) {
                        itemLink = parser.nextText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG && inItem && "item".equals(parser.getName())
                        && parser.getNamespace().isEmpty()) {
                    inItem = false;
                    if (guid == null || guid.isEmpty()) guid = itemLink;
                    if (guid != null && !guid.isEmpty()) {
                        items.add(new String[]{guid, title, itemLink});
                    }
                }
                event = parser.next();
            }
        }
        return items;
    }
}
