/*
 * A list of strings with one extra tag value, stored and returned unchanged.
 */
package com.ixvoza.smhs.module;

import java.util.ArrayList;

public class TagList extends ArrayList<String> {
    private String tag;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
