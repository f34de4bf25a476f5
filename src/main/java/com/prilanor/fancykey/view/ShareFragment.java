/*
 * Shows a row of share buttons and hands the stored share URL to ShareUtils for the chosen
 * service. onCreateView inflates and binds the views, then posts setupViews to run after the
 * current main-thread turn; setupViews tints the icons and attaches the click listeners, so taps
 * do nothing until it has run. Each click logs a share event and asks the host MainActivity to
 * hide the share view.
 */
package com.prilanor.fancykey.view;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.controller.LogEventManager;
import com.prilanor.fancykey.utils.ShareUtils;

public class ShareFragment extends Fragment implements View.OnClickListener {

    private String shareUrl;

    private ImageView facebookIcon;
    private ImageView twitterIcon;
    private ImageView instagramIcon;
    private ImageView whatsappIcon;
    private ImageView moreIcon;

    private LinearLayout facebookButton;
    private LinearLayout twitterButton;
    private LinearLayout instagramButton;
    private LinearLayout whatsappButton;
    private LinearLayout moreWaysButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to container here; the fragment manager adds the returned view.
        View rootView = inflater.inflate(R.layout.share_fragment, container, false);
        bindViews(rootView);
        // The deferred setup runs only if the fragment is still attached when the post fires, so a
        // fragment removed in between is not touched.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    initViews();
                    setupViews();
                }
            }
        });

        return rootView;
    }

    /**
     * find views
     *
     * @param rootView
     */
    private void bindViews(View rootView) {

        facebookIcon = (ImageView) rootView
                .findViewById(R.id.facebook_icon);
        twitterIcon = (ImageView) rootView
                .findViewById(R.id.twitter_icon);
        instagramIcon = (ImageView) rootView
                .findViewById(R.id.instagram_icon);
        whatsappIcon = (ImageView) rootView
                .findViewById(R.id.whatsapp_icon);
        moreIcon = (ImageView) rootView.findViewById(R.id.more_icon);

        facebookButton = (LinearLayout) rootView
                .findViewById(R.id.facebook);
        twitterButton = (LinearLayout) rootView
                .findViewById(R.id.twitter);
        instagramButton = (LinearLayout) rootView
                .findViewById(R.id.instagram);
        whatsappButton = (LinearLayout) rootView
                .findViewById(R.id.whatsapp);
        moreWaysButton = (LinearLayout) rootView
                .findViewById(R.id.more_ways);

    }

    private void initViews() {

    }

    /**
     * setup views
     */
    private void setupViews() {

        // Each icon background is multiplied by the light_black color; getActivity is non-null
        // here because the post checked isAdded first.
        facebookIcon.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.light_black), PorterDuff.Mode.MULTIPLY);
        twitterIcon.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.light_black), PorterDuff.Mode.MULTIPLY);
        instagramIcon.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.light_black), PorterDuff.Mode.MULTIPLY);
        whatsappIcon.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.light_black), PorterDuff.Mode.MULTIPLY);
        moreIcon.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.light_black), PorterDuff.Mode.MULTIPLY);

        facebookButton.setOnClickListener(this);

        twitterButton.setOnClickListener(this);

        instagramButton.setOnClickListener(this);

        whatsappButton.setOnClickListener(this);

        moreWaysButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.facebook:
                // shareUrl is whatever setShareUrl last stored, or null if it was never called.
                ShareUtils.shareToFacebook(getActivity(), shareUrl);
                break;

            case R.id.twitter:
                ShareUtils.shareToTwitter(getActivity(), shareUrl);
                break;

            case R.id.whatsapp:
                ShareUtils.shareToWhatsapp(getActivity(), shareUrl);
                break;

            case R.id.instagram:
                ShareUtils.shareToInstagram(getActivity(), shareUrl);
                break;

            case R.id.more_ways:
                ShareUtils.shareToMore(getActivity(), shareUrl);
                break;

        }

        // These lines run for every click that reaches this listener, after the share call
        // returns; the host must be a MainActivity, or the cast throws ClassCastException.
        LogEventManager.INSTANCE.clickShare();
        ((MainActivity) getActivity()).hideShareView();
    }

    /**
     * Can be called before or after the view exists, since shareUrl is read only at click time.
     */
    public void setShareUrl(String url) {
        shareUrl = url;
    }
}
