package com.prilanor.fancykey.controller;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Drawables made from the theme's images, <ExtractDir>/<name>.png. Where two names are given,
 * the first is the pressed, selected or checked image and the second the normal one.
 */
public enum DrawableManager {

    INSTANCE;

    /** The image named name, or null when the theme has none. */
    public Drawable create(String name) {
        Bitmap bitmap = decode(name);
        return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    public void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public void createForImageView(ImageView imageView, String selected, String normal) {
        imageView.setImageDrawable(createStateListDrawable(selected, normal));
    }

    public StateListDrawable createStateListDrawable(String pressed, String normal) {
        return stateList(create(pressed), create(normal));
    }

    /**
     * Like createStateListDrawable, but each image stretches only through its middle row and
     * column, so its edges keep their size on a wide key.
     */
    public Drawable createStateListNinePatchDrawable(String pressed, String normal) {
        return stateList(createNinePatch(pressed), createNinePatch(normal));
    }

    public void createForButtonFromFile(Button button, String pressed, String normal) {
        button.setBackground(createStateListDrawable(pressed, normal));
    }

    /** The images replace the radio button's circle: the first one shows while it is checked. */
    public void createForRadioButtonFromFile(RadioButton radioButton, String selected, String normal) {
        radioButton.setButtonDrawable(null);
        radioButton.setBackground(createStateListDrawable(selected, normal));
    }

    private StateListDrawable stateList(Drawable selected, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, selected);
        drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        drawable.addState(new int[]{android.R.attr.state_checked}, selected);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    private Bitmap decode(String name) {
        File file = new File(ThemePaths.getExtractDir(), name + ".png");
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    private Drawable createNinePatch(String name) {
        Bitmap bitmap = decode(name);
        if (bitmap == null) {
            return null;
        }
        int x = bitmap.getWidth() / 2;
        int y = bitmap.getHeight() / 2;
        // The serialized nine-patch chunk: counts, padding, then the stretch divs and one
        // "no colour" entry for each of the 3 x 3 patches.
        ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * 4 + 9 * 4).order(ByteOrder.nativeOrder());
        chunk.put((byte) 1).put((byte) 2).put((byte) 2).put((byte) 9);
        chunk.putInt(0).putInt(0);
        chunk.putInt(0).putInt(0).putInt(0).putInt(0);
        chunk.putInt(0);
        chunk.putInt(x).putInt(x + 1).putInt(y).putInt(y + 1);
        for (int i = 0; i < 9; i++) {
            chunk.putInt(1);
        }
        return new NinePatchDrawable(Resources.getSystem(), bitmap, chunk.array(), new Rect(), null);
    }
}
