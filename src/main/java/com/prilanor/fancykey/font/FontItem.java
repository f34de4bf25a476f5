package com.prilanor.fancykey.font;

import com.prilanor.fancykey.controller.FontHelper;

/**
 * One row of the font panel: a FontHelper font code (-2 is the tip item) and its shown name.
 */
public class FontItem {

    private final Integer code;

    public FontItem(int code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    public String getName() {
        return FontHelper.INSTANCE.getName(code);
    }
}
