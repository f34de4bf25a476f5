/*
 * Stacks the keyboard view, an optional OpenGL swipe-effect view, and a transparent view in one
 * frame. All three are sized to the screen width and Constant.keyboardHeight. The transparent view
 * is added last, so it lies on top, receives every touch, and passes each event on to the keyboard
 * and, while a swipe is under way, to the GL view. The keyboard view's isInSwipe flag chooses the
 * route, and the handler clears that flag when a second finger goes down or lifts or when the
 * gesture is cancelled. initGlView must run before initViews, because initViews adds swipeView.
 */
package com.prilanor.fancykey.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.Constant;
import com.prilanor.fancykey.FkLog;
import com.prilanor.fancykey.controller.SharedPreferenceManager;
import com.prilanor.fancykey.particle.GLViewCreator;
import com.prilanor.fancykey.particle.GestureHandler;

public class MultiView extends FrameLayout {

    private View swipeView;
    private View keyboardView;
    private GestureHandler swipeListener;
    private Context context;

    public MultiView(Context context) {
        super(context);
        initGlView(context);
        initViews(context);
    }

    public MultiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGlView(context);
        initViews(context);
    }

    public MultiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGlView(context);
        initViews(context);
    }

    /**
     * The GL surface uses 8 bits per color channel and alpha, a 16-bit depth buffer and no
     * stencil.
     */
    private void initGlView(Context context) {
        //init swipe view
        AndroidApplicationConfiguration androidGdxConfig = new AndroidApplicationConfiguration();

        androidGdxConfig.r = 8;
        androidGdxConfig.g = 8;
        androidGdxConfig.b = 8;
        androidGdxConfig.a = 8;
        androidGdxConfig.depth = 16;
        androidGdxConfig.stencil = 0;
        try{
            GLViewCreator viewCreator = new GLViewCreator(context);
            swipeListener = new GestureHandler(getContext());
            swipeView = viewCreator.createView(swipeListener, androidGdxConfig);
            if (swipeView instanceof SurfaceView) {
                SurfaceView glView = (SurfaceView) swipeView;
                // A translucent format that sits above other surfaces lets the effect show over
                // the keyboard drawn beneath it.
                glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                glView.setZOrderOnTop(true);
            }
    
        }catch (UnsatisfiedLinkError | RuntimeException e){
            // When the view cannot be built, swiping is switched off in preferences and swipeView
            // stays null. Every later use of swipeView checks for that.
            SharedPreferenceManager.INSTANCE.setSwipeEnable(false);
        }


    }

    private void initViews(final Context context) {
        this.context = context;
        // The context must be a MainActivity, because the keyboard view is taken from its
        // controller.
        keyboardView = ((MainActivity)context).getLrKeyboardController().getKeyboardView();

        //both swipe view and keyboard view may have been added to main view(FrameLayer), but some cases!
        if(swipeView != null && swipeView.getParent() != null){
            if (swipeView.getParent() instanceof MultiView) {
                ((MultiView) swipeView.getParent()).removeAllViews();
            }
        }

        if(keyboardView.getParent() != null){
            if (keyboardView.getParent() instanceof MultiView) {
                ((MultiView) keyboardView.getParent()).removeAllViews();
            }
        }

        // This also detaches the keyboard from a parent of any other ViewGroup type.
        if(keyboardView.getParent() != null){
            ((ViewGroup)keyboardView.getParent()).removeAllViews();
        }

        float w = getResources().getDisplayMetrics().widthPixels;
        float h = Constant.keyboardHeight;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) w, (int) h);

        addView(keyboardView, layoutParams);

        // the swipe view is missing when the GL view could not be created
        if (swipeView != null) {
            addView(swipeView, layoutParams);
        }
        
        // Added last, so it covers the other two and is the view that gets touches.
        View fakeView = new View(context);
        fakeView.setBackgroundResource(R.color.transparent);
        addView(fakeView, layoutParams);

        fakeView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    // The first finger goes to both views, GL first.
                    case MotionEvent.ACTION_DOWN:
                        FkLog.log("(GL)  (down) "+event.getX() +","+event.getY());
                        if(swipeView!= null){
                            swipeView.dispatchTouchEvent(event);
                        }
                        FkLog.log("(KEYBOARD)  (down) "+event.getX() +","+event.getY());
                        keyboardView.dispatchTouchEvent(event);
                        break;
                    // Extra fingers go only to the keyboard, and they end any swipe.
                    case MotionEvent.ACTION_POINTER_DOWN:

                        FkLog.log("(KEYBOARD)  (point down) "+event.getX() +","+event.getY());
                        keyboardView.dispatchTouchEvent(event);
                        ((LRKeyboardView) keyboardView).setInSwipe(false);
                        break;
                    case MotionEvent.ACTION_MOVE:

                            FkLog.log("(KEYBOARD)  (move) "+event.getX() +","+event.getY());
                            // The keyboard decides whether a swipe is under way, and the GL view
                            // receives moves only while it is.
                            keyboardView.dispatchTouchEvent(event);
                            if (((LRKeyboardView) keyboardView).isInSwipe()) {
                                if(swipeView!= null){
                                    swipeView.dispatchTouchEvent(event);
                                }
                            }
                        break;
                    case MotionEvent.ACTION_UP:

                            // Both branches send the release to the GL view and then to the
                            // keyboard. Only a release outside a swipe also calls the gesture
                            // handler's onTouchUp.
                            if (((LRKeyboardView) keyboardView).isInSwipe()) {
                                FkLog.log("(GL)  (up) "+event.getX() +","+event.getY());
                                if(swipeView!= null){
                                    swipeView.dispatchTouchEvent(event);
                                }
                                keyboardView.dispatchTouchEvent(event);
                            } else {
                                FkLog.log("(GL)  (up) "+event.getX() +","+event.getY());
                                if(swipeView!= null){
                                    swipeView.dispatchTouchEvent(event);
                                }
                                FkLog.log("(KEYBOARD)  (up) "+event.getX() +","+event.getY());
                                keyboardView.dispatchTouchEvent(event);
                                if(swipeListener != null) swipeListener.onTouchUp();
                            }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:

                        FkLog.log("(KEYBOARD)  (point up) "+event.getX() +","+event.getY());
                        keyboardView.dispatchTouchEvent(event);
                        ((LRKeyboardView) keyboardView).setInSwipe(false);
                        break;
                    // A cancel goes to both views and ends the swipe.
                    case MotionEvent.ACTION_CANCEL:

                        FkLog.log("(KEYBOARD)  (point cancel) "+event.getX() +","+event.getY());
                        keyboardView.dispatchTouchEvent(event);
                        if(swipeView!= null){
                            swipeView.dispatchTouchEvent(event);
                        }
                        ((LRKeyboardView) keyboardView).setInSwipe(false);
                        break;

                }

                // Every event is consumed here, so the views below get touches only through these
                // forwarded calls.
                return true;
            }
        });
    }
}
