/*
 * Starts the app without the companion keyboard and checks that the toolbar title is the app's
 * input method name, that the keyboard preview is visible and that the content frame's first child
 * is the MultiView typing page.
 */
package com.prilanor.fancykey.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheToolbarAndTheKeyboardPreview() throws InterruptedException {
        // false leaves the companion keyboard off, unlike the start(true) used in
        // LRKeyboardViewTest.
        MainActivity activity = AppStart.start(false);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.ime_name), toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboard).getVisibility());
        ViewGroup content = activity.findViewById(R.id.frameLayout);
        assertTrue(content.getChildAt(0) instanceof MultiView);
    }
}
