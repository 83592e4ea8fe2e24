/*
 * A mutable pair of a drawable resource id and a title for one menu entry.
 */
package com.veltarel.model;

/**
 * A place category of the nearby-places dialog: a drawable and a title.
 */
public class NearBy {

    public int icon;
    public String title;

    public NearBy(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }
}
