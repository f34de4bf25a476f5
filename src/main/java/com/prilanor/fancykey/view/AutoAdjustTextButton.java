/*
 * A button whose label is fixed when it is built: every constructor calls updateText, which sets
 * the search label resource when Constant.enterType is 2 and the return label otherwise, so a
 * later change to that value does not relabel a button that already exists.
 */
package com.prilanor.fancykey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.Constant;

public class AutoAdjustTextButton extends Button {
    public AutoAdjustTextButton(Context context) {
        super(context);
        updateText();
    }

    public AutoAdjustTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateText();
    }

    public AutoAdjustTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateText();
    }

    private void updateText(){
        setText(Constant.enterType == 2? R.string.enter_type_search_text:R.string.enter_type_return_text);
    }
}
