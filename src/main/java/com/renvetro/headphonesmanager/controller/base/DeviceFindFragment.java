package com.renvetro.headphonesmanager.controller.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.controller.FragmentChangeActivity;
import com.renvetro.headphonesmanager.controller.profile.ProfileAlphaOne;
import com.renvetro.headphonesmanager.controller.profile.ProfileAlphaThree;
import com.renvetro.headphonesmanager.controller.profile.ProfileAlphaTwo;
import com.renvetro.headphonesmanager.controller.profile.ProfileBaseA;
import com.renvetro.headphonesmanager.widget.CoreResourceLoader;
import com.renvetro.headphonesmanager.widget.DefaultFindView;
import com.renvetro.headphonesmanager.widget.DefaultSelectButton;
import com.renvetro.headphonesmanager.widget.EarphoneFindView;
import com.renvetro.headphonesmanager.widget.EarphoneSelectButton;
import com.renvetro.headphonesmanager.widget.IndexedBaseResourceLoader;
import com.renvetro.headphonesmanager.widget.IndexedResourceLoader;
import com.renvetro.headphonesmanager.widget.IndexedSecondaryBaseResourceLoader;
import com.renvetro.headphonesmanager.widget.IndexedSecondaryResourceLoader;
import com.renvetro.headphonesmanager.widget.SimpleCoreResourceLoader;
import com.renvetro.headphonesmanager.widget.SimpleSecondaryResourceLoader;
import com.renvetro.headphonesmanager.widget.StartStopButton;

/**
 * Builds the earphone-finding screen for the LC, XC and ET device types from a per-type profile of
 * design coordinates.
 */
public class DeviceFindFragment extends ScaledFragment {


    @Override
    public void a(View view, Bundle savedInstanceState) {
        // Must run first: the superclass creates contentLayout and the scale factors that every
        // add call below relies on.
        super.a(view, savedInstanceState);

        String deviceType = ((FragmentChangeActivity)o()).getDeviceType(this);
        ProfileBaseA profile = null;
        // Types are matched by their full string value. The profile numbering does not follow this
        // order: LC uses ProfileAlphaTwo, XC ProfileAlphaThree and ET ProfileAlphaOne. Any other
        // type leaves the screen empty.
        if ("com.renvetro.headphonesmanager.model.control.DeviceType.LC".equals(deviceType)) {
            profile = new ProfileAlphaTwo();
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.XC".equals(deviceType)) {
            profile = new ProfileAlphaThree();
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.ET".equals(deviceType)) {
            profile = new ProfileAlphaOne();
        }
        if (profile != null) {
            buildDeviceLayout(view, deviceType, profile);
        }
    }

