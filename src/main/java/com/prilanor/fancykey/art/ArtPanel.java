/*
 * Builds the text-art picker panel: a row of category radio buttons, a grid of art entries, and
 * delete and done keys, all themed through DrawableManager and ThemeManager. createView wires
 * these up in a fixed order. Checking a category then reloads the grid from ArtHelper and saves
 * the choice in the application. Delete, done and tapping an entry all send text to the TextSink
 * given to setArtListener. With no sink the keys do nothing, but a tapped entry is still recorded
 * in history.
 */
package com.prilanor.fancykey.art;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.Constant;
import com.prilanor.fancykey.FancyApplication;
import com.prilanor.fancykey.controller.ArtHelper;
import com.prilanor.fancykey.controller.DrawableManager;
import com.prilanor.fancykey.controller.ThemeManager;
import com.prilanor.fancykey.model.KeyCodeTag;
import com.prilanor.fancykey.prediction.TextSink;
import com.prilanor.fancykey.ui.base.ContextHolder;
import com.prilanor.fancykey.utils.DensityUtils;
import com.prilanor.fancykey.view.LongPressDeleteButton;

import java.util.List;

public class ArtPanel extends ContextHolder {

    /**
     * Entries of the category on screen; loadCategory replaces the list and the adapter reads it
     * for count, text and clicks. It is null when the category has no list, which the adapter
     * shows as an empty grid.
     */
    private List<ArtEntry> artList;
    private ArtGridAdapter artGridAdapter;

    private TextSink artListener;

    private LinearLayout rootView;
    private RecyclerView artGrid;
    private RadioGroup categoryGroup;
    private Button doneButton;
    private RadioButton historyButton;
    private RadioButton greetingButton;
    private RadioButton moodButton;
    private RadioButton loveButton;
    private RadioButton celebrationButton;
    private RadioButton dailyLifeButton;
    private RadioButton symbolButton;

    /**
     * Span count for the staggered grid, set by updateColumnCount before the first load: 2 in
     * portrait, 3 in landscape.
     */
    private int columnCount;
    /**
     * Set only by selectInitialCategory just before it checks a button, so the next listener call
     * takes its category from selectedCategory instead of the button tag and then clears the flag.
     */
    private boolean ignoreCheckChange = false;
    /**
     * The saved category name that the initial check loads; the listener has a local of the same
     * name for the category it actually loads.
     */
    private  String selectedCategory;
    public ArtPanel(Context context) {
        super(context);

    }

    /**
     * Order matters: buildViews fills the view fields, the tags and column count must be in place
     * before any load, and the listener must be bound before selectInitialCategory so its
     * setChecked call triggers the first loadCategory.
     */
    public ViewGroup createView() {
        buildViews();
        applyConfig();
        bindCategoryListener();
        selectInitialCategory();

        return rootView;
    }

    private void buildViews() {
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.art_view, null);
        artGrid = (RecyclerView) rootView.findViewById(R.id.rv_artGrid);
        categoryGroup = (RadioGroup) rootView.findViewById(R.id.rg_artCategory);

