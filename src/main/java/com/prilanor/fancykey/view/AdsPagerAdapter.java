/*
 * Shows up to eight randomly picked promo entries as ViewPager pages, and can splice one Facebook
 * native ad page into that set. The constructor, updateSlaves and refreshAds all go through
 * populateSlaves, which draws a fresh random pick from sourceSlaves into slaves and notifies the
 * pager; updateSlaves also starts a native ad load. When the ad loads, onAdLoaded builds its own
 * pick, inserts a synthetic entry carrying the ad cover at a random index, and records that index
 * in adPosition. instantiateItem checks adPosition to bind the ad page instead of a regular one,
 * and onError clears it and repicks when an ad slot was set.
 */
package com.prilanor.fancykey.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.FkLog;
import com.prilanor.fancykey.controller.LogEventManager;
import com.prilanor.fancykey.controller.ParseManager;
import com.prilanor.fancykey.model.AndroidSlaveBean;
import com.prilanor.fancykey.utils.AppLauncher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class AdsPagerAdapter extends PagerAdapter implements com.facebook.ads.AdListener {

    private Context context;
    /**
     * Pages currently shown; getCount and instantiateItem index into it, and it is cleared and
     * refilled in place rather than replaced.
     */
    private List<AndroidSlaveBean> slaves;

    /**
     * The full list the pages are drawn from; pickRandomSlaves removes entries that point at this
     * app's own package directly from it.
     */
    private List<AndroidSlaveBean> sourceSlaves;

    private NativeAd nativeAd;
    /**
     * Index in slaves of the ad page, or -1 when there is none; only onAdLoaded sets it to a real
     * slot.
     */
    private int adPosition = -1;

    /**
     * Tints for the placeholder; one is chosen at random per page and multiplied over the
     * placeholder drawable.
     */
    private int[] placeholderColors = {-11058721, -41121, -18681, -2304, -8396993, -11554817, -12623873};

    public AdsPagerAdapter(Context context, List<AndroidSlaveBean> androidSlaveBeanList) {
        this.context = context;
        slaves = new ArrayList<AndroidSlaveBean>();
        sourceSlaves = androidSlaveBeanList;
        // The constructor does not start an ad load; only updateSlaves and onAdClicked call
        // loadNativeAd.
        populateSlaves(sourceSlaves);
    }

    public void updateSlaves(List<AndroidSlaveBean> androidSlaveBeanList) {
        sourceSlaves = androidSlaveBeanList;
        populateSlaves(sourceSlaves);
        // Repicks first so regular pages show at once; a later successful onAdLoaded replaces this
        // pick with one that holds the ad page.
        loadNativeAd();
    }

    /**
     * Picks the pages again from the list this adapter holds.
     */
    public void refreshAds() {
        populateSlaves(sourceSlaves);
    }

    private void populateSlaves(List<AndroidSlaveBean> androidSlaveBeanList) {
        // A null list leaves the current pages unchanged. Example: 12 entries allow a pick of at
        // most 8, and 5 entries at most 5, fewer if pickRandomSlaves skips some.
        if (androidSlaveBeanList != null) {
            ArrayList<AndroidSlaveBean> tempList = pickRandomSlaves(Math.min(8, androidSlaveBeanList.size()), androidSlaveBeanList);
            slaves.clear();
            slaves.addAll(tempList);
            notifyDataSetChanged();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.slave_banner_item, null);
        final SimpleDraweeView iv = (SimpleDraweeView) view.findViewById(R.id.image_ad);
        final ImageView cornerImage = (ImageView) view.findViewById(R.id.image_ad_corner);
        cornerImage.setVisibility(View.GONE);
        // The ad page is bound only when this position is the recorded ad slot and an ad object
        // exists; any other position is treated as a regular entry.
        if (position == adPosition && nativeAd != null) {
            // While the ad is still loading, a randomly tinted placeholder fills the page.
            if (!nativeAd.isAdLoaded()) {
                Drawable originDrawable = context.getResources().getDrawable(R.drawable.placeholder);
                if (originDrawable != null)
                    originDrawable.setColorFilter(placeholderColors[new Random().nextInt(placeholderColors.length)], PorterDuff.Mode.MULTIPLY);
                iv.getHierarchy().setPlaceholderImage(originDrawable);
            }

            // The entry at the ad slot is the synthetic one from onAdLoaded, so its image URL is
            // the ad cover.
            if (slaves != null && slaves.isEmpty() == false && slaves.get(position) != null) {
                try {
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(slaves.get(position).getImageUrl()))
                            .build();
                    iv.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(imageRequest)
                                    .setAutoPlayAnimations(true)
                                    .setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<ImageInfo>() {
                                        @Override
                                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                            super.onFinalImageSet(id, imageInfo, anim);
                                            // The corner badge appears only after the cover image
                                            // has finished loading.
                                            cornerImage.setVisibility(View.VISIBLE);
                                        }
                                    })
                                    .build());
                } catch (Exception e) {
                }
            }

            // The ad SDK handles clicks on the image, so this branch sets no click listener of its
            // own.
            nativeAd.registerViewForInteraction(iv);
        }
        else if (slaves != null && slaves.isEmpty() == false && slaves.get(position) != null) {

            Drawable originDrawable = context.getResources().getDrawable(R.drawable.placeholder);
            if (originDrawable != null)
                originDrawable.setColorFilter(placeholderColors[new Random().nextInt(placeholderColors.length)], PorterDuff.Mode.MULTIPLY);

            try {
                // Any exception from here on is caught, and the page is still added to the pager.
                iv.getHierarchy().setPlaceholderImage(originDrawable);

                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(slaves.get(position).getImageUrl()))
                        .build();
                iv.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                                .setImageRequest(imageRequest)
                                .setAutoPlayAnimations(true)
                                .build());

                // The entry is taken at bind time, so after the list is rebuilt the click still
                // launches the entry this page shows.
                final AndroidSlaveBean slave = slaves.get(position);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String target = getSlaveTarget(slave);
                        AppLauncher.launch(context, target);
                        LogEventManager.INSTANCE.clickOtherSlave();
                    }
                });
            } catch (Exception e) {

            }
        }

        // The inflated view itself is the page key that isViewFromObject matches.
        viewGroup.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
        viewGroup.removeView((View) obj);
    }

    @Override
    public int getCount() {
        return slaves.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }


    /**
     * Draws pickCount distinct entries at random with a time-seeded Random, looping until that
     * many distinct draws have been counted.
     */
    private ArrayList<AndroidSlaveBean> pickRandomSlaves(int pickCount, List<AndroidSlaveBean> data) {

        ArrayList<AndroidSlaveBean> pickUpList = new ArrayList<>(35);
        if (data == null || data.isEmpty())
            return pickUpList;

        //delete self
        Iterator<AndroidSlaveBean> it = data.iterator();
        // Removal goes through the iterator of the caller's list, so sourceSlaves itself loses
        // every entry whose target equals this app's package.
        while (it.hasNext()) {
            AndroidSlaveBean slaveBean = it.next();
            if (context.getPackageName().equals(getSlaveTarget(slaveBean))) {
                it.remove();
            }
        }

        // pickCount is capped again because the removal above may have shrunk the list. Example:
        // pickCount 8 on a list that drops to 6 gives 6.
        int pickUpCount = pickCount > data.size() ? data.size() : pickCount;
        Random random = new Random(System.currentTimeMillis());
        int pickedCount = 0;
        while (pickedCount < pickUpCount) {
            int indexOfList = random.nextInt(data.size());
            AndroidSlaveBean slaveBean = data.get(indexOfList);
            // A distinct entry with a null or empty image URL is not added but still counts, so
            // the result can be shorter than pickUpCount. Example: picking 3 where one drawn entry
            // has no image yields 2.
            if (pickUpList.contains(slaveBean) == false) {
                if (slaveBean != null && TextUtils.isEmpty(slaveBean.getImageUrl()) == false)
                    pickUpList.add(slaveBean);
                pickedCount += 1;
            }
        }

        return pickUpList;
    }

    /**
     * An entry with a package name targets that package; otherwise the target is built from the
     * redirect URL, so a redirect of "abc" gives "com.emoji.keyboard.fancykey.abc".
     */
    private String getSlaveTarget(AndroidSlaveBean slaveBean) {
        String target;
        if (TextUtils.isEmpty(slaveBean.getPackageName()) == false) {
            target = slaveBean.getPackageName();
        } else {
            target = "com.emoji.keyboard.fancykey." + slaveBean.getRedirectUrl();
        }

        return target;
    }


    /**
     * Loads only when the ParseManager flag allows it, and destroys any earlier ad first so just
     * one NativeAd is live and reporting to this listener.
     */
    private void loadNativeAd() {
        if (ParseManager.INSTANCE.isDefaultNativeAdInSlaveShow()) {

            if (nativeAd != null)
                nativeAd.destroy();

            FkLog.info("AdsPagerAdapter : try to load native ad.");
            nativeAd = new NativeAd(context, "YOUR_FACEBOOK_PLACEMENT_ID");
            nativeAd.setAdListener(this);
            nativeAd.loadAd();
        }
    }

    @Override
    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError errorCode) {
        FkLog.error("AdsPagerAdapter : load facebook ad failed. message = " + errorCode.getErrorMessage());

        // The pick is redone only when an ad page had been placed, and the new pick has no ad
        // page.
        if (adPosition != -1) {
            adPosition = -1;
            populateSlaves(sourceSlaves);
        }
    }

    @Override
    public void onAdLoaded(com.facebook.ads.Ad ad) {
        FkLog.info("AdsPagerAdapter : onAdLoaded.");

        // Callbacks from an ad that a newer load has already replaced are ignored.
        if (ad == nativeAd) {
            ArrayList<AndroidSlaveBean> pickupList = new ArrayList<>();
            if (sourceSlaves != null && sourceSlaves.isEmpty() == false)
                pickupList = pickRandomSlaves(Math.min(8, sourceSlaves.size()), sourceSlaves);

            // The slot is drawn from 0 to size-1 of the fresh pick, or 0 for an empty pick.
            // Inserting at that index shifts the later entries right. It is reserved only when
            // the ad page is inserted.
            int slot = pickupList.isEmpty() ? 0 : new Random().nextInt(pickupList.size());
            // adPosition is reset first, so it stays -1 unless the cover check below passes.
            adPosition = -1;
            if (nativeAd.getAdIcon() != null) {
                if (TextUtils.isEmpty(nativeAd.getAdCoverImage().getUrl()) == false) {
                    adPosition = slot;
                    AndroidSlaveBean androidSlaveBean = new AndroidSlaveBean();
                    androidSlaveBean.setRedirectUrl("facebookAD");
                    androidSlaveBean.setImageUrl(nativeAd.getAdCoverImage().getUrl());
                    pickupList.add(adPosition, androidSlaveBean);
                }

                // Keeps the page count at eight: a full pick of 8 plus the ad page makes 9, so the
                // last regular entry is dropped.
                if (pickupList.size() > 8)
                    pickupList.remove(pickupList.size() - 1);
            }
            slaves.clear();
            slaves.addAll(pickupList);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad ad) {
        // A click replaces the clicked ad with a newly loaded one; if that load succeeds, the
        // pages are repicked around the new ad.
        loadNativeAd();
    }
}
