/*
 * Places each key from its fractional x and width and its row index, and draws it from controller
 * drawables cached per key. Touches become taps, shift long presses or swipes. setKeyboard and
 * size changes clear the press state and push letter-key rectangles to the input engine.
 * onTouchEvent tracks one pressed key, the gesture's points and a delayed shift runnable across
 * down, move, up and cancel. keyRect writes into one shared Rect, so each caller reads it before
 * the next call.
 */
package com.prilanor.fancykey.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.prilanor.fancykey.controller.SharedPreferenceManager;
import com.prilanor.fancykey.keyboard.KeyDescriptor;
import com.prilanor.fancykey.keyboard.Keyboard;
import com.prilanor.fancykey.keyboard.KeyboardActionListener;
import com.prilanor.fancykey.keyboard.KeyboardStyle;
import com.prilanor.fancykey.model.Key;
import com.prilanor.fancykey.model.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a Keyboard with the backgrounds, icons and style its controller gives, and turns touches
 * into key events for its listener. A drag from one key onto another is a swipe when the
 * keyboard types letters and swipe is on; its points go to MainActivity.updateCandidates.
 */
public class LRKeyboardView extends View {

    /** What the view asks of the object that owns its look. */
    public interface KeyboardControllerInterface {
        Drawable getKeyBackground(KeyDescriptor keyDescriptor);

        Drawable getKeyIcon(KeyDescriptor keyDescriptor);

        boolean isCapitalized();

        KeyboardStyle getKeyboardStyle();
    }