        // category bar and listeners
        DrawableManager.INSTANCE.setBackgroundDrawable(rootView.findViewById(R.id.hsv_artType), DrawableManager.INSTANCE.create("ekb_tab_bg"));
        // The delete key commits a backspace character "\b" and the done key a newline "\n"; what
        // they do to the field is left to the TextSink.
        LongPressDeleteButton deleteButton = (LongPressDeleteButton)rootView.findViewById(R.id.ib_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (artListener != null) {
                    artListener.commitText("\b", false);
                }
            }
        });

        DrawableManager.INSTANCE.createForButtonFromFile(deleteButton, "ekb_btn_function15_pressed", "ekb_btn_function15");
        deleteButton.setDeleteIcon(DrawableManager.INSTANCE.createStateListDrawable("kb_btnimage_delete_pressed", "kb_btnimage_delete"));

        doneButton = (Button)rootView.findViewById(R.id.ib_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (artListener != null) {
                    artListener.commitText("\n", false);
                }
            }
        });
        doneButton.setTag(new KeyCodeTag("return"));
        DrawableManager.INSTANCE.createForButtonFromFile(doneButton, "ekb_btn_function15_pressed", "ekb_btn_function15");
        // A ColorStateList uses the first row whose states all match: pressed gives the pressed
        // return color, and not pressed or anything else gives the normal one.
        ColorStateList returnTextStateList  = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        ThemeManager.INSTANCE.getColor("Emoji_Return_Text_Color_Key"),
                        ThemeManager.INSTANCE.getColor("Emoji_Return_Text_Pressed_Color_Key"),
                        ThemeManager.INSTANCE.getColor("Emoji_Return_Text_Color_Key")
                }
        );
        doneButton.setTextColor(returnTextStateList);


        historyButton = (RadioButton) rootView.findViewById(R.id.rb_history);
        greetingButton = (RadioButton) rootView.findViewById(R.id.rb_greeting);
        moodButton = (RadioButton) rootView.findViewById(R.id.rb_mood);
        loveButton = (RadioButton) rootView.findViewById(R.id.rb_love);
        celebrationButton = (RadioButton) rootView.findViewById(R.id.rb_celebration);
        dailyLifeButton = (RadioButton) rootView.findViewById(R.id.rb_dailylife);
        symbolButton = (RadioButton) rootView.findViewById(R.id.rb_symbol);

        // Each tab gets its checked and unchecked backgrounds; the text color list built below
        // gives checked or pressed tabs the pressed color and every other tab the normal one.
        styleCategoryButtons();
        // category bar color
        ColorStateList cateColorList  = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_checked, android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        ThemeManager.INSTANCE.getColor("EmojiArt_Type_Cell_Pressed_Color_Key"),
                        ThemeManager.INSTANCE.getColor("EmojiArt_Type_Cell_Pressed_Color_Key"),
                        ThemeManager.INSTANCE.getColor("EmojiArt_Type_Cell_Pressed_Color_Key"),
                        ThemeManager.INSTANCE.getColor("EmojiArt_Type_Cell_Color_Key")
                }
        );
        // Every child of the group is cast to RadioButton; each gets 8dp of padding left and right
        // and the shared text colors.
        for (int i=0;i<categoryGroup.getChildCount();i++){
            RadioButton b = (RadioButton) categoryGroup.getChildAt(i);
            b.setPadding(DensityUtils.dpToPx(8.0F), 0, DensityUtils.dpToPx(8.0F), 0);
            b.setTextColor(cateColorList);
        }
    }

    private void applyConfig() {
        setCategoryTags();
        updateColumnCount();
    }


    /**
     * Read only when createView runs, so rotating the device later keeps the old span count until
     * the view is built again.
     */
    private void updateColumnCount(){
        columnCount = 2;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = 3;
        }
    }

    /**
     * Each button's tag is its category name; the listener reads it back to know what to load, and
     * selectInitialCategory matches the same names.
     */
    private void setCategoryTags() {
        historyButton.setTag(Constant.ArtCategory.HISTORY.getName());
        greetingButton.setTag(Constant.ArtCategory.GREETING.getName());
        moodButton.setTag(Constant.ArtCategory.MOOD.getName());
        loveButton.setTag(Constant.ArtCategory.LOVE.getName());
        celebrationButton.setTag(Constant.ArtCategory.CELEBRATION.getName());
        dailyLifeButton.setTag(Constant.ArtCategory.DAILYLIFE.getName());
        symbolButton.setTag(Constant.ArtCategory.SYMBOL.getName());
    }

    private void bindCategoryListener() {
        categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                String selectedCategory;
                // Normally the checked button's tag names the category; when the flag is set, the
                // stored field is used once and the flag is cleared, so later taps read tags
                // again.
                if(!ignoreCheckChange){
                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                    selectedCategory = (String) radioButton.getTag();
                }else{
                    ignoreCheckChange = false;
                    selectedCategory = ArtPanel.this.selectedCategory;
                }
                // Saving the category in the application lets the next createView open on the same
                // tab.
                loadCategory(selectedCategory);
                ((FancyApplication) context.getApplicationContext()).setArtCategory(selectedCategory);
            }
        });
    }

    private void selectInitialCategory() {
        // The category last saved by the listener; equals is called on it, so it must be non-null.
        // If it matches none of the seven names, no button is checked and nothing is loaded.
        String defaultCategory = ((FancyApplication) context.getApplicationContext()).getArtCategory();
        ignoreCheckChange = true;
        selectedCategory = defaultCategory;
        if(defaultCategory.equals(Constant.ArtCategory.HISTORY.getName())){
            historyButton.setChecked(true);
        }else if(defaultCategory.equals(Constant.ArtCategory.GREETING.getName())){
            greetingButton.setChecked(true);
        }else if(defaultCategory.equals(Constant.ArtCategory.MOOD.getName())){
            moodButton.setChecked(true);
        }else if(defaultCategory.equals(Constant.ArtCategory.LOVE.getName())){
            loveButton.setChecked(true);
        }else if(defaultCategory.equals(Constant.ArtCategory.CELEBRATION.getName())){
            celebrationButton.setChecked(true);
        }else if(defaultCategory.equals(Constant.ArtCategory.DAILYLIFE.getName())){
            dailyLifeButton.setChecked(true);
        }else if(defaultCategory.equals(Constant.ArtCategory.SYMBOL.getName())){
            symbolButton.setChecked(true);
        }
    }

    /**
     * History comes from ArtHelper's history list; any other name is looked up in the category
     * map, where a missing key gives null and so an empty grid. Each call sets a fresh layout
     * manager and adapter, so the grid rebuilds from the top with the current columnCount.
     */
    private void loadCategory(String selectedCategory){
        if(selectedCategory.equals(Constant.ArtCategory.HISTORY.getName())){
            artList = ArtHelper.INSTANCE.getArtHistroy();
        }else
            artList = ArtHelper.INSTANCE.getArtTypes().get(selectedCategory);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        // This gap strategy lets the staggered layout move items between columns to close gaps
        // left by entries of uneven height.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        artGrid.setLayoutManager(layoutManager);
        artGrid.invalidateItemDecorations();
        artGridAdapter = new ArtGridAdapter();
        artGrid.setAdapter(artGridAdapter);
    }

    private void styleCategoryButtons() {
        styleRadioButton(historyButton);
        styleRadioButton(greetingButton);
        styleRadioButton(moodButton);
        styleRadioButton(loveButton);
        styleRadioButton(celebrationButton);
        styleRadioButton(dailyLifeButton);
        styleRadioButton(symbolButton);
    }

    private void styleRadioButton(RadioButton radioButton) {
        DrawableManager.INSTANCE.createForRadioButtonFromFile(radioButton, "ekb_tab_tag_selected", "ekb_tab_tag");
    }

    /**
     * The entry is added to history before its text is committed, so it appears under the history
     * tab even when no listener is set.
     */
    private void onArtSelected(ArtEntry artEntry) {
        ArtHelper.INSTANCE.addArtHistory(artEntry);
        if (artListener != null) {
            artListener.commitText(artEntry.getText(), false);
        }
    }

    public void setArtListener(TextSink artListener){
        this.artListener = artListener;
    }

    /**
     * Wraps the two colors in a RoundedStateDrawable, so the background is clipped to rounded
     * corners of the given radius in pixels.
     */
    private void setRoundedBackground(TextView button, int pressedColor, int normalColor, int radius) {
        RoundedStateDrawable pressedDrawable = new RoundedStateDrawable();
        pressedDrawable.addColorState(new int[]{android.R.attr.state_pressed}, pressedColor);
        pressedDrawable.addColorState(new int[]{}, normalColor);
        pressedDrawable.setRadius(radius);
        DrawableManager.INSTANCE.setBackgroundDrawable(button, pressedDrawable);
    }

    public class ArtGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public class ArtViewHolder extends RecyclerView.ViewHolder{
            TextView label;

            public ArtViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.art_text);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ArtViewHolder(View.inflate(context, R.layout.art_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewholder, final  int position) {
            ArtViewHolder artViewHolder = (ArtViewHolder)viewholder;

            // Pressed and normal use the same color, so the label's background stays the same when
            // touched; the corner radius comes from the round_rect_radius dimension.
            setRoundedBackground(artViewHolder.label, ThemeManager.INSTANCE.getColor("EmojiArt_Background_Color_Key"),
                    ThemeManager.INSTANCE.getColor("EmojiArt_Background_Color_Key"),
                    (int) context.getResources().getDimension(R.dimen.round_rect_radius));

            artViewHolder.label.setText(artList.get(position).getText());
            artViewHolder.label.setTextColor(ThemeManager.INSTANCE.getColor("EmojiArt_Text_Color_Key"));
            // When tapped, the handler reads artList at the position bound here and passes that
            // entry to onArtSelected.
            artViewHolder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onArtSelected(artList.get(position));
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // An entry whose text is exactly "ART_TIP" gets view type 3; all others get 2.
            return ("ART_TIP".equals(artList.get(position).getText())) ? 3 : 2;
        }

        @Override
        public int getItemCount() {
            // A null list, as from a category missing in the map, counts as zero items.
            return (artList != null) ? artList.size() : 0;
        }

    }
}
