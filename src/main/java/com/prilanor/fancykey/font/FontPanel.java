/*
 * Shows the available fonts as a grid in which the user can pick one. createView inflates the
 * layout and sets a GridLayoutManager whose column count comes from resources. It fills the shared
 * `fonts` field from FontHelper and attaches the inner adapter, which reads that same field, so
 * createView must run before anything binds. Below API M, while the font tip has not been shown,
 * one tip entry with code -2 is appended, and the span lookup stretches it across the full row.
 * Tapping a name stores that font, redraws every row so the check mark moves, shows a toast and
 * switches the activity to its default tab.
 */
package com.prilanor.fancykey.font;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.FkLog;
import com.prilanor.fancykey.controller.DrawableManager;
import com.prilanor.fancykey.controller.FontHelper;
import com.prilanor.fancykey.controller.SharedPreferenceManager;
import com.prilanor.fancykey.controller.ThemeManager;
import com.prilanor.fancykey.ui.base.ContextHolder;
import com.prilanor.fancykey.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class FontPanel extends ContextHolder {

    private List<FontItem> fonts = new ArrayList<>();
    private RecyclerView fontRecycler;
    private FontAdapter adapter;
    private ViewGroup rootView;

    public FontPanel(Context context) {
        super(context);
    }

    public ViewGroup createView() {
        rootView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.font_view, null);
        fontRecycler = (RecyclerView)rootView.findViewById(R.id.fontRecyclerView);
        // The column count read here is the same value the span lookup returns for the tip, so the
        // tip row fills exactly one full row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, context.getResources().getInteger(R.integer.font_columns));
        fontRecycler.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int pos) {
                // By default each item takes one cell. Any exception, such as a position outside
                // the list, is logged and falls back to one cell rather than breaking layout.
                int count = 1;
                try {
                    // the font tip item (code -2) spans the whole row
                    if (!SharedPreferenceManager.INSTANCE.hasShowFontTip() && !fonts.isEmpty()
                            && -2 == fonts.get(pos).getCode().intValue())  {
                        count = context.getResources().getInteger(R.integer.font_columns);
                    }
                } catch (Exception e) {
                    FkLog.error(e.getLocalizedMessage());
                }

                return count;
            }
        });

        // The new empty list is replaced at once by FontHelper's list. The lookup and the adapter
        // read the `fonts` field each time they are called, so they see whatever list is assigned
        // here.
        fonts = new ArrayList<>();
        fonts = FontHelper.INSTANCE.getFonts();
        // Checking the last element keeps a second tip from being appended when the list already
        // ends with one. An empty list gets no tip.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !SharedPreferenceManager.INSTANCE.hasShowFontTip()
                && !fonts.isEmpty() && -2 != fonts.get(fonts.size() - 1).getCode().intValue()) {
            fonts.add(new FontItem(-2));
        }

        adapter = new FontAdapter(context);
        fontRecycler.setAdapter(adapter);
        return rootView;
    }

    public class FontAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public  Context context;

        public FontAdapter(Context context) {
            this.context = context;
        }

        /**
         * Compares the stored font code with the item's boxed code. The unboxing throws if an
         * item's code is null.
         */
        private boolean isChosen(int position) {
            return SharedPreferenceManager.INSTANCE.getFontCode() == fonts.get(position).getCode().intValue();
        }

        private String chosenMessage(String name) {
            return name + " is chosen";
        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FontViewHolder(View.inflate(FontPanel.this.context, R.layout.font_view_item, null));
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same view type, so one FontViewHolder layout serves all
            // positions.
            return 2;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Each bind sets the check drawable and then shows or hides it, so a recycled holder
            // never keeps a stale check mark.
            Drawable checkDrawable = DrawableManager.INSTANCE.create("fs_selected");
            FontViewHolder viewHolder = (FontViewHolder) holder;
            viewHolder.checkView.setImageDrawable(checkDrawable);
            viewHolder.nameView.setText(fonts.get(position).getName());
            viewHolder.nameView.setTextColor(ThemeManager.INSTANCE.getColor("Fonts_Text_Color_Key"));
            viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel's context must be a `MainActivity`; otherwise the cast after the
                    // toast throws. The tip item (code -2) is no font and is not chosen.
                    if (-2 == fonts.get(position).getCode().intValue()) {
                        return;
                    }
                    FontHelper.INSTANCE.setFont(fonts.get(position).getCode());
                    // Rebinding all rows lets isChosen move the check mark from the old font to
                    // the new one.
                    FontAdapter.this.notifyDataSetChanged();
                    Toast.makeText(FontPanel.this.context, chosenMessage(fonts.get(position).getName()), Toast.LENGTH_SHORT).show();
                    ((MainActivity) FontPanel.this.context).selectDefaultTab();
                }
            });
            // GONE rather than INVISIBLE, so an unchosen row reserves no space for the check
            // image.
            viewHolder.checkView.setVisibility(isChosen(position)?View.VISIBLE:View.GONE);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return fonts.size();
        }

        /**
         * Caches the name and check views once per inflated row, so binds skip the findViewById
         * lookups.
         */
        public class FontViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public ImageView checkView;

            public FontViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.font_name);
                checkView = (ImageView) view.findViewById(R.id.font_chosen);
            }
        }

    }
}