    /**
     * Drawable state sets: the pressed key's background and icon get state_pressed, and every
     * other key gets an empty set, which draws the default state.
     */
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] NORMAL = {};

    private Keyboard keyboard;
    private KeyboardActionListener listener;
    private KeyboardControllerInterface controller;
    /** Backgrounds and icons per key, dropped when the keyboard or its state changes. */
    private final Map<KeyDescriptor, Drawable> backgrounds = new HashMap<>();
    /**
     * Filled together with backgrounds, so once a key is in backgrounds it also has an icon entry,
     * possibly null.
     */
    private final Map<KeyDescriptor, Drawable> icons = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch rectangle shared by keyRect's callers; onDraw, keyAt and sendKeyboardLayout
     * overwrite it for every key.
     */
    private final Rect rect = new Rect();

    /**
     * Null when the touch started off any key, once a swipe begins, and after up or cancel.
     */
    private KeyDescriptor pressedKey;
    /**
     * Set by shiftLongPress so that the following ACTION_UP does not also toggle shift.
     */
    private boolean longPressed;
    private boolean inSwipe;
    /**
     * Every point of the current gesture from ACTION_DOWN on; the first point is the origin the
     * move distance is measured from.
     */
    private final List<Point> swipePoints = new ArrayList<>();
    /**
     * Posted on ACTION_DOWN over leftShift, and removed when a swipe starts, on up and on cancel.
     * If it runs, the hold locks capitals.
     */
    private final Runnable shiftLongPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            listener.lockCapital();
        }
    };

    public LRKeyboardView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public LRKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnKeyboardActionListener(KeyboardActionListener listener) {
        this.listener = listener;
    }

    public void setKeyboardControllerInterface(KeyboardControllerInterface controller) {
        this.controller = controller;
    }

    /**
     * Drops the pressed key and the cached drawables, since they belong to the old keyboard, then
     * pushes the new letter layout.
     */
    public void setKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
        pressedKey = null;
        invalidateAllKeys();
        sendKeyboardLayout();
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    /**
     * Clearing both caches makes the next onDraw ask the controller again for every key's
     * background and icon.
     */
    public void invalidateAllKeys() {
        backgrounds.clear();
        icons.clear();
        invalidate();
    }

    public void setInSwipe(boolean inSwipe) {
        this.inSwipe = inSwipe;
    }

    public boolean isInSwipe() {
        return inSwipe;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Key pixels depend on the view size, so the engine layout is sent again. Before the first
        // size, getWidth is 0 and sendKeyboardLayout returns early.
        sendKeyboardLayout();
    }

    /**
     * Key x and width are fractions of the view width, and rows share the height equally. Example:
     * width 1000, height 400 and 4 rows give rowHeight 100, so a key at x 0.1, width 0.1, row 2
     * maps to left 100, top 200, right 200, bottom 300. Integer division leaves any spare pixels
     * unused at the bottom.
     */
    private void keyRect(KeyDescriptor key, Rect out) {
        int rowHeight = getHeight() / keyboard.getRows().size();
        out.set((int) (key.x * getWidth()), key.row * rowHeight,
                (int) ((key.x + key.width) * getWidth()), (key.row + 1) * rowHeight);
    }

    /**
     * The text keyboard's letter and symbol keys, in this view's pixels, go to the input engine
     * when it is in use.
     */
    private void sendKeyboardLayout() {
        // Skipped for keyboards without letter keys, before the first layout, and when the engine
        // preference is anything but 0.
        if (keyboard == null || !keyboard.hasAlphaKeys() || getWidth() == 0
                || SharedPreferenceManager.INSTANCE.getNeedEngine() != 0) {
            return;
        }
        List<List<Key>> layout = new ArrayList<>();
        float keyWidth = 0;
        for (List<KeyDescriptor> keys : keyboard.getRows()) {
            List<Key> row = new ArrayList<>();
            for (KeyDescriptor key : keys) {
                // Only single-character codes other than space are sent, lower-cased, so
                // multi-character codes such as leftShift stay out of the engine's layout.
                if (key.code.length() == 1 && !key.code.equals(" ")) {
                    keyRect(key, rect);
                    row.add(new Key(key.code.toLowerCase(), rect.left, rect.top, rect.width(), rect.height()));
                    // keyWidth is the width of the first key sent, used as the typical key width.
                    keyWidth = keyWidth == 0 ? rect.width() : keyWidth;
                }
            }
            // Rows with no sendable key are dropped, so the engine's row indexes can differ from
            // the keyboard's.
            if (!row.isEmpty()) {
                layout.add(row);
            }
        }
        ((MainActivity) getContext()).getKeyboardEngine().setKeyboardLayout(layout, getWidth(), getHeight(), keyWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Also keeps keyRect from dividing by a zero row count.
        if (keyboard == null || controller == null || keyboard.getRows().isEmpty()) {
            return;
        }
        KeyboardStyle style = controller.getKeyboardStyle();
        paint.setTextSize(style.textSize);
        paint.setColor(style.textColor);
        paint.setTypeface(style.typeface);
        // Labels are upper-cased only when the controller reports capitals and this keyboard is
        // shiftable.
        boolean upper = controller.isCapitalized() && keyboard.isShiftable();
        for (List<KeyDescriptor> keys : keyboard.getRows()) {
            for (KeyDescriptor key : keys) {
                keyRect(key, rect);
                int[] state = key == pressedKey ? PRESSED : NORMAL;
                // Drawables are fetched once per key and kept until invalidateAllKeys. The check
                // uses containsKey, so a null result is cached as well and not requested again.
                if (!backgrounds.containsKey(key)) {
                    backgrounds.put(key, controller.getKeyBackground(key));
                    icons.put(key, controller.getKeyIcon(key));
                }
                Drawable background = backgrounds.get(key);
                if (background != null) {
                    background.setState(state);
                    background.setBounds(rect);
                    background.draw(canvas);
                }
                Drawable icon = icons.get(key);
                if (icon != null) {
                    // Scaled down to fit the key, keeping its proportions, and centred.
                    int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : rect.height() / 2;
                    int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : rect.height() / 2;
                    // Scale never exceeds 1, so small icons keep their size. Example: a 200 x 100
                    // icon on a 100 x 80 key gets scale min(1, 0.5, 0.8) = 0.5 and is drawn 100 x
                    // 50. An icon with no intrinsic size is treated as a square of half the key
                    // height.
                    float scale = Math.min(1f, Math.min(rect.width() / (float) w, rect.height() / (float) h));
                    w = (int) (w * scale);
                    h = (int) (h * scale);
                    icon.setState(state);
                    icon.setBounds(rect.centerX() - w / 2, rect.centerY() - h / 2, rect.centerX() + w / 2, rect.centerY() + h / 2);
                    icon.draw(canvas);
                } else if (key.label != null) {
                    String label = upper ? key.label.toUpperCase() : key.label;
                    // Subtracting the midpoint of ascent and descent centres the glyphs
                    // vertically; the style offsets then shift the text.
                    float y = rect.centerY() - (paint.ascent() + paint.descent()) / 2;
                    canvas.drawText(label, rect.centerX() + style.xOffset, y + style.yOffset, paint);
                }
            }
        }
    }

    /**
     * Returns the first key, in row order, whose rectangle holds the point, or null for points
     * between or outside keys.
     */
    private KeyDescriptor keyAt(float x, float y) {
        if (keyboard == null || keyboard.getRows().isEmpty()) {
            return null;
        }
        for (List<KeyDescriptor> keys : keyboard.getRows()) {
            for (KeyDescriptor key : keys) {
                keyRect(key, rect);
                if (rect.contains((int) x, (int) y)) {
                    return key;
                }
            }
        }
        return null;
    }

    private boolean swipeAllowed() {
        return keyboard != null && keyboard.hasAlphaKeys() && SharedPreferenceManager.INSTANCE.isSwipeEnable();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // May be null when the touch starts outside every key; then neither a tap nor a
                // swipe can follow.
                pressedKey = keyAt(x, y);
                longPressed = false;
                setInSwipe(false);
                swipePoints.clear();
                swipePoints.add(new Point(x, y));
                if (pressedKey != null && pressedKey.code.equals("leftShift")) {
                    // Holding shift past the system long-press timeout locks capitals instead of
                    // toggling on release.
                    postDelayed(shiftLongPress, ViewConfiguration.getLongPressTimeout());
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                swipePoints.add(new Point(x, y));
                // a swipe leaves the key it started on, further than a tap's jitter
                if (!inSwipe && pressedKey != null && keyAt(x, y) != pressedKey && swipeAllowed()
                        && Math.hypot(x - swipePoints.get(0).getX(), y - swipePoints.get(0).getY())
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // Entering a swipe cancels the pending shift lock and the pressed highlight,
                    // so the starting key is not typed on release.
                    removeCallbacks(shiftLongPress);
                    setInSwipe(true);
                    pressedKey = null;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(shiftLongPress);
                if (inSwipe) {
                    // The lift point closes the path. A copy is passed on because swipePoints is
                    // cleared at the next ACTION_DOWN.
                    swipePoints.add(new Point(x, y));
                    setInSwipe(false);
                    ((MainActivity) getContext()).updateCandidates(new ArrayList<>(swipePoints));
                } else if (pressedKey != null && !longPressed) {
                    KeyDescriptor key = pressedKey;
                    pressedKey = null;
                    // Shift toggles. A key with text sends that whole text, and any other key
                    // sends its code and label with the lift point.
                    if (key.code.equals("leftShift")) {
                        listener.onShiftToggle();
                    } else if (key.text != null) {
                        listener.onText(key.text);
                    } else {
                        listener.onKey(key.code, key.label, new Point(x, y));
                    }
                }
                pressedKey = null;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Nothing is sent. Swipe points stay until the next ACTION_DOWN clears them.
                removeCallbacks(shiftLongPress);
                pressedKey = null;
                setInSwipe(false);
                invalidate();
                break;
        }
        // Consuming every event keeps the following moves and the lift coming to this view.
        return true;
    }
}
