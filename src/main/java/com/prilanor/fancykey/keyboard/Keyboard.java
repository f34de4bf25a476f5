package com.prilanor.fancykey.keyboard;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.FkLog;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyboard layout read from a res/xml keyboard file: a Keyboard element (layoutName,
 * shiftable, outputsLabel, and the defaults keyWidth in percent of the keyboard width,
 * normalBackground, pressedBackground), Row elements, and Key elements (code, label, text,
 * width, normalBackground, pressedBackground). Keys of a row are centred. It also holds the
 * shift and caps-lock state.
 */
public class Keyboard {
    private static final String UPPER = "_Upper";

    private final List<List<KeyDescriptor>> rows = new ArrayList<>();
    private String layoutName;
    private boolean shiftable;
    private boolean outputsLabel;
    private boolean shifted;
    private boolean capsLocked;

    public Keyboard(Context context, int xmlResId) {
        load(context, xmlResId);
    }

    /**
     * @param shiftable    whether shift applies to this keyboard, in place of the file's value
     * @param outputsLabel whether a tap reports the key's label, in place of the file's value
     */
    public Keyboard(Context context, int xmlResId, boolean shiftable, boolean outputsLabel) {
        load(context, xmlResId);
        this.shiftable = shiftable;
        this.outputsLabel = outputsLabel;
    }

    /** True when a separate "keyboard_<name>_upper" file exists for the layout. */
    public static boolean hasShiftLayouts(String layoutName) {
        String base = layoutName.endsWith(UPPER) ? layoutName.substring(0, layoutName.length() - UPPER.length()) : layoutName;
        try {
            R.xml.class.getField("keyboard_" + (base + UPPER).toLowerCase());
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    private void load(Context context, int xmlResId) {
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        float keyWidth = 10;
        String normal = null;
        String pressed = null;
        List<KeyDescriptor> row = null;
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("Keyboard".equals(parser.getName())) {
                    layoutName = parser.getAttributeValue(null, "layoutName");
                    shiftable = Boolean.parseBoolean(parser.getAttributeValue(null, "shiftable"));
                    outputsLabel = Boolean.parseBoolean(parser.getAttributeValue(null, "outputsLabel"));
                    keyWidth = attr(parser, "keyWidth", keyWidth);
                    normal = parser.getAttributeValue(null, "normalBackground");
                    pressed = parser.getAttributeValue(null, "pressedBackground");
                } else if ("Row".equals(parser.getName())) {
                    row = new ArrayList<>();
                    rows.add(row);
                } else if ("Key".equals(parser.getName()) && row != null) {
                    String code = parser.getAttributeValue(null, "code");
                    String label = parser.getAttributeValue(null, "label");
                    if (label == null && code.length() == 1) {
                        label = code;
                    }
                    String keyNormal = parser.getAttributeValue(null, "normalBackground");
                    String keyPressed = parser.getAttributeValue(null, "pressedBackground");
                    row.add(new KeyDescriptor(code, label, parser.getAttributeValue(null, "text"),
                            attr(parser, "width", keyWidth) / 100f, rows.size() - 1,
                            keyNormal != null ? keyNormal : normal, keyPressed != null ? keyPressed : pressed));
                }
            }
        } catch (Exception e) {
            FkLog.error("Keyboard : can not parse keyboard xml " + xmlResId + ", " + e.getLocalizedMessage());
        } finally {
            parser.close();
        }
        for (List<KeyDescriptor> keys : rows) {
            float total = 0;
            for (KeyDescriptor key : keys) {
                total += key.width;
            }
            float x = (1f - total) / 2f;
            for (KeyDescriptor key : keys) {
                key.x = x;
                x += key.width;
            }
        }
    }

    private static float attr(XmlResourceParser parser, String name, float def) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? def : Float.parseFloat(value);
    }

    public List<List<KeyDescriptor>> getRows() {
        return rows;
    }

    public String getLayoutName() {
        return layoutName;
    }

    /** Clears the shift and caps-lock state. */
    public void reset() {
        shifted = false;
        capsLocked = false;
    }

    public void setShifted(boolean shifted) {
        this.shifted = shifted;
    }

    public void setCapsLocked(boolean capsLocked) {
        this.capsLocked = capsLocked;
    }

    public boolean outputsLabel() {
        return outputsLabel;
    }

    public boolean switchesLayoutOnShift() {
        return layoutName != null && hasShiftLayouts(layoutName);
    }

    public boolean isShiftable() {
        return shiftable;
    }

    /** True when some key types a letter. */
    public boolean hasAlphaKeys() {
        for (List<KeyDescriptor> keys : rows) {
            for (KeyDescriptor key : keys) {
                if (key.code.length() == 1 && Character.isLetter(key.code.charAt(0))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The key whose code or label is the given string, or null. */
    public KeyDescriptor getKey(String codeOrLabel) {
        for (List<KeyDescriptor> keys : rows) {
            for (KeyDescriptor key : keys) {
                if (codeOrLabel.equals(key.code) || codeOrLabel.equals(key.label)) {
                    return key;
                }
            }
        }
        return null;
    }
}
