/*
 * Reads and writes app settings in the private "settings" SharedPreferences file. Forum tokens are
 * stored per module by adding the module id to a key prefix. Every write uses apply, so the value
 * is saved in the background. A null value removes the key, so the getter's default comes back.
 */
package com.appyet.manager;

import android.content.Context;
import android.content.SharedPreferences;

import app.forum.model.ForumModule;

public class Preferences {
    private static final String KEY_HOME_LAYOUT = "home_layout";
    private static final String KEY_HOME_SORT_BY = "home_sort_by";
    private static final String KEY_CURRENT_MODULE_ID = "current_module_id";
    /**
     * Key example: module 7 stores its token under "forum_token_7" and its secret under
     * "forum_token_secret_7", so the two never collide.
     */
    private static final String KEY_FORUM_TOKEN = "forum_token_";
    private static final String KEY_FORUM_TOKEN_SECRET = "forum_token_secret_";

    private final SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    // the tiles' thumbnail style is the home layout: 1, the circle layout, gives circles
    public int getThumbnailStyle() {
        return getHomeLayout();
    }

    public int getHomeLayout() {
        // Returns 0 until a layout has been stored.
        return prefs.getInt(KEY_HOME_LAYOUT, 0);
    }

    public void setHomeLayout(int layout) {
        prefs.edit().putInt(KEY_HOME_LAYOUT, layout).apply();
    }

    public int getHomeSortBy() {
        return prefs.getInt(KEY_HOME_SORT_BY, 0);
    }

    public void setHomeSortBy(int sortBy) {
        prefs.edit().putInt(KEY_HOME_SORT_BY, sortBy).apply();
    }

    public void setCurrentModuleId(Long moduleId) {
        // A null id removes the key instead of storing a value, because putLong cannot hold null.
        if (moduleId == null) {
            prefs.edit().remove(KEY_CURRENT_MODULE_ID).apply();
        } else {
            prefs.edit().putLong(KEY_CURRENT_MODULE_ID, moduleId).apply();
        }
    }

    public String getAccessToken(ForumModule module) {
        // Returns null when no token was stored for this module or when setAccessToken removed it.
        return prefs.getString(KEY_FORUM_TOKEN + module.moduleId, null);
    }

    public void setAccessToken(ForumModule module, String token) {
        putOrRemove(KEY_FORUM_TOKEN + module.moduleId, token);
    }

    public String getAccessTokenSecret(ForumModule module) {
        return prefs.getString(KEY_FORUM_TOKEN_SECRET + module.moduleId, null);
    }

    public void setAccessTokenSecret(ForumModule module, String secret) {
        putOrRemove(KEY_FORUM_TOKEN_SECRET + module.moduleId, secret);
    }

    private void putOrRemove(String key, String value) {
        // Removing on null lets getString fall back to its null default, just as if the value had
        // never been set.
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }
}
