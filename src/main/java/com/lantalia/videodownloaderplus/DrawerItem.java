/*
 * Immutable value for one drawer row, pairing display text with an icon resource id, both set once
 * in the constructor.
 */
package com.lantalia.videodownloaderplus;

/**
 * One row of the navigation drawer: its title and icon.
 */
public class DrawerItem {
    private final String title;
    private final int iconRes;

    public DrawerItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
