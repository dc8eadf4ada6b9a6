/*
 * Global switches and modes read from metadata. MetadataHelper.getSearchMode exposes SearchMode.
 */
package com.appyet.metadata;

public class MetadataSetting {
    public boolean IsAllowExploreFeed;
    public String ExploreFeedModuleGuid;
    public String ExploreForumModuleGuid;
    public String NavigationMode;
    public boolean IsAllowSwitchLayout;
    public int SearchMode;
}
