/*
 * Holds one piece of text art: its text, which is committed when chosen, and a count and tag that
 * callers set; only text and count can be read back.
 */
package com.prilanor.fancykey.art;

public class ArtEntry {

    private String text;
    private int count;
    private String tag;

    public int getCount() {
        return count;
    }

    public String getText() {
        return text;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setText(String text) {
        this.text = text;
    }
}
