/*
 * Theme flag and colour strings, which ThemeManager parses into colour ints.
 */
package com.appyet.metadata;

public class MetadataTheme {
    public boolean IsDark;
    public String ActionBarBgColor;
    public String PrimaryColor;
    public String AccentColor;
    public String BadgeBgColor;
    public String BadgeTextColor;
}
