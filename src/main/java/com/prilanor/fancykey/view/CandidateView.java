/*
 * A suggestion bar that draws a list of Candidate words in a row and commits the one the user
 * taps. setSuggestions copies the list. Each onDraw then measures the words, lays out as many as
 * fit, shares the leftover width between them, and works out touchedIndex from the last touch x.
 * onTouchEvent records touchX and triggers a redraw. On ACTION_UP it passes the candidate at
 * touchedIndex to MainActivity.commitSuggestion, so setMainActivity must be called before the
 * first tap. A runnable posted 500 ms after ACTION_DOWN reports a still, unreleased press to the
 * long-touch listener.
 */
package com.prilanor.fancykey.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.Constant;
import com.prilanor.fancykey.controller.ThemeManager;
import com.prilanor.fancykey.prediction.Candidate;
import com.prilanor.fancykey.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * candidates bar
 */
public class CandidateView extends View {

    /**
     * Receives the candidate under a finger that stays down, without moving past the touch slop,
     * for the whole long-press delay.
     */
    interface CandidateLongTouchListener {
        void onCandidateLongTouch(Candidate word);
    }

    /**
     * Worked out once, when the class loads, from 48 dp. It is added to every measured text width,
     * so each item's width is its text plus this padding.
     */
    private static final int itemPadding =  DensityUtils.dpToPx(48.0F); //to wide for you, decrease it.
    /**
     * The left margin of the first item is half the padding, which is 24 dp.
     */
    private static final int startOffset = itemPadding / 2;

    /**
     * This is recomputed on every draw, and -1 means no item is under the finger. Both ACTION_UP
     * and the long-press runnable read whatever value the last draw left here.
     */
    private int touchedIndex;

    private MainActivity mainActivity;

    private Paint paint;
    private int textColor;
    private List<Candidate> suggestions;

    //------long press-------
    private CandidateLongTouchListener longTouchListener;
    private Runnable longPressRunnable;
    /**
     * This field is static, so every instance's init overwrites it with the slop for its own
     * context.
     */
    private static int touchSlop;
    private int downX, downY;
    private boolean moved;
    private boolean released;
    private Candidate longPressCandidate;
    //-----------------------


    private int autoCorrectColor;

    private int touchX = -1;
    /**
     * onDraw fills these only for the visible prefix of suggestions. Only indices below
     * visibleCount hold current values.
     */
    private int[] itemWidths = new int[48];     //calc each item widths when render
    private int[] itemX = new int[48];
    private int visibleCount = 0;
    /**
     * Kept between draws, so a long single word reuses the same cut length until a word that fits,
     * or a new list, resets it to 0.
     */
    private int truncateLength;

