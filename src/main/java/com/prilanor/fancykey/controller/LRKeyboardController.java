/*
 * Builds keyboards from XML layouts, owns the LRKeyboardView and tracks capitalization as a
 * CapitalType. The constructor runs initKeyboards, which applies the style, builds the symbol and
 * phone keyboards and picks the text keyboard from the current language's layout preference. The
 * view is created lazily by setKeyboard or createAndShowKeyboard, and this controller registers as
 * the view's action listener and controller interface. Mode keys switch keyboards here; other keys
 * go to MainActivity.onKeyInput. A shift change either reloads the upper- or lower-case variant of
 * a layout through loadLayout, or posts a redraw of all keys to the main-thread handler.
 */
package com.prilanor.fancykey.controller;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.Constant;
import com.prilanor.fancykey.FkLog;
import com.prilanor.fancykey.keyboard.KeyboardStyler;
import com.prilanor.fancykey.keyboard.Keyboard;
import com.prilanor.fancykey.keyboard.KeyboardActionListener;
import com.prilanor.fancykey.keyboard.KeyboardStyle;
import com.prilanor.fancykey.keyboard.KeyDescriptor;
import com.prilanor.fancykey.model.Point;
import com.prilanor.fancykey.utils.DensityUtils;
import com.prilanor.fancykey.view.LRKeyboardView;
import com.prilanor.fancykey.view.MainActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理键盘布局、键盘视图以及大小写状态
 */
public class LRKeyboardController implements KeyboardActionListener, LRKeyboardView.KeyboardControllerInterface{
    /** 键盘视图     */
    private LRKeyboardView keyboardView;
    /** The default layout for qwerty keyboard */
    private Keyboard qwertyKeyboard;
    /** The current layout for text keyboard */
    private Keyboard textKeyboard;
    /** The layout for symbols_num keyboard */
    private Keyboard symbolsNumKeyboard;
    /** The layout for symbols_others keyboard */
    private Keyboard symbolsOthersKeyboard;
    /** The layout for phone keyboard */
    private Keyboard phoneKeyboard;
    /**
     * 负责传递KeyboardActionListener的事件给目标Listener
     */
    private KeyboardActionListener actionListener;
    /** Keyboard layout cache */
    private ConcurrentHashMap<String, Keyboard> layoutCache;
    /** Keyboard style      */
    private KeyboardStyle keyboardStyle;
    /** CapitalType         */
    private CapitalType capitalType = CapitalType.CAPITAL_NONE;
    /** Handler that invalidates all keys on the main thread */
    InvalidateHandler handler = new InvalidateHandler(this);
    /** 持有MainActivity的引用 */
    private MainActivity activity;

    /**
     * 构造方法，传入MainActivity的引用，初始化键盘布局
     * @param activity MainActivity
     */
    public LRKeyboardController(MainActivity activity){
        this.activity = activity;
        layoutCache = new ConcurrentHashMap<>();

        initKeyboards();
    }

    /**
     * 初始化键盘layout：
     * 初始化textKeyboard,symbolsNumKeyboard,symbolsOthersKeyboard,phoneKeyboard
     */
    public void initKeyboards() {
        // The style is applied before any Keyboard is built here, and it is reapplied on every
        // call, so theme values read now take effect.
        ensureKeyboardStyle();
        if (layoutCache != null) {
            layoutCache.clear();
        }
        symbolsNumKeyboard = new Keyboard(activity, R.xml.keyboard_symbols_num);
        symbolsOthersKeyboard = new Keyboard(activity, R.xml.keyboard_symbols_others);
        phoneKeyboard = new Keyboard(activity, R.xml.keyboard_phone);
        // Runs last, after capitalType is already in place, because the chosen text layout depends
        // on it.
        updateTextKeyboard();
    }

    /**
     * 获取键盘视图
     * @return 返回键盘视图, if it is not initialized return null;
     */
    public LRKeyboardView getKeyboardView(){
        return keyboardView;
    }

    /**
     * 获取有效的键盘视图
     * @return  有效的键盘视图
     */
    public LRKeyboardView getActiveKeyboardView() {
        return keyboardView;
    }

