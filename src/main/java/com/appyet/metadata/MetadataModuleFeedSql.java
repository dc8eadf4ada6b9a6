package com.appyet.metadata;

public class MetadataModuleFeedSql {
    public long ModuleId;
    // SQL condition on the FeedItem table
    public String Query;
}
