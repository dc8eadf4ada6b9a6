/*
 * Root of the loaded configuration: the modules, per-module feed SQL conditions, global settings
 * and theme.
 */
package com.appyet.metadata;

import java.util.List;

public class Metadata {
    public List<MetadataModule> MetadataModules;
    public List<MetadataModuleFeedSql> MetadataModuleFeedSqls;
    public MetadataSetting MetadataSetting;
    public MetadataTheme MetadataTheme;
}
