/*
 * An image button that sits in a window of its own and can be dragged around the screen. The
 * window's layout params come from the application object. Each move past the touch slop rewrites
 * their x and y and pushes them to WindowManager.updateViewLayout. A release that ends a drag is
 * consumed, so only a press that stays still reaches the normal ImageButton click handling.
 */
package com.prilanor.fancykey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.prilanor.fancykey.FancyApplication;

public class DragFloatingButton extends ImageButton {

    private int normalBackground;
    private int pressedBackground;

    private float rawX;
    private float rawY;

    private float downX;
    private float downY;

    private float downRawX;
    private float downRawY;

    /**
     * This is the params object held by the application, and the button changes its x and y in
     * place as it moves.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    public DragFloatingButton(Context context) {
        this(context, null);
    }

    public DragFloatingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        windowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        FancyApplication fancyApplication = (FancyApplication) context.getApplicationContext();
        layoutParams = fancyApplication.getWindowLayoutParams();
    }

    /**
     * These hold the resource ids applied on press and on release, so they should be set before
     * the first touch.
     */
    public void setNormalBackgroud(int background) {
        this.normalBackground = background;
    }

    public void setPressedDrawable(int pressedDrawable) {
        this.pressedBackground = pressedDrawable;
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are stored for every event. updateWindowPosition reads them
        // during moves.
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downRawX = rawX;
                downRawY = rawY;
                setBackgroundResource(pressedBackground);
                break;
            case MotionEvent.ACTION_UP:
                setBackgroundResource(normalBackground);
                // Returning before super means a release after a drag does not count as a click.
                if (isDragging(event)) {
                    downX = 0;
                    downY = 0;
                    return true;
                }
                downX = 0;
                downY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                
                if (isDragging(event)) {
                    updateWindowPosition();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void updateWindowPosition() {
        // The window's corner is placed so that the finger keeps its grab point. For example, a
        // grab at view point (20,30) with the finger now at screen point (600,900) gives params
        // x=580 and y=870.
        layoutParams.x = (int) (rawX - downX);
        layoutParams.y = (int) (rawY - downY);
        windowManager.updateViewLayout(this,layoutParams);
    }

    /**
     * Straight-line distance from the down point, in screen coordinates because the window follows
     * the finger, compared with the platform touch slop.
     */
    private boolean isDragging(MotionEvent event) {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        int touchSlop = viewConfiguration.getScaledTouchSlop();
        float dx = Math.abs(downRawX - event.getRawX());
        float dy = Math.abs(downRawY - event.getRawY());
        // The distance is measured in a straight line. A 5 px by 12 px move is 13 px away, which
        // beats a slop of 8 even though neither axis does on its own.
        if (Math.sqrt(dx * dx + dy * dy) > touchSlop) {
            return true;
        }
        return false;
    }

}
