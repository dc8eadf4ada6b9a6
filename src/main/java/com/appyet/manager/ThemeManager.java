/*
 * Reads the metadata theme. Each colour getter parses the stored string with Color.parseColor on
 * every call and returns an ARGB int.
 */
package com.appyet.manager;

import android.graphics.Color;

import com.appyet.metadata.Metadata;
import com.appyet.metadata.MetadataTheme;

public class ThemeManager {
    private final Metadata metadata;

    public ThemeManager(Metadata metadata) {
        this.metadata = metadata;
    }

    public boolean isDarkTheme() {
        return metadata.MetadataTheme.IsDark;
    }

    public MetadataTheme getCurrentTheme() {
        return metadata.MetadataTheme;
    }

    public int getPrimaryColor() {
        // Color.parseColor throws IllegalArgumentException when the string is not a colour it
        // recognises.
        return Color.parseColor(metadata.MetadataTheme.PrimaryColor);
    }

    public int getAccentColor() {
        return Color.parseColor(metadata.MetadataTheme.AccentColor);
    }

    public int getBadgeBackgroundColor() {
        return Color.parseColor(metadata.MetadataTheme.BadgeBgColor);
    }

    public int getBadgeTextColor() {
        return Color.parseColor(metadata.MetadataTheme.BadgeTextColor);
    }
}
