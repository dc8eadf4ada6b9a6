/*
 * Answers lookups by scanning MetadataModules in list order. The first match wins, and null is
 * returned when nothing matches.
 */
package com.appyet.metadata;

public class MetadataHelper {
    private final Metadata metadata;

    public MetadataHelper(Metadata metadata) {
        this.metadata = metadata;
    }

    public MetadataModule findModuleByGuid(String guid) {
        for (MetadataModule m : metadata.MetadataModules) {
            // A module with a null Guid never matches, so passing a null guid returns null.
            if (m.Guid != null && m.Guid.equals(guid)) return m;
        }
        return null;
    }

    public MetadataModule findModuleById(long id) {
        for (MetadataModule m : metadata.MetadataModules) {
            if (m.Id == id) return m;
        }
        return null;
    }

    // first module of that type
    public MetadataModule findModuleByType(String type) {
        for (MetadataModule m : metadata.MetadataModules) {
            if (m.Type != null && m.Type.equals(type)) return m;
        }
        return null;
    }

    public boolean isExploreAvailable() {
        // The Explore feature is available exactly when at least one module has the type
        // "Explore".
        return findModuleByType("Explore") != null;
    }

    public int getSearchMode() {
        return metadata.MetadataSetting.SearchMode;
    }
}