    /** 获取textKeyboard */
    public Keyboard getTextKeyboard(){
        return textKeyboard;
    }
    /** 获取symbolsNumKeyboard */
    public Keyboard getSymbolsNumKeyboard(){
        return symbolsNumKeyboard;
    }
    /** 获取symbolsOthersKeyboard */
    public Keyboard getSymbolsOthersKeyboard(){
        return symbolsOthersKeyboard;
    }

    /**
     * Strips parentheses, then picks the case variant only for layouts with shift layouts. For
     * example, "(Abc)" under CAPITAL_ONCE gives "keyboard_abc_upper", and "Abc_Upper" under
     * CAPITAL_NONE gives "keyboard_abc". For layouts without shift variants, case is ignored and
     * "Abc" gives "keyboard_abc".
     */
    private String resolveLayoutName(final String name) {
        String layoutName = name.replace("(", "").replace(")","");

        if (Keyboard.hasShiftLayouts(layoutName)) {

            if (isCapitalized() || isCapsLocked()) {
                if (!layoutName.endsWith("_Upper")) {
                    FkLog.info("LRKeyboardController : current text keyboard is shift not same keyboard, and it needs to be upper. layoutName = " + layoutName);
                    return "keyboard_" + (layoutName + "_Upper").toLowerCase();
                }
            } else {
                if (capitalType == CapitalType.CAPITAL_NONE && layoutName.endsWith("_Upper")) {
                    layoutName = layoutName.substring(0, layoutName.indexOf("_Upper"));
                    FkLog.info("LRKeyboardController : current text keyboard is shift not same keyboard, and it needs to be lower. layoutName = " + layoutName);
                    return "keyboard_" + layoutName.toLowerCase();
                }
            }
        }

        return "keyboard_" + layoutName.toLowerCase();
    }

    /**
     * 线程安全地加载layout
     * @param name layout名称
     * @return 返回KeyboardLayout
     */
    public synchronized Keyboard loadLayout(final String name) {
        Keyboard next = null;
        if (!TextUtils.isEmpty(name)) {
            final String layoutName = resolveLayoutName(name);
            if (layoutCache == null || !layoutCache.contains(layoutName)) {
                // The reflection scan over R.xml confirms that a layout resource with this exact
                // name exists before getIdentifier is used. An unknown name leaves next null, and
                // updateTextKeyboard then falls back to qwerty.
                Field[] flds = R.xml.class.getDeclaredFields();
                for (Field f : flds) {
                    f.setAccessible(true);
                    if (f.getName().equals(layoutName)) {
                        next = new Keyboard(activity
                                , activity.getResources().getIdentifier(layoutName, "xml", activity.getPackageName()));
                        FkLog.info("LRKeyboardController : right layout name is : " + layoutName + ", next Layout is :" + next.getLayoutName());
                        layoutCache.put(layoutName, next);
                        return layoutCache.get(layoutName);
                    }
                }
            } else {
                next = layoutCache.get(layoutName);
            }
        }
        return next;
    }

    /**
     * 获取qwertyKeyboard：
     * 初始化qwertyKeyboard和获取qwertyKeyboard统一在此方法操作
     * @return 返回qwertyKeyboard
     */
    public synchronized Keyboard getQwertyKeyboard() {
        // Built only on first request; it serves as the fallback when the preferred layout cannot
        // be loaded.
        if (qwertyKeyboard == null) {
            qwertyKeyboard = new Keyboard(activity, R.xml.keyboard_qwerty);
        }
        return qwertyKeyboard;
    }

    /**
     * 创建键盘视图，
     * 把this设为键盘视图的动作监听器和KeyboardControllerInterface
     */
    private void createKeyboardView() {
        // Inflated without a parent; the caller attaches it.
        keyboardView = (LRKeyboardView) LayoutInflater.from(activity).inflate(R.layout.keyboard_view, null);
        keyboardView.setOnKeyboardActionListener(this);
        keyboardView.setKeyboardControllerInterface(this);
    }

    /** 创建和显示键盘视图 */
    public void createAndShowKeyboard() {
        // Always builds a new view, replacing any existing one, whereas setKeyboard reuses the
        // current view.
        createKeyboardView();
        keyboardView.setKeyboard(textKeyboard);
    }

    public void showTextKeyboard(){
        setKeyboard(textKeyboard);
    }

