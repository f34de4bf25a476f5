/*
 * A button that paints a delete icon centered on top of its normal drawing. The icon's size comes
 * from the function_icon_size dimension, and the icon follows the button's pressed and focused
 * state.
 */
package com.prilanor.fancykey.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.Button;

import com.fancykey.theme.minecube.R;

public class LongPressDeleteButton extends Button {

    private Drawable deleteIcon;
    private int iconSize;

    public LongPressDeleteButton(Context context) {
        super(context);
    }

    public LongPressDeleteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongPressDeleteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }



    /**
     * Must be called before the first draw, because onDraw uses the icon without checking whether
     * it is set.
     */
    public void setDeleteIcon(Drawable deleteIcon) {
        this.deleteIcon = deleteIcon;
        this.iconSize = (int) getContext().getResources().getDimension(R.dimen.function_icon_size);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Copying the button's drawable state lets a state-list icon change together with the
        // button.
        deleteIcon.setState(getDrawableState());
        // Centering example: on a 200 by 120 button with a 48 px icon, the offsets are 76 and 36.
        int offsetX = (getWidth() - iconSize)/2;
        int offsetY = (getHeight() - iconSize)/2;
        deleteIcon.setBounds(offsetX,offsetY,offsetX + iconSize,offsetY + iconSize);
        deleteIcon.draw(canvas);
    }


}
