package com.prilanor.fancykey.keyboard;

import com.prilanor.fancykey.model.Point;

/**
 * What a keyboard view reports to its owner: a key tap, a key that outputs text, and the shift
 * key's tap and long press.
 */
public interface KeyboardActionListener {
    void onText(String text);

    void onKey(String code, String label, Point endPoint);

    void lockCapital();

    void onShiftToggle();
}
