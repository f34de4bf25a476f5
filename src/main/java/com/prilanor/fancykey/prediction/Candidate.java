/*
 * Plain holder for one suggestion-bar entry: a numeric type, the text to commit and the text to
 * show. InputEngine sets types 1, 2, 3, 4, 6 and 7, and chooseSuggestion acts on types 1 and 4.
 * The parent links an emoji candidate to the word candidate it came from.
 */
package com.prilanor.fancykey.prediction;

public class Candidate {
    private Candidate parent;
    private int type;
    private String text;
    private String displayText;

    public Candidate(int type, String text, String displayText) {
        this.type = type;
        this.text = text;
        this.displayText = displayText;
    }

    public Candidate() {

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setParent(Candidate parent) {
        this.parent = parent;
    }
}