    /**
     * 展示键盘layout
     * @param keyboard 需要展示的layout
     */
    public void setKeyboard(final Keyboard keyboard) {
        if (keyboardView == null) {
            createKeyboardView();
        }
        keyboardView.setKeyboard(keyboard);
    }

    /**
     * 更新文本键盘：
     * 重置符号键盘，并按当前语言重新加载文本键盘layout
     */
    public void updateTextKeyboard(){
        // The symbol keyboards are reset so that switching back to them after a layout change
        // starts from their initial state.
        if (symbolsNumKeyboard != null) {
            symbolsNumKeyboard.reset();
        }
        if (symbolsOthersKeyboard != null) {
            symbolsOthersKeyboard.reset();
        }
        // The layout preference stored for the current language is passed through
        // resolveLayoutName, so the current capitalType decides between the upper and lower
        // variant.
        textKeyboard = loadLayout(SharedPreferenceManager.INSTANCE.getLayout(SharedPreferenceManager.INSTANCE.getLanguage()));
        if (textKeyboard == null) {
            FkLog.error("LRKeyboardController : updateTextKeyboard can not get the right layout.");
            textKeyboard = getQwertyKeyboard();
        }
    }

    public void releaseKeyboardView(){
        // After release, the next setKeyboard inflates a fresh view, and pending redraw messages
        // find no view and do nothing.
        keyboardView = null;
    }

    /**
     * 设置键盘布局的capitalType，并刷新按键
     * @param type CapitalType
     */
    public void setCapitalType(CapitalType type){
        if (capitalType != type) {
            // Stored before anything else, so that applyCapitalLayout's reload through loadLayout
            // already sees the new type. With no view, the type is kept but nothing is redrawn.
            capitalType = type;
            Keyboard keyboard = null;
            try {
                if (keyboardView != null) {
                    keyboard = keyboardView.getKeyboard();
                } else {
                    return;
                }
            }catch (Exception ex){
                FkLog.error(ex.getLocalizedMessage());
            }

            if (keyboard != null) {
                switch (type) {
                    case CAPITAL_NONE:
                        keyboard.setShifted(false);
                        keyboard.setCapsLocked(false);
                        if (applyCapitalLayout(keyboard, false, false)) {
                            return;
                        }
                        break;
                    case CAPITAL_ONCE:
                        keyboard.setShifted(true);
                        keyboard.setCapsLocked(false);
                        if (applyCapitalLayout(keyboard, true, false)) {
                            return;
                        }
                        break;
                    case CAPITAL_ALWAYS:
                        keyboard.setShifted(true);
                        keyboard.setCapsLocked(true);
                        if (applyCapitalLayout(keyboard, true, true)) {
                            return;
                        }
                        break;
                }
            }
            // Removing any pending redraw first makes rapid changes produce one redraw. This path
            // is also reached when reading the keyboard threw and keyboard stayed null.
            handler.removeMessages(InvalidateHandler.UPDATE_ALL_KEYS);
            Message message = handler.obtainMessage(InvalidateHandler.UPDATE_ALL_KEYS);
            handler.sendMessage(message);
        }
    }

    /**
     * 在textKeyboard状态下，根据当前的capitalType，切换Keyboard布局以及状态，
     * 由onShiftToggle调用
     */
    public void toggleCapitalType(){
        if (keyboardView != null) {
            Keyboard keyboard = keyboardView.getKeyboard();
            // Shift only acts on the text keyboard. From either CAPITAL_ONCE or CAPITAL_ALWAYS it
            // goes back to CAPITAL_NONE, so one tap clears caps lock.
            if (textKeyboard == keyboard) {
                if (capitalType == CapitalType.CAPITAL_NONE) {
                    setCapitalType(CapitalType.CAPITAL_ONCE);
                } else {
                    setCapitalType(CapitalType.CAPITAL_NONE);
                }
            }
        }
    }

    /**
     * 确保style存在，并应用当前主题的样式
     */
    public void ensureKeyboardStyle() {
        if (keyboardStyle == null) {
            keyboardStyle = new KeyboardStyle();
        }
        applyKeyboardStyle(keyboardStyle);
    }

    /**
     * 将文本事件传递给actionListener
     * @param text 文本
     */
    @Override
    public void onText(String text){
        if (actionListener != null) {
            actionListener.onText(text);
        }
    }

