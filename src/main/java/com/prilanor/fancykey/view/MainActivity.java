/*
 * Shows a keyboard theme and lets the user try it. On create it stores an engine flag (0 when the
 * input method is enabled, 1 otherwise), builds views and listeners, and queries remote ad
 * entries. Each resume asks for storage permission and, the first time, extracts the bundled theme
 * assets to storage on a background task. refreshContent then picks one of two layouts: a plain
 * text field with an activation section, or an in-app keyboard whose tab bar switches font,
 * typing, emoji and emoji art pages in one frame. Key presses reaching onKeyInput feed the
 * InputEngine, whose suggestions and committed text are posted to a handler that updates the
 * candidate strip and the input area.
 */
package com.prilanor.fancykey.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.facebook.appevents.AppEventsLogger;
import com.fancykey.theme.minecube.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.prilanor.fancykey.Constant;
import com.prilanor.fancykey.FancyApplication;
import com.prilanor.fancykey.FkLog;
import com.prilanor.fancykey.prediction.Candidate;
import com.prilanor.fancykey.prediction.InputEngine;
import com.prilanor.fancykey.prediction.PredictionListener;
import com.prilanor.fancykey.prediction.TextSink;
import com.prilanor.fancykey.controller.DrawableManager;
import com.prilanor.fancykey.controller.EffectsManager;
import com.prilanor.fancykey.controller.FontHelper;
import com.prilanor.fancykey.controller.LRKeyboardController;
import com.prilanor.fancykey.controller.LanguageManager;
import com.prilanor.fancykey.controller.LogEventManager;
import com.prilanor.fancykey.controller.ParseManager;
import com.prilanor.fancykey.controller.SharedPreferenceManager;
import com.prilanor.fancykey.controller.SwipeManager;
import com.prilanor.fancykey.controller.ThemeManager;
import com.prilanor.fancykey.controller.ThemePaths;
import com.prilanor.fancykey.fancytabbar.TabBar;
import com.prilanor.fancykey.fancytabbar.TabBarAdapter;
import com.prilanor.fancykey.keyboard.KeyDescriptor;
import com.prilanor.fancykey.keyboard.Keyboard;
import com.prilanor.fancykey.pager.KeyboardPagerAdapter;
import com.prilanor.fancykey.emoji.EmojiView;
import com.prilanor.fancykey.art.ArtPanel;
import com.prilanor.fancykey.font.FontPanel;
import com.prilanor.fancykey.model.AndroidSlaveBean;
import com.prilanor.fancykey.model.Point;
import com.prilanor.fancykey.utils.AppLauncher;
import com.prilanor.fancykey.utils.AssetCopier;
import com.prilanor.fancykey.utils.DensityUtils;
import com.prilanor.fancykey.utils.SocialShare;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MainActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, PredictionListener, TextSink, TabBar.OnTabSelectedListener {

    /**
     * Message codes for messageHandler. Suggestion lists and committed text share one handler and
     * are told apart by Message.what against these two values.
     */
    private static int MSG_SUGGESTIONS = 1;
    private static int MSG_TEXT = 2;
    /**
     * Created on the first share menu click and added to shareToContainer once; later clicks only
     * make the container visible again.
     */
    private ShareFragment shareFragment;
    private LinearLayout activeLayout;
    private ImageView facebookButton;
    private ImageView twitterButton;
    private ImageView instagramButton;
    private Button activeThemeButton;
    private ImageView fancyKeyShowImage;
    private TextView faqText;
    /**
     * Not part of the layout: it is built on the application context, attached to windowManager in
     * setupFloatButton and detached again in onPause.
     */
    private DragFloatingButton dragFloatingButton;
    private TextView inputAreaText;
    private CandidateView candidateView;
    private WindowManager windowManager;
    
    private AdsPagerAdapter adsAdapter;
	private Dialog tryThemeDialog;
    private Dialog permissionDialog;
    private ProgressDialog progressDialog;

    /**
     * Filled in onCreate only when the input method is enabled; otherwise getKeyboardEngine
     * creates it on first use.
     */
    private InputEngine keyboardEngine;
    private ViewPager tabViewPager;
    private LRKeyboardController lrKeyboardController;
    /**
     * Index of the page in contentFrame, using switchMode's numbering (0 font, 1 typing, 2 emoji,
     * 3 emoji art); onTabSelected does nothing when the tapped index equals it.
     */
    private int currentMode;
    private ViewGroup contentFrame;
    private ViewGroup emojiPage, emojiArtPage;
    private KeyboardPagerAdapter menuPagerAdapter;
    private ViewGroup fontPage;
    private MultiView multiView;
    private LoopViewPager adsPager;
    private TextView playText;
    private LinearLayout keyboardLayout;
    private EditText tryEditText;
    private Toolbar toolbar;
    private ImageView imeBackground;
    private FrameLayout shareToContainer;
    /**
     * Cleared the first time refreshContent shows the enable-keyboard dialog, so that dialog
     * appears at most once per activity instance however often the content is refreshed.
     */
    private boolean guideShown = true;
    /**
     * Set after the overlay settings screen has been opened once, so setupFloatButton, which runs
     * on every resume, does not reopen it when the user comes back without granting.
     */
    private boolean overlayPermissionRequested = false;
    /**
     * The same once-per-instance guard for the system storage prompt sent from
     * checkStoragePermission.
     */
    private boolean storagePermissionRequested = false;
    /**
     * True from the moment extraction is started until its continuation runs on the UI thread;
     * prepareThemeFiles returns early while it is set, so a resume or the config callback during
     * extraction cannot start a second one.
     */
    private boolean themeExtracting = false;

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; engine callbacks go through it so that every view update runs on the main thread.
     */
    WeakMessageHandler messageHandler = new WeakMessageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slave_service_view);
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The flag stored here is read later by refreshContent, updateCandidates and onKeyInput: 0
        // means the engine runs, 1 means typing is not processed. Languages, the engine and the
        // font translation are set up only in the enabled case.
        if(AppLauncher.isImeEnabled()) {
        	SharedPreferenceManager.INSTANCE.setNeedEngine(0);
            LanguageManager.init(this);
            keyboardEngine = getKeyboardEngine();
            FontHelper.INSTANCE.restoreFontTranslation();
        }else{
        	SharedPreferenceManager.INSTANCE.setNeedEngine(1);
        }
        // The candidate view gets a reference back to this activity before the other views are
        // wired.
        candidateView = (CandidateView) findViewById(R.id.candidateView);
        candidateView.setMainActivity(this);
        // Order matters: views are looked up before setupToolbar and initListeners use them, and
        // fetchSlaveAds comes last because its callback writes into adsAdapter, which
        // initListeners creates.
        initViews();
        setupToolbar();
        initListeners();
        fetchSlaveAds();
    }

    /**
     * Only looks up views and builds the floating button; nothing is attached to the window here.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        imeBackground = (ImageView) findViewById(R.id.ime_background);
        tabViewPager = (ViewPager) findViewById(R.id.tab_view_pager);
        adsPager = (LoopViewPager) findViewById(R.id.vp_ads);
        contentFrame = (ViewGroup) findViewById(R.id.frameLayout);
        playText = (TextView) findViewById(R.id.jump_to_play);
        keyboardLayout = (LinearLayout) findViewById(R.id.keyboard);
        shareToContainer = (FrameLayout) findViewById(R.id.share_to);

        tryEditText = (EditText) findViewById(R.id.edt_try);
        activeLayout = (LinearLayout) findViewById(R.id.linear_active);
        facebookButton = (ImageView) findViewById(R.id.fllow_us_facebook);
        instagramButton = (ImageView) findViewById(R.id.fllow_us_insgram);
        twitterButton = (ImageView) findViewById(R.id.fllow_us_twitter);
        activeThemeButton = (Button) findViewById(R.id.btn_active_theme);
        fancyKeyShowImage = (ImageView) findViewById(R.id.imgv_fancykey_show);
        faqText = (TextView) findViewById(R.id.tv_faq);
        inputAreaText = (TextView) findViewById(R.id.et_test_input_area);

        // Normal and pressed backgrounds are given to the button so it can swap them itself on
        // touch.
        dragFloatingButton = new DragFloatingButton(this.getApplicationContext());
        ViewGroup.LayoutParams params_button = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dragFloatingButton.setLayoutParams(params_button);
        dragFloatingButton.setScaleType(ImageView.ScaleType.CENTER);
        dragFloatingButton.setImageResource(R.drawable.icon_fancy);
        dragFloatingButton.setBackgroundResource(R.drawable.circle_red);
        dragFloatingButton.setNormalBackgroud(R.drawable.circle_red);
        dragFloatingButton.setPressedDrawable(R.drawable.circle_tan);
        // The button toggles the try-theme dialog: a tap while the dialog is showing dismisses it,
        // otherwise showTryThemeDialog creates or reshows it.
        dragFloatingButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (tryThemeDialog != null && tryThemeDialog.isShowing()){
                    tryThemeDialog.dismiss();
                }else{
                    showTryThemeDialog();
                }
            }
        });
    }

    /**
     * On API 23 and above without the overlay permission, the settings screen is opened once per
     * instance and the method returns; the answer comes back as request code 139 in
     * onActivityResult, which calls this method again. Otherwise the button is added as an overlay
     * window at its current left and top, with start|top gravity.
     */
    private synchronized void setupFloatButton(){
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		try {
    			 // A failure inside the permission check is logged and aborts without adding the
    			 // view.
    			 if (!Settings.canDrawOverlays(this) ){ 
	             	if(!overlayPermissionRequested){
	             		requestOverlayPermission(); 
	             		overlayPermissionRequested = true;
	             	}
	             	return;
	             } 
			} catch (Exception e) {
				FkLog.error("setupFloatButton error."+e.getLocalizedMessage());
				return;
			}
        } 
    	WindowManager.LayoutParams params = ((FancyApplication) getApplication()).getOverlayParams();
        // FLAG_NOT_FOCUSABLE keeps the button from taking key focus, and FLAG_NOT_TOUCH_MODAL lets
        // touches outside its bounds go to the windows below.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.START | Gravity.TOP;
        // Before the button has been laid out getLeft and getTop return 0, which places the
        // overlay in the top-left corner.
        params.x = dragFloatingButton.getLeft();
        params.y = dragFloatingButton.getTop();
        dragFloatingButton.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = dragFloatingButton.getLeft()+dragFloatingButton.getMeasuredWidth();
        params.height = dragFloatingButton.getTop()+dragFloatingButton.getMeasuredHeight();
        
        // Removing first lets this method run twice, for example from onActivityResult and then
        // onResume, without addView failing on a view that is already attached; the exception for
        // an unattached view is only logged.
        try {
			windowManager.removeView(dragFloatingButton);
		} catch (Exception ex) {
			FkLog.info("no need to remove dragFloatingButton.");
		}
        
        try {
        	windowManager.addView(dragFloatingButton, params);
		} catch (Exception e) {
			FkLog.error("setupFloatButton error."+e.getLocalizedMessage());
		}
    }

	private void setupToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.ime_name);
    }

    @Override
    @Nullable
    public CharSequence onCreateDescription() {
        return super.onCreateDescription();
    }

    /**
     * When the remote config finishes loading, extraction is started only if storage permission is
     * already granted; this path never prompts. The themeExtracting flag keeps this call and
     * onResume's call from both extracting.
     */
    private void initListeners() {
        ParseManager.INSTANCE.initConfig(new ParseManager.InitCallback() {
            @Override
            public void onFinished() {
            	if (android.support.v4.app.ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == 
    					PackageManager.PERMISSION_GRANTED) {
                	prepareThemeFiles(); 
                } 
            }
        });
        // One dialog instance is reused by prepareThemeFiles, refreshContent and the extraction
        // continuation; it must exist before onResume's prepareThemeFiles shows it.
        progressDialog = new ProgressDialog(this);
        // The adapter starts empty; fetchSlaveAds hands it the fetched entries when the query
        // returns.
        adsAdapter = new AdsPagerAdapter(this, new ArrayList<AndroidSlaveBean>());

        adsPager.setAdapter(adsAdapter);

        adsPager.setOffscreenPageLimit(3);
        adsPager.startAutoScroll(3000L);

        instagramButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        activeThemeButton.setOnClickListener(this);
        fancyKeyShowImage.setOnClickListener(this);
        // The share item makes shareToContainer visible and adds ShareFragment only on the first
        // click; the back button or hideShareView hides the container again. Returning false
        // reports the click as not handled.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_share) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    if (fragmentManager != null) {
                        shareToContainer.setVisibility(View.VISIBLE);
                        if (shareFragment == null) {
                            shareFragment = new ShareFragment();
                            shareFragment.setShareUrl(Constant.THEME_ID);
                            fragmentManager.beginTransaction().add(R.id.share_to, shareFragment).commit();
                        }
                    }
                }
                return false;
            }
        });
        fancyKeyShowImage.setOnClickListener(this);
        // Linkify.ALL together with LinkMovementMethod makes web addresses, email addresses and
        // phone numbers in the FAQ text tappable.
        faqText.setAutoLinkMask(Linkify.ALL);
        faqText.setMovementMethod(LinkMovementMethod.getInstance());
        // Restores the font file name saved by an earlier extraction, so font paths resolve before
        // any new extraction runs; extraction overwrites it when it finds a .ttf file.
        ThemePaths.setFontFileName(SharedPreferenceManager.INSTANCE.getSavedFontName());
    }

    /**
     * Runs once theme files exist, either straight from prepareThemeFiles or from the extraction
     * continuation. It closes the progress dialog, initializes the swipe, theme and effects
     * managers, and then rebuilds the screen for one of two modes.
     */
    private void refreshContent() {
    	if(progressDialog != null&&progressDialog.isShowing()){
    		progressDialog.dismiss();
    	}
    	
    	SwipeManager.INSTANCE.init(this);
    	ThemeManager.INSTANCE.initWithoutRefresh(this);
    	EffectsManager.INSTANCE.init(this);
    	
        // First mode: when the named package is installed and the remote config enables it, the
        // in-app keyboard shrinks to zero height and the user types in tryEditText with the system
        // input method. Second mode: otherwise the keyboard drawn from the theme is shown.
        if (AppLauncher.isPackageInstalled(this,"com.prilanor.fancykey") && ParseManager.INSTANCE.isUseSlave()) {
            fancyKeyShowImage.setVisibility(View.VISIBLE);
            inputAreaText.setVisibility(View.GONE);
            keyboardLayout.setVisibility(View.INVISIBLE);
            keyboardLayout.getLayoutParams().height = 0;
            tryEditText.setVisibility(View.VISIBLE);
            // 60 dp converted to pixels for the device density.
            tryEditText.getLayoutParams().height = DensityUtils.dpToPx(60.0F);
            faqText.setVisibility(View.VISIBLE);
            playText.setVisibility(View.GONE);
            activeLayout.setVisibility(View.VISIBLE);
            fancyKeyShowImage.setVisibility(View.GONE);
            showKeyboardView();
            // If the input method is already active, focus moves to the try field 500 ms later,
            // but only if the field is not focused yet; toggleSoftInput then flips the soft
            // keyboard's visibility.
            if(AppLauncher.isImeActive(this)){
            	new Handler().postDelayed(new Runnable(){  
            	    @Override  
            	    public void run()  
            	    {  
            	    	if(!tryEditText.isFocused()){
            	    		tryEditText.requestFocus();
            	    		tryEditText.setFocusable(true);
            	    		InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            	    		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            	    	}
            	    }  
            	}, 500);  
            }else{
            	// If it is not active, the enable-keyboard dialog is shown once per instance. Its
            	// dismiss listener runs the same delayed focus step, and a local broadcast goes
            	// out to receivers in this process.
            	if(guideShown){
            		guideShown = false;
		            EnableKeyboardDialog.getInstance(this).show();
		            EnableKeyboardDialog.getInstance(this).setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							new Handler().postDelayed(new Runnable(){  
					    	    @Override  
					    	    public void run()  
					    	    {  
					    	    	if(!tryEditText.isFocused()){
					    	    		tryEditText.requestFocus();
					    	    		tryEditText.setFocusable(true);
					    	    		InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					    	    		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					    	    	}
					    	    }  
					    	}, 500); 
						}
					});
		            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("SELECT_KEYBOARD_ACTION"));
            	}
            }

        } else {
            // Second mode: the try field collapses to 0 height, the keyboard takes the portrait
            // height dimension, and the background comes from the theme drawable named kb_bg.
            tryEditText.setVisibility(View.INVISIBLE);
            tryEditText.getLayoutParams().height = 0;
            keyboardLayout.setVisibility(View.VISIBLE);
            keyboardLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.keyboard_portrait_height);
            playText.setVisibility(View.VISIBLE);
            activeLayout.setVisibility(View.GONE);
            fancyKeyShowImage.setVisibility(View.VISIBLE);
            faqText.setVisibility(View.GONE);
            Drawable drawable = DrawableManager.INSTANCE.create("kb_bg");
            imeBackground.setImageDrawable(drawable);
            // The menu tabs are built first so tabViewPager and the TabBar exist. The controller
            // then builds and shows its keyboards, and the typing page fills contentFrame with
            // currentMode 1, matching tab 1, which setupMenuTabs selects.
            setupMenuTabs();
            lrKeyboardController = new LRKeyboardController(this);
            lrKeyboardController.initKeyboards();
            lrKeyboardController.createAndShowKeyboard();
            playText.setOnClickListener(this);
            multiView = new MultiView(this);
            contentFrame.removeAllViews();
            contentFrame.addView(multiView);
            this.currentMode = 1;
            // With the engine running (flag 0), the typed-text area and the candidate strip
            // replace the show image and the tab pager; with flag 1 the tabs stay and the text
            // area is hidden.
            if (SharedPreferenceManager.INSTANCE.getNeedEngine() == 0){
            	fancyKeyShowImage.setVisibility(View.GONE);
            	inputAreaText.setVisibility(View.VISIBLE);
            	showCandidateView();
            }else{
            	fancyKeyShowImage.setVisibility(View.VISIBLE);
            	inputAreaText.setVisibility(View.GONE);
            	showKeyboardView();
            }
        }
    }

    /**
     * The pager and the TabBar both start at index 1, the typing page, and this activity receives
     * tab selections, so onTabSelected gets indexes in the order of createMenuIcons. The down
     * button is styled inside the pager's page view.
     */
    private void setupMenuTabs() {
        DrawableManager.INSTANCE.setBackgroundDrawable(tabViewPager, DrawableManager.INSTANCE.create("menu_bg"));
        menuPagerAdapter = new KeyboardPagerAdapter(this);
        tabViewPager.setAdapter(menuPagerAdapter);
        tabViewPager.setCurrentItem(1);

        Drawable indicatorDrawable = DrawableManager.INSTANCE.create("menu_indicator");
        List<Drawable> menuIconDrawables = createMenuIcons();

        menuPagerAdapter.getTabBar().setAdapter(new TabBarAdapter(menuIconDrawables, indicatorDrawable));
        menuPagerAdapter.getTabBar().setPrimaryItemIndex(1);
        menuPagerAdapter.getTabBar().setTabItemSelectedListener(this);

        ImageView downBtn = (ImageView) menuPagerAdapter.getPageView().findViewById(R.id.down_btn);
        DrawableManager.INSTANCE.createForImageView(downBtn, "menu_btn_kbdown_selected", "menu_btn_kbdown");
    }

    /**
     * The list order sets the tab indexes that switchMode relies on: 0 font style, 1 keyboard, 2
     * emoji, 3 emoji art. Each entry is a state list of a selected and a normal theme drawable.
     */
    private List<Drawable> createMenuIcons() {
        List<Drawable> drawables = new ArrayList<>();
        drawables.add(DrawableManager.INSTANCE.createStateListDrawable("menu_btn_fontstyle_selected", "menu_btn_fontstyle"));
        drawables.add(DrawableManager.INSTANCE.createStateListDrawable("menu_btn_keyboard_selected", "menu_btn_keyboard"));
        drawables.add(DrawableManager.INSTANCE.createStateListDrawable("menu_btn_emoji_selected", "menu_btn_emoji"));
        drawables.add(DrawableManager.INSTANCE.createStateListDrawable("menu_btn_emojiart_selected", "menu_btn_emojiart"));
        return drawables;
    }

    /**
     * The dialog is built once and reused. The first call inflates the layout, wires OK to dismiss
     * and open the play link, and tries the theme font; later calls only show it again when it is
     * hidden.
     */
    private void showTryThemeDialog() {
        if (tryThemeDialog == null || !tryThemeDialog.isShowing()) {
            if (tryThemeDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater factory = LayoutInflater.from(this);
                View view = factory.inflate(R.layout.try_theme_dialog, null);
                builder.setView(view);
                View okButton = view.findViewById(R.id.tv_ok);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tryThemeDialog != null && tryThemeDialog.isShowing()) {
                            tryThemeDialog.dismiss();
                        }
                        openPlayLink();
                    }
                });
                // Typeface.createFromFile throws when the font file is missing or unreadable; the
                // trace is printed and the title keeps the default typeface.
                try {
                    Typeface typeface = Typeface.createFromFile(ThemePaths.getFontFilePath());
                    TextView firstTv = (TextView) view.findViewById(R.id.first_tv);
                    firstTv.setTypeface(typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tryThemeDialog = builder.create();
            }
            tryThemeDialog.show();
        }
    }

    /**
     * Uses the same build-once pattern and the same layout as the try dialog, but OK is relabelled
     * to open this app's settings details and the cancel button is made visible to just dismiss.
     */
    private void showPermissionDialog() {
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            if (permissionDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater factory = LayoutInflater.from(this);
                View view = factory.inflate(R.layout.try_theme_dialog, null);
                builder.setView(view);
                TextView okButton = (TextView) view.findViewById(R.id.tv_ok);
                okButton.setText(R.string.ok);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (permissionDialog != null && permissionDialog.isShowing()) {
                            permissionDialog.dismiss();
                        }
                        try{
                            // The package URI names this app, and FLAG_ACTIVITY_NEW_TASK starts
                            // the settings screen in its own task; any exception from the launch
                            // is swallowed.
                            Intent detailIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            detailIntent.setData( Uri.parse("package:" + getPackageName()) );
                            detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            detailIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"));
                            // Where that component is missing, the system picks the details screen.
                            if (detailIntent.resolveActivity(getPackageManager()) == null) detailIntent.setComponent(null);
                            startActivity(detailIntent);
                        }catch (Exception e){
                        }

                    }
                });
                TextView cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (permissionDialog != null && permissionDialog.isShowing()) {
                            permissionDialog.dismiss();
                        }
                    }
                });
                TextView firstTv = (TextView) view.findViewById(R.id.first_tv);
                try {
                    Typeface typeface = Typeface.createFromFile(ThemePaths.getFontFilePath());
                    firstTv.setTypeface(typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The title text is set after the typeface, so the permission wording uses the
                // theme font whenever that font loaded.
                firstTv.setText(R.string.grant_permissions);
                permissionDialog = builder.create();
            }

            permissionDialog.show();
        }
    }

    /**
     * Each resume repeats the storage check through prepareThemeFiles, refreshes the ads and tries
     * to attach the overlay button, which onPause removes again, so the button is on screen only
     * while this activity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        prepareThemeFiles();
        if (adsAdapter != null) {
            adsAdapter.refreshAds();
        }
        AppEventsLogger.activateApp(this);
        setupFloatButton();
    }

    /**
     * Removal throws when the button was never attached, for example without the overlay
     * permission or after addView failed; the exception is logged and ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        AppEventsLogger.deactivateApp(this);
        try{
        	windowManager.removeView(dragFloatingButton);
	    } catch (Exception e) {
	        FkLog.error("drag floating button is null.");
	    }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Null until refreshContent takes the in-app keyboard branch; showTypingPage, refreshKeyboard,
     * onKeyInput and commitChar use it without a null check, so they depend on that branch having
     * run.
     */
    public LRKeyboardController getLrKeyboardController() {
        return lrKeyboardController;
    }

    /**
     * currentMode is updated after the switch, so tapping the already selected tab causes no
     * rebuild.
     */
    @Override
    public void onTabSelected(int i) {
        if (currentMode != i) {
            switchMode(i);
            currentMode = i;
        }
    }

    /**
     * 138 is the code checkStoragePermission sends; a grant retries theme preparation. A denial
     * does nothing here, and the next resume checks again, reaching the settings dialog only when
     * the rationale check returns true.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 138){ 
        	if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        		prepareThemeFiles();
        	}
        } 
    }

    /**
     * 139 is the code requestOverlayPermission uses; coming back with the overlay permission
     * granted attaches the button. The onResume that follows calls setupFloatButton again, which
     * works because it removes the view before adding it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode ==  139) { 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				try {
					if (Settings.canDrawOverlays(this)) {
						setupFloatButton();
					}
				} catch (Exception e) {
					FkLog.error("setupFloatButton error."+e.getLocalizedMessage());
				}
			}
		}
    }

    /**
     * Indexes outside 0 to 3 are ignored and leave the frame unchanged.
     */
    private void switchMode(int mode) {
        switch (mode) {
            case 0:
                showFontPage();
                break;
            case 1:
                showTypingPage();
                break;
            case 2:
                showEmojiPage();
                break;
            case 3:
                showEmojiArtPage();
                break;
            default:
                break;
        }
    }

    /**
     * Returns to the typing page and the first keyboard tab; currentMode is set so that a later
     * tap on tab 1 counts as no change.
     */
    public void selectDefaultTab() {
        menuPagerAdapter.getTabBar().selectTab(1);
        currentMode = 1;
        showTypingPage();
    }

    private void showEmojiPage() {
        // The cached page is reused only while it is still a child of contentFrame. Every page
        // switch calls removeAllViews, which detaches it, so a fresh EmojiView is built each time
        // this page is entered from another one.
        if (emojiPage == null || emojiPage.getParent() !=  contentFrame) {
            EmojiView emojiView = new EmojiView(this);
            emojiPage = emojiView.getView();
            // The activity becomes the output listener only when the typed-text area is visible,
            // which is the engine mode chosen in refreshContent.
            if (inputAreaText.getVisibility() == View.VISIBLE) {
                emojiView.setKeyOutputListener(this);
            }
        }
        contentFrame.removeAllViews();
        contentFrame.addView(emojiPage);
    }

    private void showEmojiArtPage() {
        // Same reuse rule and listener condition as the emoji page, with ArtPanel.
        if (emojiArtPage == null || emojiArtPage.getParent() !=  contentFrame) {
            ArtPanel artPanel = new ArtPanel(this);
            emojiArtPage = artPanel.createView();
            if (inputAreaText.getVisibility() == View.VISIBLE) {
                artPanel.setArtListener(this);
            }
        }
        contentFrame.removeAllViews();
        contentFrame.addView(emojiArtPage);
    }

    private void showFontPage() {
        // Same reuse rule as the other pages; the font panel gets no output listener.
        if (fontPage == null || fontPage.getParent() != contentFrame) {
            FontPanel fontPanel = new FontPanel(this);
            fontPage = fontPanel.createView();
        }
        contentFrame.removeAllViews();
        contentFrame.addView(fontPage);
    }

    /**
     * Sets the controller's text keyboard as its current keyboard; showTypingPage calls this
     * before building a new MultiView.
     */
    public void refreshKeyboard(){
    	Keyboard keyboard = getLrKeyboardController().getTextKeyboard();
    	getLrKeyboardController().setKeyboard(keyboard);
    }
    
    /**
     * When the active keyboard view hangs under a parent other than contentFrame, the controller
     * releases it first. The text keyboard is then set, and a new MultiView replaces everything in
     * the frame.
     */
    private void showTypingPage() {
        if (getLrKeyboardController().getActiveKeyboardView() != null && getLrKeyboardController()
                .getActiveKeyboardView().getParent() !=  contentFrame ) {
            getLrKeyboardController().releaseKeyboardView();
        }
        refreshKeyboard();
        multiView = new MultiView(this);
        contentFrame.removeAllViews();
        contentFrame.addView(multiView);
    }

    @Override
    public void onClick(View v) {
        // One listener serves several views and dispatches on the view id; ids not listed here are
        // ignored.
        switch (v.getId()) {
            case R.id.imgv_fancykey_show:
                showTryThemeDialog();
                break;
            case R.id.btn_active_theme:
                openThemeLink();
                break;
            case R.id.fllow_us_facebook:
                SocialShare.with(this).share(0,null);
                break;
            case R.id.fllow_us_twitter:
                SocialShare.with(this).share(2,null);
                break;
            case R.id.fllow_us_insgram:
                SocialShare.with(this).share(1,null);
                break;
            case R.id.jump_to_play:
                openPlayLink();
                break;
        }
    }

    /**
     * Opens the web address from a string resource; when no activity can handle it, the exception
     * is logged and nothing else happens.
     */
    private void openPlayLink() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.fancykey_address))));
        } catch (Exception e) {
            FkLog.error("MainActivity : can not find activity to handle open flurry link intent.");
        }
    }

    /**
     * Sends a view intent with a custom-scheme address carrying THEME_ID and the extra ToFragment
     * 0. The click event is logged only after startActivity returns, so a failed launch logs
     * nothing.
     */
    private void openThemeLink() {
    	try{
    		 Intent intent = new Intent();
             intent.setAction(Intent.ACTION_VIEW);
             intent.putExtra("ToFragment", 0);
             intent.setData(Uri.parse("pinssiblefancykeyboard://openofficialtheme?id=" + Constant.THEME_ID));
             startActivity(intent);
             LogEventManager.INSTANCE.clickActive();
    	 } catch (Exception e) {
             FkLog.error("MainActivity : can not find activity to handle open theme intent.");
         }
    }

    /**
     * Only hides the container; the fragment stays added, so the next share click just makes it
     * visible again.
     */
    public void hideShareView(){
        if (shareToContainer.getVisibility() == View.VISIBLE) {
            shareToContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Runs a background ParseQuery on the android_slave class for up to 1000 rows and maps three
     * string columns of each row into a bean. A null or empty result leaves the adapter unchanged,
     * and an error is only logged; 40 is just the list's starting capacity.
     */
    private void fetchSlaveAds() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("android_slave");
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    if (objects != null && !objects.isEmpty()) {
                        List<AndroidSlaveBean> ads = new ArrayList<>(40);
                        for (ParseObject o : objects) {
                            AndroidSlaveBean bean = new AndroidSlaveBean();
                            bean.setImageUrl(o.getString("image_url"));
                            bean.setPackageName(o.getString("packageName"));
                            bean.setRedirectUrl(o.getString("redirect_url"));
                            ads.add(bean);
                        }
                        adsAdapter.updateSlaves(ads);
                    }
                } else {
                    // something went wrong
                    FkLog.error(e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The first back press closes an open share panel; otherwise the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (shareToContainer.getVisibility() == View.VISIBLE) {
            hideShareView();
        } else {
            finish();
            super.onBackPressed();
        }
    }
    
    /**
     * Returns false whenever the permission is missing. When the second check returns true, the
     * settings dialog is shown. Otherwise a request with code 138 is sent, once per activity
     * because a permanent refusal answers at once and resumes it, and its answer is handled in
     * onRequestPermissionsResult.
     */
    private boolean checkStoragePermission() {
		boolean result = true;
		if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			result = false;
			// The rationale check is true after an earlier denial without a permanent refusal; in
			// that case this app's own dialog points to the settings screen instead of the system
			// prompt.
			if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionDialog();
			} else if (!storagePermissionRequested) {
				storagePermissionRequested = true;
				android.support.v4.app.ActivityCompat.requestPermissions(this,
						new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },138);
			}
		}
		return result;
	}
    
    /**
     * Opens the overlay permission screen for this package, with request code 139 coming back to
     * onActivityResult. Below API 23 it does nothing, and a device without that screen only gets a
     * log line.
     */
    private void requestOverlayPermission() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, 139);
			}
		} catch (Exception e) {
			FkLog.error("can not find a Acivity to handle action : ACTION_MANAGE_OVERLAY_PERMISSION");
		}
	}

    /**
     * Shared entry point for theme setup, called from onResume, the config callback and the
     * permission result. Extraction starts only when the extract directory does not exist yet;
     * once it exists, every call goes straight to refreshContent, which rebuilds the screen on
     * each resume.
     */
    private void prepareThemeFiles() {
    	// While an extraction runs, its end refreshes the content.
    	if(checkStoragePermission() == false || themeExtracting){
    		return;
    	} 
    	// A dialog left from an earlier call is closed before it is shown again below.
    	if(progressDialog != null&&progressDialog.isShowing()){
    		progressDialog.dismiss();
    	}
    	//init theme folders        
        File file = new File(ThemePaths.getBaseDir());
        // The base and temp directories are created with mkdirs; the results are not checked.
        if (!file.exists()) {
            file.mkdirs();
        }
        File temp = new File(ThemePaths.getTempDir());
        if (!temp.exists()) {
            temp.mkdirs();
        }
        File extractDir = new File(ThemePaths.getExtractDir());
        if(!extractDir.exists()){
            //unzip theme
            progressDialog.setMessage(getString(R.string.wait_for_unzip));
            // The non-cancelable dialog is shown on the UI thread before the background work
            // starts, and the flag is set first so a call during the run returns early.
            progressDialog.setCancelable(false);
            progressDialog.show();
            themeExtracting = true;
            extractThemeInBackground(this);
        }else{
        	refreshContent();
        } 
    }

    /**
     * The background code returns 0, 1, 2 or 3, but the continuation ignores it: it closes the
     * dialog, clears the flag and refreshes the content whatever the result. Once the extract
     * directory exists, later launches do not extract again.
     */
    private void extractThemeInBackground(final Context context) {
        Task.callInBackground(new Callable<Integer>() {
            public Integer call() {
                try {
                    // First step: copy the assets into the theme directory and prepare it. A
                    // failure here returns 1 and skips every later step.
                    AssetCopier.extractAssets(context, ThemePaths.assetsDir, ThemePaths.getThemeDir());
                    com.prilanor.fancykey.utils.Storage.FileStore.prepare(ThemePaths.getThemeDir());
                } catch (Exception e) {
                    FkLog.error("MainActivity : extract file error" + e);
                    return 1;
                }
                // 0: done, 2: done with another theme folder, 3: some step failed
                int result;
                try {
                    // If copying the raw zip directory fails, the temp directory is searched for
                    // another folder holding the theme and the copy is retried with it; success
                    // then gives 2, failure 3. When no folder is found the result stays 0.
                    // Example: temp holds android_x, which is skipped, and foo with a themeName
                    // child, so foo becomes the theme folder.
                    AssetCopier.copyDirectory(new File(ThemePaths.getRawZipDir()), new File(ThemePaths.getExtractDir()), true);
                    AssetCopier.normalizeDirectory(ThemePaths.getExtractDir());
                    result = 0;
                } catch (Exception e) {
                    FkLog.info("MainActivity : may be error dpi. Try to change dpi.");
                    String themeFolderName = findThemeSubdir(new File(ThemePaths.getTempDir()));
                    if (themeFolderName != null) {
                        ThemePaths.setThemeFolder(themeFolderName);
                        try {
                            AssetCopier.copyDirectory(new File(ThemePaths.getRawZipDir()), new File(ThemePaths.getExtractDir()), true);
                            AssetCopier.normalizeDirectory(ThemePaths.getExtractDir());
                            result = 2;
                        } catch (IOException e2) {
                            FkLog.error("MainActivity : exact theme failed." + e);
                            result = 3;
                        }
                    } else {
                        result = 0;
                    }
                }
                //copy package file
                try {
                    // From here each step runs even after an earlier one failed. Steps can only
                    // set 3, so once the result is 3 it stays 3; the swipe and bgFx name scans
                    // only log their errors.
                    AssetCopier.copyDirectory(new File(ThemePaths.getRawPackageDir()), new File(ThemePaths.getPackageDir()), true);
                    AssetCopier.normalizeDirectory(ThemePaths.getPackageDir());
                } catch (Exception e) {
                    result = 3;
                }
                //copy keyboard file
                try {
                    AssetCopier.copyDirectory(new File(ThemePaths.getRawKeyboardDir()), new File(ThemePaths.getKeyboardDir()), true);
                } catch (IOException e) {
                    FkLog.error("MainActivity : exact theme failed." + e);
                    result = 3;
                }
                //save font file name
                try {
                    // Each .ttf or .TTF file in the raw keyboard directory is stored as the font
                    // name, so with several files the last one listed wins. A null listing clears
                    // the name, and a missing directory leaves the name restored in initListeners.
                    File keyboardDir = new File(ThemePaths.getRawKeyboardDir());
                    if(keyboardDir.exists()){
                    File[] keyboardFiles = keyboardDir.listFiles();
                    if(keyboardFiles!=null){
                        for (File f : keyboardFiles) {
                        	if(f.getName().endsWith(".ttf")
                        			|| f.getName().endsWith(".TTF")){
	                        	ThemePaths.setFontFileName(f.getName());
	                        	SharedPreferenceManager.INSTANCE.setSavedFontName(f.getName());
                        	}
                        }
                    }else{
                    	ThemePaths.setFontFileName("");
                    }
                }
                } catch (Exception e) {
                    result = 3;
                }
                //save swipe file path
                try {
                	// Each .txt file name is saved as the swipe file for THEME_ID, so the last one
                	// listed wins; this scan reads the raw directory before its copy further down.
                	File swipe = new File(ThemePaths.getRawSwipeDir());
                	if(swipe.exists()){
	                	File[] swipes = swipe.listFiles();
	                    if(swipes!=null){
	                        for (File f : swipes) {
	                        	if(f.getName().endsWith(".txt")){
	                            	SharedPreferenceManager.INSTANCE.setSwipe(Constant.THEME_ID,f.getName());
	                        	}
	                        }
	                    }
                	}
                } catch (Exception e) {
                	FkLog.info("MainActivity : maybe this theme doesn't support swipe."+e);
                }
                //save bgFx path
                try {
                	// Each .p file name is saved as the background effect for THEME_ID, with the
                	// same last-listed-wins rule.
                	File bgFx = new File(ThemePaths.getRawBgFxDir());
                	if(bgFx.exists()){
	                	File[] bgFxs = bgFx.listFiles();
	                    if(bgFxs!=null){
	                        for (File f : bgFxs) {
	                        	if(f.getName().endsWith(".p")){
	                        		SharedPreferenceManager.INSTANCE.setBgFx(Constant.THEME_ID,f.getName());
	                        	}
	                        }
	                    }
                	}
                } catch (Exception e) {
                	FkLog.info("MainActivity : maybe this theme doesn't support swipe."+e);
                }
                //copy font file
                try {
                    // Font, effect, bgFx and swipe directories are copied from their raw locations
                    // in turn; apart from the font copy, each result is then normalized by
                    // AssetCopier.
                    AssetCopier.copyDirectory(new File(ThemePaths.getRawFontDir()), new File(ThemePaths.getFontDir()), true);
                } catch (IOException e) {
                    FkLog.error("MainActivity : exact theme failed." + e);
                    result = 3;
                }

                //copy effect file
                try {
                    AssetCopier.copyDirectory(new File(ThemePaths.getRawEffectDir()), new File(ThemePaths.getEffectDir()), true);
                    AssetCopier.normalizeDirectory(ThemePaths.getEffectDir());
                } catch (IOException e) {
                    FkLog.error("MainActivity : exact theme failed." + e);
                    result = 3;
                }
                //copy bgFx file
                try {
                    AssetCopier.copyDirectory(new File(ThemePaths.getRawBgFxDir()), new File(ThemePaths.getBgFxDir()), true);
                    AssetCopier.normalizeDirectory(ThemePaths.getBgFxDir());
                } catch (IOException e) {
                    FkLog.error("MainActivity : exact theme failed." + e);
                    result = 3;
                }
              //copy swipe file
                try {
                    AssetCopier.copyDirectory(new File(ThemePaths.getRawSwipeDir()), new File(ThemePaths.getSwipeDir()), true);
                    AssetCopier.normalizeDirectory(ThemePaths.getSwipeDir());
                } catch (IOException e) {
                    FkLog.error("MainActivity : exact theme failed." + e);
                    result = 3;
                }
                //delete font
                try {
                    // Cleanup comes after every copy and scan; a failed deletion also marks the
                    // result 3.
                    AssetCopier.deleteRecursively(new File(ThemePaths.getTempDir() + File.separator + ThemePaths.fontDirName));
                } catch (IOException e) {
                    FkLog.error("MainActivity : exact theme failed." + e);
                    result = 3;
                }
                //delete theme
                try {
                    AssetCopier.deleteRecursively(new File(ThemePaths.getThemeDir()));
                } catch (IOException e) {
                    FkLog.error("MainActivity : exact theme failed." + e);
                    result = 3;
                }

                return result;
            }

            // Searches two levels under the given directory: among directories whose names do not
            // start with "android", it returns the first one holding a child directory named
            // ThemePaths.themeName. It returns null when the directory is missing, cannot be
            // listed or has no match, and which match is first depends on the listing order.
            private String findThemeSubdir(File parent) {
                if (parent.exists()) {
                    File[] files = parent.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            if (!f.getName().startsWith("android") && f.isDirectory()) {
                                //find subdirectory
                                File[] secondLevel = f.listFiles();
                                if (secondLevel != null) {
                                    for (File child : secondLevel) {
                                        if (child.isDirectory() && child.getName().equals(ThemePaths.themeName)) {
                                            return f.getName();
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<Integer, Void>() {
            @Override
            public Void then(Task<Integer> task) throws Exception {
            	if(progressDialog != null&&progressDialog.isShowing()){
            		progressDialog.dismiss();
            	}
            	themeExtracting = false;
                refreshContent();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
     
    /**
     * Swipe points go to the engine only when the engine flag is 0.
     */
    public void updateCandidates(List<Point> points) {
        if(SharedPreferenceManager.INSTANCE.getNeedEngine() == 0)
        getKeyboardEngine().updateSwipePredictions(points);
    }

    /**
     * Ignored when the engine flag is 1. A one-character label becomes its char code and "return"
     * becomes 10 (line feed); other labels keep -999. Example: "a" gives 97, which the default
     * branch commits. Mode and shift labels do nothing here, and "emoji" passes secondKeyInfo to
     * the engine as a language change.
     */
    public void onKeyInput(final String primaryText, final String secondKeyInfo, Point point) {
        if (SharedPreferenceManager.INSTANCE.getNeedEngine() != 1) {
            int unicode = -999;
            if (primaryText.length() == 1) {
                unicode = primaryText.charAt(0);
            }
            if (primaryText.equals("return")) {
                unicode = 10;
            }
            switch (primaryText) {
                case "delete":
                    getKeyboardEngine().deleteKeyPress();
                    break;
                case "return":
                    commitChar(unicode, false, point);
                    break;
                case "cancel":
                    break;
                case "oneTwoThree":
                    break;
                case "oneTwoThree1":
                    break;
                case "abc":
                    break;
                case "leftShift":
                    break;
                case "emoji":
                    getKeyboardEngine().onLanguageChanged(secondKeyInfo);
                    break;
                default:
                    commitChar(unicode, false, point);
                    // After a commit, a one-shot capital is turned off when the keyboard is
                    // shiftable, capitalized and not caps-locked. Example: shift then "a" commits
                    // "A" and shift resets. On keyboards with letter keys this happens only when
                    // secondKeyInfo names an existing key whose text is null or non-empty; on
                    // other keyboards it happens every time.
                    Keyboard keyboard = getLrKeyboardController().getActiveKeyboardView().getKeyboard();
                    if (keyboard != null && keyboard.isShiftable()
                            && getLrKeyboardController().isCapitalized() && !getLrKeyboardController().isCapsLocked()) {
                        if (keyboard.hasAlphaKeys() && !TextUtils.isEmpty(secondKeyInfo)) {
                            KeyDescriptor keyDesc = keyboard.getKey(secondKeyInfo);
                            if (keyDesc != null && (keyDesc.text == null
                                    || (keyDesc.text != null
                                    && keyDesc.text.length() > 0))) {
                                getLrKeyboardController().setCapitalType(LRKeyboardController.CapitalType.CAPITAL_NONE);
                            }
                        } else {
                            getLrKeyboardController().setCapitalType(LRKeyboardController.CapitalType.CAPITAL_NONE);

                        }
                    }
                    break;
            }
        }
    }

    private void commitChar(int unicode, boolean isAutoInput, Point point) {
        // The code is uppercased when the controller is capitalized, then cast to a single char,
        // and the same one-character string is sent to the engine twice. Example: 97 while
        // capitalized gives 65, so "A" is sent.
        if (getLrKeyboardController().isCapitalized()) {
            unicode = Character.toUpperCase(unicode);
        }
        getKeyboardEngine().inputText(String.valueOf((char) unicode), String.valueOf((char) unicode), isAutoInput, true, point);
    }

    public InputEngine getKeyboardEngine() {
        // The first call takes the engine instance and attaches this activity to it; later calls
        // return the stored field. In onCreate this happens only when the input method is enabled.
        if (keyboardEngine == null) {
            keyboardEngine = InputEngine.getInstance(this);
            keyboardEngine.attach(this, this);
        }
        return keyboardEngine;
    }

    //---------------------------PredictionListener---------------

    @Override
    public void onHasCorrectionChanged(boolean canUndo) {
        //nothing to do
    }

    @Override
    public void onSuggestions(List<Candidate> data) {
        // Engine callbacks may come from any thread. A suggestion list still waiting in the queue
        // is dropped, so the handler shows only the newest one.
        messageHandler.removeMessages(MSG_SUGGESTIONS);
        Message msg = messageHandler.obtainMessage(MSG_SUGGESTIONS, data);
        messageHandler.sendMessage(msg);
    }
    //---------------------------PredictionListener---------------

    //-------------------------TextSink----------------------------

    private boolean useTransFont = true;

    /**
     * Every text is queued in turn. Its font flag travels with it as arg1, and the handler stores
     * it in the field that commitText(String) reads.
     */
    @Override
    public void commitText(String text,boolean useTransFont) {
        Message msg = messageHandler.obtainMessage(MSG_TEXT, useTransFont ? 1 : 0, 0, text);
        messageHandler.sendMessage(msg);
    }
    //-------------------------TextSink----------------------------

    private void commitText(String text) {
        // Runs on the main thread from the handler; the three checks below compare the text after
        // any font translation. "\b" with the candidate strip hidden removes the last character,
        // and does nothing when the area is empty. A space, comma or period while the strip is
        // visible appends the first suggestion and then that character; for example "hi" with
        // suggestion "hello" and a space becomes "hihello ". Any other text is appended as it is.
        if (useTransFont) {
            text = FontHelper.INSTANCE.transFont(text);
        }
        if (text.equals("\b") && candidateView.getVisibility() == View.GONE) {
            if (inputAreaText.getText().length() > 0) {
                inputAreaText.setText(inputAreaText.getText().subSequence(0, inputAreaText.getText().length() - 1));
            }
        } else if ((text.equals(" ") || text.equals(",") || text.equals(".")) && candidateView.getVisibility() == View
                .VISIBLE) {
            if (useTransFont) {
                inputAreaText.setText(inputAreaText.getText() + FontHelper.INSTANCE
                        .transFont(candidateView.getFirstSuggestion()) + text);
            } else {
                inputAreaText.setText(inputAreaText.getText() + candidateView.getFirstSuggestion() + text);
            }
        } else {
            inputAreaText.setText(inputAreaText.getText() + text);
        }
    }

    private void showSuggestions(List<Candidate> data) {
        // An empty list brings the tab pager back; a non-empty one hides the tabs and fills the
        // candidate strip.
        if (data.size() == 0) {
            showKeyboardView();
        } else {
            showCandidateView();
            candidateView.setSuggestions(data);
        }
    }

    private void showCandidateView() {
        // The candidate strip and the tab pager swap places: this method and showKeyboardView each
        // make one visible and set the other to GONE.
        tabViewPager.setVisibility(View.GONE);
        candidateView.setVisibility(View.VISIBLE);
    }

    private void showKeyboardView() {
        tabViewPager.setVisibility(View.VISIBLE);
        candidateView.setVisibility(View.GONE);
    }

    public void commitSuggestion(Candidate candidate) {
        // Public so the candidate strip's selection can be passed to the engine, always with true
        // as the second argument.
        getKeyboardEngine().chooseSuggestion(candidate, true);
    }

    /**
     * Suggestion messages reach the activity through the weak reference and are skipped once it
     * has been collected; text messages use the enclosing instance directly because this is an
     * inner class.
     */
    class WeakMessageHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        WeakMessageHandler(MainActivity instance) {
            activityRef = new WeakReference<>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                if (msg.what == MSG_SUGGESTIONS) {
                    // Only Candidate elements are copied over. A non-list object gives an empty
                    // list, which showSuggestions treats as no suggestions, so the tab pager is
                    // shown.
                    List<Candidate> list = new ArrayList<>();
                    if (msg.obj instanceof List) {
                        List objArray = (List) msg.obj;
                        for (Object o : objArray) {
                            if (o instanceof Candidate) {
                                list.add((Candidate) o);
                            }
                        }
                    }
                    if (activityRef.get() != null) {
                        activityRef.get().showSuggestions(list);
                    }
                } else if (msg.what == MSG_TEXT) {
                    // The font flag travels in arg1 and is restored just before the commit, so
                    // commitText(String) applies the value sent with this message.
                    MainActivity.this.useTransFont = msg.arg1 == 1;
                    MainActivity.this.commitText((String) msg.obj);
                }
            }
        }
    }
}