    public CandidateView(Context context) {
        super(context);
        longPressCandidate = null;
        init(context);
    }

    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        longPressCandidate = null;
        init(context);
    }

    public void init(Context context) {
        Resources resources = context.getResources();
        int candidateTextColor = ThemeManager.INSTANCE.getColor("Predict_Text_Color_Key");

        autoCorrectColor = ThemeManager.INSTANCE.getColor("Predict_AutoCorrection_Color_Key");
        textColor =ThemeManager.INSTANCE.getColor("Predict_Text_Color_Key");


        paint = new Paint();
        // The paint starts in the regular text color. drawSuggestions later sets the bold flag and
        // the color again for each item.
        paint.setColor(candidateTextColor);
        paint.setAntiAlias(true);
        float textSize = resources.getDimensionPixelSize(R.dimen.candidate_font_height);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(0);

        initLongPressRunnable();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * if touch draw depressed background, effect like a button
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (canvas != null) {
            super.onDraw(canvas);
        }
        if (suggestions == null) return;
        int x = startOffset;
        int count = suggestions.size();
        int height = (int) Constant.candidateBarHeight;
        int viewWidth = getWidth();
        final Paint paint = this.paint;
        int touchX = this.touchX;
        // This is the text baseline. It centers the text size within the bar height and then
        // subtracts ascent, which is negative, to move down from the top of the text to the
        // baseline.
        int y = (int) ((height - this.paint.getTextSize()) / 2 - this.paint.ascent());

        visibleCount = 0;
        // A finger that left every candidate leaves nothing to commit.
        touchedIndex = -1;
        int firstWordWidth = 0;
        String firstWordStr = null;
        //get suggestion item widths and x
        for (int i = 0; i < count; i++) {

            String suggestion = suggestions.get(i).getText();
            int wordWidth = (int) paint.measureText(suggestion) + itemPadding;

            //record first word
            if(i == 0){
                firstWordWidth = wordWidth;
                firstWordStr = suggestion;
            }

            // If earlier items fit, only they are drawn, and this word and all later ones are
            // dropped. If even the first word does not fit, it is still recorded as the single
            // visible item.
            if (x + wordWidth > viewWidth) {         //no more space to show
                if (i > 0) {
                    drawSuggestions(canvas, paint, touchX, x, y, viewWidth,firstWordStr,firstWordWidth);

                } else {     //only one candidates but over length;
                    itemX[i] = x;
                    itemWidths[i] = wordWidth;

                    visibleCount++;
                    drawSuggestions(canvas, paint, touchX, x + wordWidth, y, viewWidth,firstWordStr,firstWordWidth);
                }
                break;
            }
            itemX[i] = x;
            itemWidths[i] = wordWidth;

            visibleCount++;
            x += wordWidth;
            boolean lastItem = i == count - 1;
            boolean onlyItem = count == 1;

            if (onlyItem || lastItem) {           //only item or last item at end of text view
                drawSuggestions(canvas, paint, touchX, x, y, viewWidth,firstWordStr,firstWordWidth);
                break;
            }
        }
    }

    private void drawSuggestions(Canvas canvas, Paint paint, int touchX, int x, int y, int viewWidth,String firstWordStr,int firstWordWidth) {

        // Spare width is shared out by adding averageWidth times the index. In the example above,
        // (1000-740)/2 = 130, so the words are drawn at 48 and 344+130=474.
        if (visibleCount > 0) {
            int averageWidth = (viewWidth - x) / visibleCount;
            for (int i = 0; i < visibleCount; i++) {
                int offset = averageWidth * i;
                int averageX = itemX[i] + offset;  //word text x
                //current word is auto correct;    corrected word also bold
                boolean isAutoCorrect = i == 0 && suggestions.get(i).getType() == 3;
                boolean isCorrectedWord = i == 1 && (suggestions.get(i).getType() == 3 || suggestions.get(i).getType() == 7) &&
                        (suggestions.get(i - 1).getType() == 1 || suggestions.get(i - 1).getType() == 2);
                if (isAutoCorrect || isCorrectedWord) {

                    paint.setFakeBoldText(true);
                    paint.setColor(autoCorrectColor);
                } else {
                    paint.setFakeBoldText(false);
                    paint.setColor(textColor);
                }

                // When only one item is visible, it is drawn at startOffset and may be shortened
                // in the middle. touchedIndex becomes 0 whatever touchX is, so a release anywhere
                // on the bar commits it.
                if(visibleCount == 1 && i == 0){
                    if(firstWordStr!= null && firstWordWidth>0){
                        try {
                            String usingWord = firstWordStr;
                            int wordWidth = firstWordWidth;
                            if(wordWidth >= viewWidth){
                                if(truncateLength == 0){
                                    // A 23-character word gives (23-3)/2 = 10. The first pass
                                    // keeps 9 characters, then "...", then the last 9, which is 21
                                    // characters in all. Each later pass cuts the already
                                    // shortened string by one more character on each side.
                                    truncateLength = (firstWordStr.length() - 3)/2;
                                }
                                int extraCut = 1;
                                // The loop stops once the padded width fits or once the cut length
                                // would reach 0, so a word that is still too wide is drawn at its
                                // last cut.
                                while(wordWidth>=viewWidth && (truncateLength - extraCut)>0){
                                    usingWord = usingWord.substring(0,truncateLength - extraCut)+"..."+usingWord.substring(usingWord.length()-truncateLength+extraCut);
                                    wordWidth = (int) paint.measureText(usingWord) + itemPadding;
                                    extraCut++;
                                }
                            }else{
                                truncateLength = 0;
                            }

                            canvas.drawText(usingWord, startOffset, y, paint);
                            touchedIndex = i;
                        }catch (Exception e){
                            drawSuggestionAt(canvas,paint,touchX,averageX,y,i);
                        }

                    }
                }else{
                    drawSuggestionAt(canvas,paint,touchX,averageX,y,i);
                }
            }
        }
    }

    private void drawSuggestionAt(Canvas canvas, Paint paint, int touchX, int averageX, int y, int i) {
        canvas.drawText(suggestions.get(i).getText(), averageX, y, paint);
        // The hit test runs from the text's x position across the item's padded width. A match
        // redraws the word on top in the auto-correct color without bold and marks it as touched.
        if (touchX >= averageX && touchX < (averageX + itemWidths[i])) {
            paint.setFakeBoldText(false);
            paint.setColor(autoCorrectColor);
            canvas.drawText(suggestions.get(i).getText(), averageX, y, paint);
            touchedIndex = i;
        }
    }





    /**
     * The list is copied, so later changes to the caller's list do not affect the bar. A null list
     * leaves the empty list that clearSuggestions set.
     */
    public void setSuggestions(List<Candidate> suggestions) {
        clearSuggestions();
        if(suggestions != null){
            this.suggestions = new ArrayList<>(suggestions);
        }
        invalidate();
        requestLayout();
    }

    public void clearSuggestions() {
        suggestions = new ArrayList<>();
        truncateLength = 0;
        touchX = -1;
        touchedIndex = -1;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent me) {
        int action = me.getAction();
        int x, y;
        // This is recorded for every action before the switch. The invalidate that follows lets
        // the next draw hit-test against it.
        touchX = (int) me.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                x = (int) me.getX();
                y = (int) me.getY();
                invalidate();
                downX = x;
                downY = y;
                moved = false;
                released = false;
                // Any earlier pending check is removed before a new one is posted, so only one
                // long-press check is pending at a time.
                removeCallbacks(longPressRunnable);
                //start to see if long press
                postDelayed(longPressRunnable, 500);

                break;
            case MotionEvent.ACTION_MOVE:
                x = (int) me.getX();
                y = (int) me.getY();
                if (!moved) {
                    if (Math.abs(downX - x) > touchSlop || Math.abs(downY - y) > touchSlop) {
                        moved = true;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                x = (int) me.getX();
                y = (int) me.getY();
                released = true;
                // The index comes from the last draw, which used the position from the last move.
                // It is cleared here so a later draw starts with no item selected.
                if (touchedIndex >= 0 && suggestions != null) {
                    mainActivity.commitSuggestion(suggestions.get(touchedIndex));
                }
                touchedIndex = -1;
                resetTouchState();
                requestLayout();
                break;
        }

        return true;
    }

    private void resetTouchState() {
        touchX = -1;
        invalidate();
    }


    public void initLongPressRunnable() {
        longPressRunnable = new Runnable() {
            public void run() {
                // The candidate is read at the moment the delay ends. Then a release, a move
                // beyond the slop, or a candidate that is empty or contains a double quote stops
                // the callback. The stored candidate is cleared only after it has been passed to a
                // listener.
                if (touchedIndex > -1) {
                    longPressCandidate = suggestions.get(touchedIndex);
                }
                if (!released && !moved && isLongPressable(longPressCandidate)) {
                    if(longTouchListener != null){
                        longTouchListener.onCandidateLongTouch(longPressCandidate);
                        longPressCandidate = null;
                    }
                }
            }
        };
    }

    public void setonCandidateLongTouchListener(CandidateLongTouchListener listener) {
        this.longTouchListener = listener;
    }

    /**
     * Returns an empty string when there is no list or the list is empty. Otherwise it returns the
     * display text of the first candidate, not its plain text.
     */
    public String getFirstSuggestion(){
        if(suggestions == null) return "";
        if(suggestions.size() == 0) return "";
        return suggestions.get(0).getDisplayText();
    }

    private boolean isLongPressable(Candidate word) {
        return word != null && !TextUtils.isEmpty(word.getText()) && !word.getText().contains("\"");
    }
}
