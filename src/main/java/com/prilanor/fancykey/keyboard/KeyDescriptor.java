package com.prilanor.fancykey.keyboard;

/**
 * One key of a keyboard XML file. code is what the key sends (a character, or a word such as
 * "delete"); label is what it shows; text, when set, is output instead of the code. x and width
 * are fractions of the keyboard width, row the index of the key's row.
 */
public class KeyDescriptor {
    public String code;
    public String label;
    public String text;
    public float x;
    public float width;
    public int row;
    private String normalBackground;
    private String pressedBackground;

    KeyDescriptor(String code, String label, String text, float width, int row,
                  String normalBackground, String pressedBackground) {
        this.code = code;
        this.label = label;
        this.text = text;
        this.width = width;
        this.row = row;
        this.normalBackground = normalBackground;
        this.pressedBackground = pressedBackground;
    }

    public String getNormalBackground() {
        return normalBackground;
    }

    public String getPressedBackground() {
        return pressedBackground;
    }
}
