package com.prilanor.fancykey.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.prilanor.fancykey.keyboard.KeyDescriptor;
import com.prilanor.fancykey.keyboard.Keyboard;
import com.prilanor.fancykey.keyboard.KeyboardActionListener;
import com.prilanor.fancykey.keyboard.KeyboardStyle;
import com.prilanor.fancykey.model.Point;
import com.prilanor.fancykey.view.LRKeyboardView;
import com.prilanor.fancykey.view.MainActivity;
import com.prilanor.fancykey.view.NumberRowKeyboardView;

/**
 * Owns the number-row keyboard view of the tab pager: gives it the key backgrounds and the
 * main keyboard's style, and sends its keys to MainActivity the way LRKeyboardController does.
 */
public class KeyboardHelper implements KeyboardActionListener, LRKeyboardView.KeyboardControllerInterface {
    private final MainActivity activity;
    private final NumberRowKeyboardView keyboardView;

    public KeyboardHelper(Context context) {
        activity = (MainActivity) context;
        keyboardView = new NumberRowKeyboardView(context);
        keyboardView.setOnKeyboardActionListener(this);
        keyboardView.setKeyboardControllerInterface(this);
    }

    public void setKeyboard(Keyboard keyboard) {
        keyboardView.setKeyboard(keyboard);
    }

    public NumberRowKeyboardView getKeyboardView() {
        return keyboardView;
    }

    @Override
    public void onText(String text) {
    }

    /** The label is passed only when the keyboard outputs labels, as for the main keyboard. */
    @Override
    public void onKey(String code, String label, Point endPoint) {
        activity.onKeyInput(code, keyboardView.getKeyboard().outputsLabel() ? label : null, endPoint);
    }

    @Override
    public void lockCapital() {
    }

    @Override
    public void onShiftToggle() {
    }

    @Override
    public Drawable getKeyBackground(KeyDescriptor keyDescriptor) {
        return DrawableManager.INSTANCE.createStateListDrawable(keyDescriptor.getPressedBackground(), keyDescriptor.getNormalBackground());
    }

    @Override
    public Drawable getKeyIcon(KeyDescriptor keyDescriptor) {
        return null;
    }

    @Override
    public boolean isCapitalized() {
        return false;
    }

    @Override
    public KeyboardStyle getKeyboardStyle() {
        return activity.getLrKeyboardController().getKeyboardStyle();
    }
}
