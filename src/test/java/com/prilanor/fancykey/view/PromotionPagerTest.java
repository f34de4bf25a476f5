/*
 * Tests the promotion banners: rows served by a StubParseServer on port 1337, the pick that
 * AdsPagerAdapter makes from its source list, pages that keep the entry they were bound to, and
 * the wrap-around of LoopViewPager. The targets helper builds each page of an adapter into a
 * throwaway FrameLayout, clicks its image and collects the id query parameter of the started
 * activity, so the tests compare sets of launched package names. Time moves by idling the
 * Robolectric main looper, which also drives the auto-scroll. A server is started only by the
 * first test, and stopServer stops it when one is set.
 */
package com.prilanor.fancykey.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fancykey.theme.minecube.R;
import com.parse.server.StubParseServer;
import com.facebook.ads.Ad;
import com.prilanor.fancykey.AppStart;
import com.prilanor.fancykey.controller.ParseManager;
import com.prilanor.fancykey.controller.SharedPreferenceManager;
import com.prilanor.fancykey.model.AndroidSlaveBean;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PromotionPagerTest {

    /**
     * The app's own package, which must never appear among the launched targets.
     */
    private static final String SELF = "com.fancykey.theme.minecube";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set only by the test that starts a server and null otherwise, so stopServer skips it.
     */
    private StubParseServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static void idle(Duration duration) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Taps every page of the adapter; the targets launched, each page showing its placeholder. */
    private static Set<String> targets(PagerAdapter adapter) {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // Drains the activities started earlier, so that each getNextStartedActivity below returns
        // the one launched by the click.
        while (app.getNextStartedActivity() != null) {
        }
        Set<String> targets = new HashSet<>();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < adapter.getCount(); i++) {
            SimpleDraweeView image = ((View) adapter.instantiateItem(parent, i)).findViewById(R.id.image_ad);
            // Each page must show a placeholder and have a controller before it is clicked.
            assertTrue(image.getHierarchy().hasPlaceholderImage() && image.hasController());
            image.performClick();
            Intent launched = app.getNextStartedActivity();
            // A set, so two pages that launch the same package count once; a size equal to
            // getCount therefore means all targets differ.
            targets.add(launched.getData().getQueryParameter("id"));
        }
        return targets;
    }

    @Test
    public void serverBannersLoopEveryThreeSecondsAndLaunchTheirTargets() throws Exception {
        // One row for the app itself followed by ten others, p0 to p9, all with the same image:
        // eleven rows in all.
        StringBuilder rows = new StringBuilder("{\"image_url\":\"file:b.png\",\"packageName\":\"" + SELF + "\"}");
        for (int i = 0; i < 10; i++) {
            rows.append(",{\"image_url\":\"file:b.png\",\"packageName\":\"com.example.p").append(i).append("\"}");
        }
        File data = folder.newFile("data.json");
        // the config leaves useSlave out: it keeps its default, off
        Files.write(data.toPath(), ("{\"config\":{\"nativeAdInSlave\":false},"
                + "\"classes\":{\"android_slave\":[" + rows + "]}}").getBytes(StandardCharsets.UTF_8));
        // Started before the activity, so that its config and banner queries reach this server.
        server = StubParseServer.start(1337, data);

        MainActivity activity = AppStart.start(false);
        LoopViewPager pager = activity.findViewById(R.id.vp_ads);
        InfinitePagerAdapter loop = (InfinitePagerAdapter) pager.getAdapter();
        // the banner query may answer after the config
        AppStart.await(8, loop::getRealCount);
        // Both flags are asked for with a default of true, so reading false shows that stored
        // values are being read and not the fallback.
        SharedPreferenceManager prefs = SharedPreferenceManager.INSTANCE;
        assertFalse(prefs.getBooleanValue("useSlave", true));
        assertFalse(prefs.getBooleanValue("nativeAdInSlave", true));

        // From eleven rows, the self row is excluded and the count is capped at eight distinct
        // other packages.
        Set<String> targets = targets(loop.getInnerAdapter());
        assertEquals(8, targets.size());
        assertFalse(targets.contains(SELF));

        // 8 moves come back to the first banner, the 9th goes on to the second
        assertEquals(0, loop.toRealPosition(pager.getCurrentItem()));
        for (int move = 1; move <= 9; move++) {
            // Each 3-second idle makes one auto-scroll step; for example, move 8 gives 8 % 8 = 0
            // and move 9 gives 1.
            idle(Duration.ofSeconds(3));
            assertEquals(move % 8, loop.toRealPosition(pager.getCurrentItem()));
        }
    }

    @Test
    public void withoutTheServerTheAppStartsWithNoBanners() throws Exception {
        // No server is started in this test, so the config and banner queries get no answer from
        // one.
        MainActivity activity = AppStart.start(false);
        LoopViewPager pager = activity.findViewById(R.id.vp_ads);
        idle(Duration.ofSeconds(9)); // three turns of the auto-scroll
        assertFalse(activity.isFinishing());
        // With no rows, the loop adapter has zero real pages, and nine seconds of auto-scroll must
        // not finish the activity.
        assertEquals(0, ((InfinitePagerAdapter) pager.getAdapter()).getRealCount());
    }

    private static AndroidSlaveBean bean(String packageName, String redirectUrl, String imageUrl) {
        AndroidSlaveBean bean = new AndroidSlaveBean();
        bean.setPackageName(packageName);
        bean.setRedirectUrl(redirectUrl);
        bean.setImageUrl(imageUrl);
        return bean;
    }

    @Test
    public void atMostEightPicksWithAnImageNeverItselfPickedAgainOnRefresh() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<AndroidSlaveBean> source = new ArrayList<>();
        // Fifteen candidates: the app itself, one with an empty image URL, one with only a
        // redirect, and twelve ordinary packages; only the last thirteen may be picked.
        source.add(bean(SELF, null, "file:/a.png"));
        source.add(bean("com.example.noimage", null, ""));
        source.add(bean(null, "promo", "file:/a.png"));
        for (int i = 0; i < 12; i++) {
            source.add(bean("com.example.p" + i, null, "file:/a.png"));
        }
        AdsPagerAdapter adapter = new AdsPagerAdapter(app, source);
        Set<String> seen = new HashSet<>();
        // The union over twenty refreshes has to exceed eight entries, which holds only if the
        // pick changes between rounds.
        for (int round = 0; round < 20; round++) {
            Thread.sleep(2); // the pick is seeded from the clock
            adapter.refreshAds();
            Set<String> targets = targets(adapter);
            assertTrue(adapter.getCount() <= 8 && targets.size() == adapter.getCount());
            seen.addAll(targets);
        }
        assertFalse(seen.contains(SELF) || seen.contains("com.example.noimage"));
        // The redirect-only entry launches under the id com.emoji.keyboard.fancykey.promo, which
        // ends in its redirectUrl.
        assertTrue(seen.size() > 8 && seen.contains("com.emoji.keyboard.fancykey.promo"));
    }

    /** A bound page launches the entry it shows; an ad loaded with no entries to show is no crash. */
    @Test
    public void pagesKeepTheirEntriesThroughRebuildsAndAdLoads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<AndroidSlaveBean> shown = new ArrayList<>();
        shown.add(bean("com.example.shown", null, "file:/a.png"));
        AdsPagerAdapter adapter = new AdsPagerAdapter(app, shown);
        // The page is bound to com.example.shown before the entries are replaced.
        View page = (View) adapter.instantiateItem(new FrameLayout(app), 0);
        ParseManager.INSTANCE.initConfig(null); // no config fetched yet: the ad slot is on
        List<AndroidSlaveBean> next = new ArrayList<>();
        next.add(bean("com.example.next", null, "file:/a.png"));
        // Replacing the entries leaves the page that was already built unchanged, so the click
        // below still launches the old entry.
        adapter.updateSlaves(next);
        page.findViewById(R.id.image_ad).performClick();
        assertEquals("com.example.shown", Shadows.shadowOf(app).getNextStartedActivity().getData().getQueryParameter("id"));

        // the ad service's callback, for the ad the adapter asked for
        adapter.updateSlaves(new ArrayList<AndroidSlaveBean>());
        // Reads the private nativeAd field by reflection, so that onAdLoaded receives the same Ad
        // object the adapter asked for.
        Field nativeAd = AdsPagerAdapter.class.getDeclaredField("nativeAd");
        nativeAd.setAccessible(true);
        adapter.onAdLoaded((Ad) nativeAd.get(adapter));
        assertEquals(0, adapter.getCount());
    }

    /** The animation frames a device draws: the scroll runs to its end and the pager rests. */
    private static void settle(LoopViewPager pager) {
        idle(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
        // A zero-length idle runs the tasks that those frames posted, without moving the clock.
        idle(Duration.ZERO);
    }

    @Test
    public void loopViewPagerShowsTheNewPagesAndWrapsBothWays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity with a pager built from a null AttributeSet, separate from MainActivity.
        LoopViewPager pager = new LoopViewPager(activity, null);
        activity.setContentView(pager);
        AdsPagerAdapter adapter = new AdsPagerAdapter(activity, new ArrayList<AndroidSlaveBean>());
        pager.setAdapter(adapter);
        // The empty adapter is set first; the later updateSlaves must still reach the pager
        // through the loop wrapper.
        idle(Duration.ofSeconds(1));
        List<AndroidSlaveBean> source = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            source.add(bean("com.example.p" + i, null, "file:/a.png"));
        }
        adapter.updateSlaves(source);
        idle(Duration.ofSeconds(1));
        InfinitePagerAdapter loop = (InfinitePagerAdapter) pager.getAdapter();
        // Three real pages become five: position 0 copies the last real page, positions 1 to 3 are
        // the real pages, and position 4 copies the first.
        assertEquals(5, loop.getCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertTrue(((SimpleDraweeView) pager.getChildAt(i).findViewById(R.id.image_ad)).hasController());
        }
        assertEquals(1, pager.getCurrentItem());
        // a fling back from the first page comes to rest on the last real page, one on from the
        // last on the first
        pager.setCurrentItem(0, true);
        settle(pager);
        assertEquals(3, pager.getCurrentItem());
        // Moving forward onto the copy of the first page comes to rest back at position 1.
        pager.setCurrentItem(4, true);
        settle(pager);
        assertEquals(1, pager.getCurrentItem());
    }
}