    /**
     * Every resource is looked up by name as the profile prefix plus a suffix constant from
     * ScaledFragment, so each profile needs all of these names in the requested type (color, bool
     * or drawable).
     */
    private void buildDeviceLayout(View view, String deviceType, ProfileBaseA profile) {
        int statusBarColor = p().getIdentifier(profile.getResourcePrefix() + R_STATUS_BAR_BACKGROUND_COLOR, "color", m().getPackageName());
        int flagLightStatusBar = p().getIdentifier(profile.getResourcePrefix() + R_FLAG_LIGHT_STATUS_BAR, "bool", m().getPackageName());
        ((FragmentChangeActivity)o()).applyStatusBarColor(statusBarColor, flagLightStatusBar);
        int toolbarBackgroundColor = p().getIdentifier(profile.getResourcePrefix() + R_TOOLBAR_BACKGROUND_COLOR, "color", m().getPackageName());
        ((FragmentChangeActivity)o()).setToolbarBackground(toolbarBackgroundColor);
        int toolbarTextColor = p().getIdentifier(profile.getResourcePrefix() + R_TOOLBAR_TEXT_COLOR, "color", m().getPackageName());
        ((FragmentChangeActivity)o()).setTitleColor(toolbarTextColor);

        int backRes = p().getIdentifier(profile.getResourcePrefix() + R_BACK, "drawable", m().getPackageName());
        setContentBackground(backRes);

        int baseIndiRes = p().getIdentifier(profile.getResourcePrefix() + R_BASE_INDI, "drawable", m().getPackageName());
        createScaledImage(baseIndiRes, profile.getIndicatorBaseLeft(), profile.getIndicatorBaseTop(), profile.getIndicatorBaseWidth(), profile.getIndicatorBaseHeight());
        // Indicators go through createIndicatorImage, which scales their top offset by the width
        // factor instead of the height factor used for the other images.
        int iconIndiLRes = p().getIdentifier(profile.getResourcePrefix() + R_ICON_INDI_L, "drawable", m().getPackageName());
        createIndicatorImage(R.id.leftIconImageView, iconIndiLRes, profile.getLeftIndicatorLeft(), profile.getLeftIndicatorTop(), profile.getLeftIndicatorWidth(), profile.getLeftIndicatorHeight());
        int iconIndiRRes = p().getIdentifier(profile.getResourcePrefix() + R_ICON_INDI_R, "drawable", m().getPackageName());
        createIndicatorImage(R.id.rightIconImageView, iconIndiRRes, profile.getRightIndicatorLeft(), profile.getRightIndicatorTop(), profile.getRightIndicatorWidth(), profile.getRightIndicatorHeight());
        int frameSelectearphoneRes = p().getIdentifier(profile.getResourcePrefix() + R_FRAME_SELECTEARPHONE, "drawable", m().getPackageName());
        createScaledImage(frameSelectearphoneRes, profile.getSelectFrameLeft(), profile.getSelectFrameTop(), profile.getSelectFrameWidth(), profile.getSelectFrameHeight());

        // Each side gets a button and a ripple view in the same box; their classes depend on the
        // device type, and the left side passes 2 to both constructors where the right side passes
        // 1.
        EarphoneSelectButton leftButton = null;
        EarphoneFindView leftButtonRippleImageView = null;
        if ("com.renvetro.headphonesmanager.model.control.DeviceType.LC".equals(deviceType)) {
            leftButton = new IndexedBaseResourceLoader(m(), 2);
            leftButtonRippleImageView = new IndexedResourceLoader(m(), 2);
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.XC".equals(deviceType)) {
            leftButton = new IndexedSecondaryBaseResourceLoader(m(), 2);
            leftButtonRippleImageView = new IndexedSecondaryResourceLoader(m(), 2);
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.ET".equals(deviceType)) {
            leftButton = new DefaultSelectButton(m(), 2);
            leftButtonRippleImageView = new DefaultFindView(m(), 2);
        }
        if (null != leftButton) {
            leftButton.setId(R.id.leftButton);
            addScaledView(leftButton, profile.getLeftButtonLeft(), profile.getLeftButtonTop(), profile.getLeftButtonWidth(), profile.getLeftButtonHeight());
        }
        // Added after the button, so the ripple view is drawn above it in the frame; the icon
        // added next sits on top of both.
        if (null != leftButtonRippleImageView) {
            leftButtonRippleImageView.setId(R.id.leftButtonRippleImageView);
            addScaledView(leftButtonRippleImageView, profile.getLeftButtonLeft(), profile.getLeftButtonTop(), profile.getLeftButtonWidth(), profile.getLeftButtonHeight());
        }
        int leftButtonIconRes = p().getIdentifier(profile.getResourcePrefix() + R_ICON_EARPHONE_L, "drawable", m().getPackageName());
        createScaledImageWithId(R.id.leftButtonIcon, leftButtonIconRes, profile.getLeftButtonLeft(), profile.getLeftButtonTop(), profile.getLeftButtonWidth(), profile.getLeftButtonHeight());

        EarphoneSelectButton rightButton = null;
        EarphoneFindView rightButtonRippleImageView = null;
        if ("com.renvetro.headphonesmanager.model.control.DeviceType.LC".equals(deviceType)) {
            rightButton = new IndexedBaseResourceLoader(m(), 1);
            rightButtonRippleImageView = new IndexedResourceLoader(m(), 1);
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.XC".equals(deviceType)) {
            rightButton = new IndexedSecondaryBaseResourceLoader(m(), 1);
            rightButtonRippleImageView = new IndexedSecondaryResourceLoader(m(), 1);
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.ET".equals(deviceType)) {
            rightButton = new DefaultSelectButton(m(), 1);
            rightButtonRippleImageView = new DefaultFindView(m(), 1);
        }
        // Not null here: this method runs only for a type that produced a profile, and those same
        // three types set both right-side views.
        rightButton.setId(R.id.rightButton);
        addScaledView(rightButton, profile.getRightButtonLeft(), profile.getRightButtonTop(), profile.getRightButtonWidth(), profile.getRightButtonHeight());
        rightButtonRippleImageView.setId(R.id.rightButtonRippleImageView);
        addScaledView(rightButtonRippleImageView, profile.getRightButtonLeft(), profile.getRightButtonTop(), profile.getRightButtonWidth(), profile.getRightButtonHeight());
        int rightButtonIconRes = p().getIdentifier(profile.getResourcePrefix() + R_ICON_EARPHONE_R, "drawable", m().getPackageName());
        createScaledImageWithId(R.id.rightButtonIcon, rightButtonIconRes, profile.getRightButtonLeft(), profile.getRightButtonTop(), profile.getRightButtonWidth(), profile.getRightButtonHeight());

        // The guide text fills the box width and wraps its height, so longer text grows past the
        // box and scrolls inside it.
        ScrollView userGuideFindEarphoneScrollView = new ScrollView(m());
        addScaledView(userGuideFindEarphoneScrollView, profile.getUserGuideLeft(), profile.getUserGuideTop(), profile.getUserGuideWidth(), profile.getUserGuideHeight());
        TextView userGuideTextView = new TextView(m());
        userGuideTextView.setId(R.id.userGuideTextView);
        userGuideTextView.setGravity(Gravity.START);
        int textColorResId = p().getIdentifier(profile.getResourcePrefix() + R_USER_GUIDE_FIND_EARPHONE_COLOR, "color", m().getPackageName());
        int textColor = p().getColor(textColorResId);
        userGuideTextView.setTextColor(textColor);
        userGuideTextView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        userGuideFindEarphoneScrollView.addView(userGuideTextView);

        // Same three types as the profile choice; the branch order differs but the mapping does
        // not.
        StartStopButton startButton = null;
        if ("com.renvetro.headphonesmanager.model.control.DeviceType.LC".equals(deviceType)) {
            startButton = new SimpleCoreResourceLoader(m());
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.ET".equals(deviceType)) {
            startButton = new CoreResourceLoader(m());
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.XC".equals(deviceType)) {
            startButton = new SimpleSecondaryResourceLoader(m());
        }
        if ( null != startButton ) {
            startButton.setId(R.id.startButton);
            addScaledView(startButton, profile.getStartButtonLeft(), profile.getStartButtonTop(), profile.getStartButtonWidth(), profile.getStartButtonHeight());
        }

        // Added to rootLayout, not contentLayout, so it spans the full root height at the left
        // edge and is neither shifted by the centering margin nor scaled.
        View leftDeviceView = new View(m());
        leftDeviceView.setId(R.id.leftFlickView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(p().getDimensionPixelSize(R.dimen.device_find_flick_view_width), FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(leftDeviceView, layoutParams);
    }
}
