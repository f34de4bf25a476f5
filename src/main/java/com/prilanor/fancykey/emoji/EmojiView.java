/*
 * Builds the emoji keyboard panel: it inflates the layout, themes the delete, return and category
 * buttons, and shows the chosen category's entries in a RecyclerView grid. getView must be called
 * first. It wires the views, tags each category tab with its category name, and checks the tab
 * saved in the application; that check fires the RadioGroup listener and so reaches showCategory.
 * On the first selection the grid starts empty while a background task fills the shared
 * categoryEmojis map for every category, and the UI thread swaps the list in if that category is
 * still selected. Picking a cell records it in history and commits its text through the TextSink,
 * as the delete key ("\b") and return key ("\n") also do.
 */
package com.prilanor.fancykey.emoji;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.Constant;
import com.prilanor.fancykey.FancyApplication;
import com.prilanor.fancykey.FkLog;
import com.prilanor.fancykey.controller.DrawableManager;
import com.prilanor.fancykey.controller.EmojiHelper;
import com.prilanor.fancykey.controller.SharedPreferenceManager;
import com.prilanor.fancykey.controller.ThemeManager;
import com.prilanor.fancykey.model.KeyCodeTag;
import com.prilanor.fancykey.prediction.TextSink;
import com.prilanor.fancykey.ui.base.ContextHolder;
import com.prilanor.fancykey.utils.DensityUtils;
import com.prilanor.fancykey.view.LongPressDeleteButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class EmojiView extends ContextHolder {

    /**
     * The list the adapter reads on every call. It is replaced whole when the category changes,
     * and null means zero items. For non-history categories it is the same list object stored in
     * categoryEmojis, so adding the tip marker to it also changes the map's entry.
     */
    private List<String> currentEmojis;

    private LinearLayout rootView;
    private RadioGroup categoryGroup;
    private RadioButton historyTab;
    private RadioButton peopleTab;
    private RadioButton natureTab;
    private RadioButton symbolTab;
    private RadioButton objectTab;
    private RadioButton placeTab;
    private RadioButton kaomojiTab;
    private RecyclerView emojiGrid;

    /**
     * Tag of the checked tab. The background load compares its result against this, so a load that
     * finishes late cannot replace the list of a category chosen after it started.
     */
    private String currentCategory;

    /**
     * Synchronized because EmojiDataLoader writes every category from a background thread while
     * the UI thread reads entries in showCategory and in the load continuation.
     */
    private Map<String, List<String>> categoryEmojis = Collections.synchronizedMap(new HashMap<String, List<String>>());

    /**
     * May be null; every commit checks it first, so nothing is sent before a listener is set.
     */
    private TextSink keyOutputListener;

    /**
     * Set by restoreSelectedTab before it checks a tab. While it is true, showCategory shows an
     * empty grid and starts the background load instead of reading categoryEmojis directly.
     */
    private boolean initialSelection = false;
    /**
     * Rebuilt on each showCategory call with the kaomoji text size; the width-based span lookup
     * measures cell text with it.
     */
    private TextPaint measurePaint;
    private EmojiAdapter emojiAdapter;

    public EmojiView(Context context) {
        super(context);
    }

    /**
     * The order matters: initViews fills the tab fields that assignTabTags needs, and the listener
     * must be bound before restoreSelectedTab so that checking a tab reaches showCategory. Each
     * call inflates a fresh root view.
     */
    public ViewGroup getView() {
        initViews();
        setupTabTags();
        bindCategoryListener();
        restoreSelectedTab();
        return rootView;
    }

    private void initViews(){
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.emoji_view, null);
        emojiGrid = (RecyclerView) rootView.findViewById(R.id.rv_emojiGrid);
        categoryGroup = (RadioGroup)rootView.findViewById(R.id.rg_emojiCategory);
        DrawableManager.INSTANCE.setBackgroundDrawable(rootView.findViewById(R.id.hsv_emojiType), DrawableManager.INSTANCE.create("ekb_tab_bg"));

        // delete key
        LongPressDeleteButton deleteKey = (LongPressDeleteButton)rootView.findViewById(R.id.ib_delete);
        deleteKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(keyOutputListener != null){
                    // Delete goes through the same commitText path as emoji, as a backspace
                    // character that the sink must handle.
                    keyOutputListener.commitText("\b",false);
                }
            }
        });
        DrawableManager.INSTANCE.createForButtonFromFile(deleteKey,"ekb_btn_function15_pressed","ekb_btn_function15");
        deleteKey.setDeleteIcon(DrawableManager.INSTANCE.createStateListDrawable("kb_btnimage_delete_pressed","kb_btnimage_delete"));

        // return key
        Button doneKey = (Button)rootView.findViewById(R.id.ib_done);
        doneKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(keyOutputListener != null){
                    keyOutputListener.commitText("\n",false);
                }
            }
        });
        DrawableManager.INSTANCE.createForButtonFromFile(doneKey,"ekb_btn_function15_pressed","ekb_btn_function15");
        doneKey.setTag(new KeyCodeTag("return"));
        // A ColorStateList uses the first state set that matches: unpressed gets the normal color,
        // pressed gets the pressed color, and the empty set is a fallback.
        int[][] states = new int[][] {
                new int[] {-android.R.attr.state_pressed},
                new int[] {android.R.attr.state_pressed},
                new int[] { }
        };
        int[] colorArray = new int[] {ThemeManager.INSTANCE.getColor("Emoji_Return_Text_Color_Key"),ThemeManager.INSTANCE.getColor("Emoji_Return_Text_Pressed_Color_Key"),ThemeManager.INSTANCE.getColor("Emoji_Return_Text_Color_Key")};
        ColorStateList colorList = new ColorStateList(states,colorArray );
        doneKey.setTextColor(colorList);

        initTabs();
        // color for type
        int[][] typeStates = new int[][] {
                new int[] { android.R.attr.state_checked},
                new int[] {android.R.attr.state_pressed},
                new int[] { android.R.attr.state_checked, android.R.attr.state_pressed },
                new int[] { }
        };
        // Its entries match typeStates by index, so a checked or pressed tab gets the pressed
        // color and any other tab gets the normal color.
        int[] typeColorArray = new int[] {ThemeManager.INSTANCE.getColor("EmojiArt_Type_Cell_Pressed_Color_Key"),ThemeManager.INSTANCE.getColor("EmojiArt_Type_Cell_Pressed_Color_Key"),ThemeManager.INSTANCE.getColor("EmojiArt_Type_Cell_Pressed_Color_Key"),ThemeManager.INSTANCE.getColor("EmojiArt_Type_Cell_Color_Key")};

        // Every child of the group is cast to RadioButton, so any other kind of child would throw
        // ClassCastException. Each tab gets 8dp of horizontal padding and its own ColorStateList.
        for(int i =0 ; i < categoryGroup.getChildCount() ;i++) {
           RadioButton btn = (RadioButton)categoryGroup.getChildAt(i);
            btn.setPadding(DensityUtils.dpToPx(8.0F),0, DensityUtils.dpToPx(8.0F),0);
            ColorStateList typeColorList = new ColorStateList(typeStates,typeColorArray);
            btn.setTextColor(typeColorList);
        }
    }

    private void setupTabTags(){
        assignTabTags();
    }

    /**
     * assign the tags of tabs
     * */
    private void assignTabTags()
    {
        // These names are the keys used by the tab listener, categoryEmojis, the loader and the
        // category saved in the application.
        historyTab.setTag(Constant.EmojiCategory.HISTORY.getName());
        peopleTab.setTag(Constant.EmojiCategory.PEOPLE.getName());
        natureTab.setTag(Constant.EmojiCategory.NATURE.getName());
        symbolTab.setTag(Constant.EmojiCategory.SYMBOL.getName());
        objectTab.setTag(Constant.EmojiCategory.OBJECT.getName());
        placeTab.setTag(Constant.EmojiCategory.PLACE.getName());
        kaomojiTab.setTag(Constant.EmojiCategory.KAOMOJI.getName());
    }

    private void bindCategoryListener(){
        categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton btn = (RadioButton)group.findViewById(checkedId);
                // The tag is stored before showCategory runs, so a load started by that call
                // compares against the new value. Saving it in the application lets the next
                // getView restore this tab.
                String tag = (String)btn.getTag();
                currentCategory = tag;
                showCategory(tag);
                ((FancyApplication)context.getApplicationContext()).setEmojiCategory(tag);
            }
        });
    }

    private void restoreSelectedTab(){
        // The saved category must not be null, because equals is called on it. If it matches no
        // name below, no tab is checked, showCategory never runs and the grid gets no adapter.
        String category = ((FancyApplication)context.getApplicationContext()).getEmojiCategory();
        initialSelection = true;
        currentCategory = category;
        if(category.equals(Constant.EmojiCategory.HISTORY.getName())){
            historyTab.setChecked(true);
        } else if(category.equals(Constant.EmojiCategory.PEOPLE.getName())){
            peopleTab.setChecked(true);
        } else if(category.equals(Constant.EmojiCategory.NATURE.getName())){
            natureTab.setChecked(true);
        } else if(category.equals(Constant.EmojiCategory.SYMBOL.getName())){
            symbolTab.setChecked(true);
        } else if(category.equals(Constant.EmojiCategory.OBJECT.getName())){
            objectTab.setChecked(true);
        } else if(category.equals(Constant.EmojiCategory.PLACE.getName())){
            placeTab.setChecked(true);
        } else if(category.equals(Constant.EmojiCategory.KAOMOJI.getName())){
            kaomojiTab.setChecked(true);
        }
    }

    /**
     * It loads every category, not only the one it was built with. It returns that name so the
     * continuation can tell whether the result still matches the selected tab.
     */
    private class EmojiDataLoader implements Callable{

        private String category;

        EmojiDataLoader(String category){
            this.category = category;
        }

        @Override
        public Object call()
        {
            return loadEmojiData();
        }

        public String loadEmojiData(){
            //add history
            EmojiView.this.categoryEmojis.put(Constant.EmojiCategory.HISTORY.getName(), EmojiHelper.INSTANCE.getEmojiHistroy());
            //add people
            List<String> peopleEmojis = EmojiHelper.INSTANCE.getEmojiTypes().get(Constant.EmojiCategory.PEOPLE.getName());
            // Below API 23, and while the tip has not yet been shown, the "EMOJI_TIP" marker is
            // appended once to a non-empty people list. Checking the last element stops a second
            // marker when the load runs again.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&!SharedPreferenceManager.INSTANCE.hasShowEmojiTip() && !peopleEmojis.isEmpty() && !"EMOJI_TIP".equals(peopleEmojis.get(peopleEmojis.size()-1))){
                peopleEmojis.add("EMOJI_TIP");
            }
            EmojiView.this.categoryEmojis.put(Constant.EmojiCategory.PEOPLE.getName(), peopleEmojis);
            //add nature
            EmojiView.this.categoryEmojis.put(Constant.EmojiCategory.NATURE.getName(), EmojiHelper.INSTANCE.getEmojiTypes().get(Constant.EmojiCategory.NATURE.getName()));
            //add object
            EmojiView.this.categoryEmojis.put(Constant.EmojiCategory.OBJECT.getName(), EmojiHelper.INSTANCE.getEmojiTypes().get(Constant.EmojiCategory.OBJECT.getName()));
            //add place
            EmojiView.this.categoryEmojis.put(Constant.EmojiCategory.PLACE.getName(), EmojiHelper.INSTANCE.getEmojiTypes().get(Constant.EmojiCategory.PLACE.getName()));
            //add symbol
            EmojiView.this.categoryEmojis.put(Constant.EmojiCategory.SYMBOL.getName(), EmojiHelper.INSTANCE.getEmojiTypes().get(Constant.EmojiCategory.SYMBOL.getName()));
            // KAOMOJI
            EmojiView.this.categoryEmojis.put(Constant.EmojiCategory.KAOMOJI.getName(), EmojiHelper.INSTANCE.getEmojiTypes().get(Constant.EmojiCategory.KAOMOJI.getName()));
            return category;
        }
    }

    /**
     * It picks the list to show, builds a grid layout whose column count and span rules depend on
     * the category, and attaches a new adapter. During the initial selection it also starts the
     * background load.
     */
    private void showCategory(String category){
        if(initialSelection){
            // start empty; the data is loaded in the background below
            currentEmojis = new ArrayList<>();
        } else {
            if(category.equals(Constant.EmojiCategory.HISTORY.getName())){
                // History comes straight from EmojiHelper rather than from categoryEmojis, so
                // emoji picked since the load appear.
                currentEmojis = EmojiHelper.INSTANCE.getEmojiHistroy();
            } else {
                currentEmojis = categoryEmojis.get(category);
                // add last cell for tips
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M && category.equals(Constant.EmojiCategory.PEOPLE.getName()) && !SharedPreferenceManager.INSTANCE.hasShowEmojiTip() && currentEmojis!= null && !currentEmojis.isEmpty() && !"EMOJI_TIP".equals(currentEmojis.get(currentEmojis.size()-1))){
                    currentEmojis.add("EMOJI_TIP");
                }
            }
        }
        measurePaint = new TextPaint();
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.kaomoji_text_size);
        measurePaint.setTextSize(textSize);
        // The columns are 4 for kaomoji, 6 when the emoji style is above 0, and 7 otherwise. For
        // example, the people tab with style 0 gets 7 columns.
        int spanCount = 7;
        if(category.equals(Constant.EmojiCategory.KAOMOJI.getName())){
            spanCount = 4;
        } else if(SharedPreferenceManager.INSTANCE.getEmojiStyle() > 0){
            spanCount = 6;
        }
        final int columns = spanCount;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context,columns);
        if(category.equals(Constant.EmojiCategory.PEOPLE.getName())){
            // The tip marker's cell spans the whole row, for example 7 columns with style 0. Every
            // other cell, or any position that throws, gets span 1 and the error is logged.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int spanSize = 1;
                    try {
                        if(!SharedPreferenceManager.INSTANCE.hasShowEmojiTip() && !currentEmojis.isEmpty() && "EMOJI_TIP".equals(currentEmojis.get(position))){
                            spanSize = columns;
                        }
                    } catch (Exception e) {
                        FkLog.error(e.getLocalizedMessage());
                    }
                    return spanSize;
                }
            });
        }

        // Each cell spans ceil(text width / column width), capped at the column count. For
        // example, with 4 kaomoji columns, text measuring 2.3 column widths takes 3 spans, and
        // text measuring 5.2 widths is capped at 4. The category checks rule each other out, so at
        // most one lookup is set.
        if(category.equals(Constant.EmojiCategory.HISTORY.getName()) || category.equals(Constant.EmojiCategory.KAOMOJI.getName())) {
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int spanNum = 1;
                    try {
                        String text = currentEmojis.get(position);
                        spanNum = (int)Math.ceil(measurePaint.measureText(text)/ DensityUtils.dpToPx(Constant.screenWidth/columns));
                        if(spanNum>columns) spanNum = columns;

                    } catch (Exception e) {
                        FkLog.error(e.getLocalizedMessage());
                    }
                    return spanNum;
                }
            });
        }
        // set layout manager
        emojiGrid.setLayoutManager(gridLayoutManager);

        // set adapter
        emojiAdapter = new EmojiAdapter();
        // The adapter reads the currentEmojis field itself, so replacing that field and calling
        // notifyDataSetChanged is enough to refresh the grid.
        emojiGrid.setAdapter(emojiAdapter);
        if(initialSelection){
            // EmojiDataLoader fills categoryEmojis for every category and hands back the name it
            // was built with. currentEmojis is swapped and the adapter refreshed only when
            // task.getResult() is still the selected category, and it is used as the key.
            Task.callInBackground(new EmojiDataLoader(category)).onSuccess(new Continuation<String, Void>() {
                @Override
                public Void then(Task<String> task) {
                    // The continuation runs on the UI thread, the same thread as the tab listener,
                    // so it reads currentCategory in step with tab changes.
                    if(task.getResult() != null && task.getResult().equals(currentCategory)){
                        currentEmojis = categoryEmojis.get(task.getResult());
                        emojiGrid.getAdapter().notifyDataSetChanged();
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Must run after rootView is inflated. It fills the seven tab fields that assignTabTags,
     * restoreSelectedTab and the adapter use, and gives each tab its selected and unselected
     * drawables.
     */
    public void initTabs(){
        historyTab = (RadioButton) rootView.findViewById(R.id.rb_history);
        peopleTab = (RadioButton) rootView.findViewById(R.id.rb_face);
        natureTab = (RadioButton) rootView.findViewById(R.id.rb_nature);
        symbolTab = (RadioButton) rootView.findViewById(R.id.rb_symbols);
        objectTab = (RadioButton) rootView.findViewById(R.id.rb_objects);
        placeTab = (RadioButton) rootView.findViewById(R.id.rb_others);
        kaomojiTab = (RadioButton) rootView.findViewById(R.id.rb_kaomoji);

        styleTab(historyTab);
        styleTab(peopleTab);
        styleTab(natureTab);
        styleTab(symbolTab);
        styleTab(objectTab);
        styleTab(placeTab);
        styleTab(kaomojiTab);
    }

    private void styleTab(RadioButton tabBtn){
        DrawableManager.INSTANCE.createForRadioButtonFromFile(tabBtn,"ekb_tab_tag_selected","ekb_tab_tag");
    }

    /**
     * when emoji clicked, call this method
     */

    private void onEmojiPicked(String emojiSource){
        // The pick is added to history before the listener check, so it is recorded even when no
        // listener is set.
        EmojiHelper.INSTANCE.addEmojiHistory(emojiSource);
        if(keyOutputListener != null){
            keyOutputListener.commitText(emojiSource,false);
        }
    }
    /**
     * setter method for the key output listener
     */
    public void setKeyOutputListener(TextSink listener){
        this.keyOutputListener = listener;
    }

    /**
     * Every method reads the outer currentEmojis at call time, so positions refer to whichever
     * list is current.
     */
    class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.emoji_item,null);
            return new EmojiViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            EmojiViewHolder holder = (EmojiViewHolder) viewHolder;
            // The tip marker is no emoji: nothing is shown or committed for it.
            if("EMOJI_TIP".equals(currentEmojis.get(position))){
                holder.emojiText.setVisibility(View.GONE);
                holder.largeEmojiText.setVisibility(View.GONE);
                return;
            }
            // The large text view is used when the emoji style is above 0, when the kaomoji tab is
            // checked, or when the string is longer than 2 UTF-16 units. An emoji stored as one
            // surrogate pair (length 2) stays small, while a kaomoji of several characters goes
            // large. The theme text color is set only for kaomoji and long strings.
            if(SharedPreferenceManager.INSTANCE.getEmojiStyle() > 0 || kaomojiTab.isChecked() || currentEmojis.get(position).length() > 2){
                holder.emojiText.setVisibility(View.GONE);
                holder.largeEmojiText.setVisibility(View.VISIBLE);
                holder.largeEmojiText.setText(currentEmojis.get(position));
                if(kaomojiTab.isChecked() || currentEmojis.get(position).length() > 2){
                    holder.largeEmojiText.setTextColor(ThemeManager.INSTANCE.getColor("Emoji_Text_Color_Key"));
                }
                holder.largeEmojiText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry is read when the cell is clicked, using the position bound to
                        // the cell.
                        onEmojiPicked(currentEmojis.get(position));
                    }
                });
            } else {
                holder.emojiText.setVisibility(View.VISIBLE);
                holder.largeEmojiText.setVisibility(View.GONE);
                holder.emojiText.setText(currentEmojis.get(position));
                holder.emojiText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onEmojiPicked(currentEmojis.get(position));
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The tip marker gets its own view type, 3, even though both types inflate the same
            // layout. RecyclerView reuses holders only within a type, so tip holders, whose text
            // views are hidden, are kept apart from emoji holders (type 2).
            int type = 2;
            if(currentEmojis.get(position).equals("EMOJI_TIP")){
                type = 3;
            }
            return type;
        }

        @Override
        public int getItemCount() {
            // A category with no entry in categoryEmojis leaves currentEmojis null, and the grid
            // then shows zero items instead of throwing.
            return currentEmojis == null ? 0 : currentEmojis.size();
        }

        public class EmojiViewHolder extends RecyclerView.ViewHolder {

            public TextView largeEmojiText;
            public TextView emojiText;

            /**
             * Both text views come from emoji_item; onBindViewHolder shows at most one of them per
             * cell.
             */
            public EmojiViewHolder(View itemView) {
                super(itemView);
                largeEmojiText = (TextView) itemView.findViewById(R.id.emoji_icon_tv);
                emojiText = (TextView) itemView.findViewById(R.id.emoji_icon);
            }



        }
    }

}
