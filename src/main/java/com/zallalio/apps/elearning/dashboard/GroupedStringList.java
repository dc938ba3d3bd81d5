/*
 * Mutable holder of a title and a list of strings. The title starts empty, while items stays null
 * until setItems is called, and setItems keeps the given list itself.
 */
package com.zallalio.apps.elearning.dashboard;

import java.util.ArrayList;

public class GroupedStringList {
    public ArrayList<String> items;
    public String title = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public ArrayList<String> getItems() {
        return items;
    }

}
