/*
 * A mutable pair of a string resource id and a title for one menu row or card.
 */
package com.veltarel.model;

/**
 * A row of the reports menu or an analytics card: a FontAwesome glyph string resource and a
 * title.
 */
public class Report {

    /**
     * A string resource id, not a drawable: its text is shown through the FontAwesome view.
     */
    public int icon;
    public String title;

    public Report(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