    /**
     * 处理按键，包括和其它键盘的切换
     * @param code 和按键绑定的keycode
     * @param label 要展示内容
     * @param endPoint 按键按下的坐标
     */
    @Override
    public void onKey(String code, String label, Point endPoint) {
        // code must not be null. The mode codes switch keyboards without reaching the activity.
        if (code.equals("oneTwoThree")) {
            setKeyboard(getSymbolsNumKeyboard());
        } else if (code.equals("oneTwoThree1")) {
            setKeyboard(getSymbolsOthersKeyboard());
        } else if (code.equals("abc")) {
            showTextKeyboard();
        } else if (activity != null && getActiveKeyboardView().getKeyboard() != null) {
            // Keyboards that do not output labels send only the code, with a null label.
            if (!getActiveKeyboardView().getKeyboard().outputsLabel()) {
                activity.onKeyInput(code, null, endPoint);
            } else {
                activity.onKeyInput(code, label, endPoint);
            }
        }
    }

    /** 锁定大写 */
    @Override
    public void lockCapital() {
        setCapitalType(CapitalType.CAPITAL_ALWAYS);
    }

    /**
     * shift 按键的点击监听器onShiftToggle(),设置大小写
     */
    @Override
    public void onShiftToggle() {
        toggleCapitalType();
    }

    /**
     * Returns true when the keyboard switches layout on shift and the shown layout is of the other
     * case, so it was reloaded and the caller skips the flag-based redraw. The reload goes through
     * loadLayout, where capitalType, already updated by the caller, picks the case variant.
     */
    private boolean applyCapitalLayout(Keyboard keyboard, boolean capitalized, boolean force) {
        if (keyboard == null) {
            return false;
        }
        String layout = keyboard.getLayoutName();
        if (keyboard.switchesLayoutOnShift() && !TextUtils.isEmpty(layout) && activity != null) {
            // For example, capitalized true with a shown layout named "Abc" mismatches, so the
            // name is saved as the language's layout. It is then resolved to "keyboard_abc_upper"
            // and shown as the new textKeyboard.
            if (capitalized != layout.endsWith("_Upper")) {
                SharedPreferenceManager.INSTANCE.setLayout(SharedPreferenceManager.INSTANCE.getLanguage(), layout);
                updateTextKeyboard();
                showTextKeyboard();
                return true;
            }
        }
        return false;
    }

    /**
     * 向键盘视图提供动态绑定按键背景
     * @param keyDescriptor 按键对象
     * @return 动态设置的按键背景图片
     */
    @Override
    public Drawable getKeyBackground(KeyDescriptor keyDescriptor) {
        // The space key gets a nine-patch state list so its background can stretch across the wide
        // key; the first argument is the pressed image.
        if (keyDescriptor.code.equals(" ")) {
            return DrawableManager.INSTANCE.createStateListNinePatchDrawable(keyDescriptor.getPressedBackground(), keyDescriptor.getNormalBackground());
        }
        return DrawableManager.INSTANCE.createStateListDrawable(keyDescriptor.getPressedBackground(), keyDescriptor.getNormalBackground());
    }

    /**
     * 向键盘视图提供动态绑定图标
     * @param keyDescriptor 按键对象
     * @return 动态设置的图标
     */
    @Override
    public Drawable getKeyIcon(KeyDescriptor keyDescriptor) {
        StateListDrawable drawable = null;
        // When only capitalized, the pressed-look image is passed as the normal state, so the
        // shift key stays highlighted while shifted.
        if (keyDescriptor.code.equals("leftShift")) {
            if (isCapsLocked()) {
                drawable = DrawableManager.INSTANCE.createStateListDrawable("kb_btnimage_capslock", "kb_btnimage_capslocktap");
            } else if (isCapitalized()) {
                drawable = DrawableManager.INSTANCE.createStateListDrawable("kb_btnimage_capslock", "kb_btnimage_capslock_pressed");
            } else {
                drawable = DrawableManager.INSTANCE.createStateListDrawable("kb_btnimage_capslock_pressed", "kb_btnimage_capslock");
            }
        } else if (keyDescriptor.code.equals("delete")) {
            drawable = DrawableManager.INSTANCE.createStateListDrawable("kb_btnimage_delete_pressed", "kb_btnimage_delete");
        } else if (keyDescriptor.code.equals("return")) {
            // Only returnKeyType 1 shows the enter icon; any other value shows the search icon.
            // Codes not listed here get a null icon.
            if (Constant.returnKeyType == 1) {
                drawable = DrawableManager.INSTANCE.createStateListDrawable("kb_btnimage_enter_pressed", "kb_btnimage_enter");
            } else {
                drawable = DrawableManager.INSTANCE.createStateListDrawable("kb_btnimage_search_pressed", "kb_btnimage_search");
            }
        } else if (keyDescriptor.code.equals(" ")) {
            drawable = DrawableManager.INSTANCE.createStateListDrawable("kb_btnimage_space_pressed", "kb_btnimage_space");
        }
        return drawable;
    }

    /**
     * 向键盘视图提供动态设置文本大小写
     * @return 当前keyboard layout是否大写
     */
    @Override
    public boolean isCapitalized() {
        // True for both CAPITAL_ONCE and CAPITAL_ALWAYS; isCapsLocked is true only for
        // CAPITAL_ALWAYS.
        return capitalType != CapitalType.CAPITAL_NONE;
    }

    public boolean isCapsLocked(){
        return capitalType == CapitalType.CAPITAL_ALWAYS;
    }

    /**
     * 获取键盘样式，不存在时创建并应用
     * @return KeyboardStyle
     */
    @Override
    public KeyboardStyle getKeyboardStyle() {
        // Applied only on creation here; ensureKeyboardStyle reapplies an existing style.
        if (keyboardStyle == null){
            keyboardStyle = new KeyboardStyle();
            applyKeyboardStyle(keyboardStyle);
        }
        return keyboardStyle;
    }

    private void applyKeyboardStyle(final KeyboardStyle style) {
        KeyboardStyler.applyTextSize(activity, getPreviewTextSize(), style);
        KeyboardStyler.applyTextColor(ThemeManager.INSTANCE.getColor("Text_Color_Key"), style);

        String fontUrl = ThemePaths.getFontFilePath();

        // Theme offsets are in dp and are converted to pixels before they reach the styler.
        int xOffset = DensityUtils.dpToPx(ThemeManager.INSTANCE.getInt("font_offset_x"));
        int yOffset = DensityUtils.dpToPx(ThemeManager.INSTANCE.getInt("font_offset_y"));
        KeyboardStyler.applyFont(ThemeManager.INSTANCE.getInt("font_type"),
                ThemeManager.INSTANCE.getInt("font_style"),
                ThemeManager.INSTANCE.getString("font_family"),
                fontUrl, xOffset, yOffset, style);
    }

    public int getPreviewTextSize() {
        int previewTextSize = DensityUtils.spToPx(ThemeManager.INSTANCE.getInt("text_size"));
        int defaultPreviewTextSize = activity.getResources().getDimensionPixelSize(R.dimen.preview_text_size);
        // A theme text_size of 0 or less converts to 0 px or less, so the dimension resource is
        // used instead.
        return previewTextSize > 0 ? previewTextSize : defaultPreviewTextSize;
    }

    /**
     * Holds the controller through a WeakReference, so a queued message does not keep the
     * controller reachable.
     */
    static class InvalidateHandler extends Handler {
        private static final int UPDATE_ALL_KEYS = 0;

        private final WeakReference<LRKeyboardController> controllerRef;

        InvalidateHandler(final LRKeyboardController controller) {
            super(Looper.getMainLooper());
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(final Message message) {
            final LRKeyboardController controller = controllerRef.get();
            // The view may have been released after the message was posted.
            if (controller == null || controller.getKeyboardView() == null) {
                return;
            }

            switch (message.what) {
                case UPDATE_ALL_KEYS:
                    FkLog.debug("Keyboard View: invalidateAllKeys - KeyboardControllerHandler");
                    controller.getKeyboardView().invalidateAllKeys();
                    break;
            }
        }
    }

    /**
     * Declared from least to most persistent: no capitals, the next letter only, then caps lock.
     */
    public enum CapitalType{
        CAPITAL_NONE,
        CAPITAL_ONCE,
        CAPITAL_ALWAYS
    }
}
