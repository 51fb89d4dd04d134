/*
 * Base for screens laid out from fixed design coordinates. onViewCreated reads the screen size
 * from the arguments and creates contentLayout inside rootLayout, narrowing and centring it on
 * wide screens. It then derives horizontalScale and verticalScale. The add and create helpers
 * convert a design box to pixels with those scales and add the view to contentLayout, so a
 * subclass must call super.onViewCreated before it builds views. The empty on... methods are hooks
 * a host can call on the current screen, and the R_ constants are resource-name suffixes that
 * subclasses append to a per-device prefix.
 */
package com.renvetro.headphonesmanager.controller.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.model.command.Counter;
import com.renvetro.headphonesmanager.model.protocol.Frame;

public class ScaledFragment extends Fragment {
    /**
     * Screen size in pixels from the arguments. After onViewCreated, width holds the content
     * width, which is narrowed on wide screens.
     */
    protected int width;
    protected int height;
    /**
     * Pixels per design unit; both stay 0 until onViewCreated reads the arguments.
     */
    protected float verticalScale;
    protected float horizontalScale;
    /**
     * rootLayout comes from the inflated fragment_base layout. contentLayout is created in
     * onViewCreated only when arguments are present, and every add helper needs it.
     */
    protected FrameLayout rootLayout;
    protected FrameLayout contentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    /**
     * FIT_XY stretches the image to fill its box, ignoring the drawable's own aspect ratio.
     */
    protected ImageView createScaledImage(int imageResource, int spaceFromLeft, int spaceFromTop, int targetWidth, int targetHeight) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(imageResource);
        addScaledView(imageView, spaceFromLeft, spaceFromTop, targetWidth, targetHeight);
        return imageView;
    }

    protected ImageView createScaledImageWithId(int id, int imageResource, int spaceFromLeft, int spaceFromTop, int targetWidth, int targetHeight) {
        ImageView imageView = new ImageView(getContext());
        imageView.setId(id);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(imageResource);
        addScaledView(imageView, spaceFromLeft, spaceFromTop, targetWidth, targetHeight);
        return imageView;
    }

    /**
     * Same conversion as addScaledView, but returned as RadioGroup params for a child of a
     * RadioGroup instead of a view added to contentLayout.
     */
    protected RadioGroup.LayoutParams createRadioLayoutParams(int spaceFromLeft, int spaceFromTop, int targetWidth, int targetHeight) {
        int adjustedLeft = Math.round(spaceFromLeft * horizontalScale);
        int adjustedTop = Math.round(spaceFromTop * verticalScale);
        int adjustedWidth = Math.round(targetWidth * horizontalScale);
        int adjustedHeight = Math.round(targetHeight * horizontalScale);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(adjustedWidth, adjustedHeight);
        layoutParams.setMargins(adjustedLeft, adjustedTop, 0, 0);
        return layoutParams;
    }

    protected void addScaledView(View view, int spaceFromLeft, int spaceFromTop, int targetWidth, int targetHeight) {
        // Only the top margin uses verticalScale; width and height both use horizontalScale, so
        // the box keeps its design aspect ratio. Example with horizontalScale 1.5 and
        // verticalScale about 1.905: left 100, top 200 and size 300 x 150 become left 150, top 381
        // and size 450 x 225.
        int adjustedLeft = Math.round(spaceFromLeft * horizontalScale);
        int adjustedTop = Math.round(spaceFromTop * verticalScale);
        int adjustedWidth = Math.round(targetWidth * horizontalScale);
        int adjustedHeight = Math.round(targetHeight * horizontalScale);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(adjustedWidth, adjustedHeight);
        layoutParams.setMargins(adjustedLeft, adjustedTop, 0, 0);
        contentLayout.addView(view, layoutParams);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // rootLayout is looked up even without arguments; DeviceFindFragment adds its flick strip
        // to it directly.
        rootLayout = (FrameLayout)view.findViewById(R.id.rootLayout);
        Bundle arguments = getArguments();
        if (arguments != null) {
            width = arguments.getInt("com.renvetro.headphonesmanager.controller.base.BaseFragment.Key.Width", 0);
            height = arguments.getInt("com.renvetro.headphonesmanager.controller.base.BaseFragment.Key.Height", 0);

            // Narrow and center the content when the screen is wider than the 1.4 height/width ratio
            FrameLayout.LayoutParams contentLayoutParams;
            // This holds the screen's height-to-width ratio.
            float targetHeight = (float)height / (float)width;
            if (targetHeight < SCALE_HEIGHT_RATIO) {
                // Example: 1600 x 1200 gives a ratio of 0.75, so scaledWidth is floor(1200 / 1.4)
                // = 857 and the left margin is (1600 - 857) / 2 = 371. A 1080 x 1920 screen, with
                // a ratio of about 1.78, keeps its full size.
                int scaledWidth = (int) Math.floor((float)height / SCALE_HEIGHT_RATIO);
                contentLayoutParams = new FrameLayout.LayoutParams(scaledWidth, height);
                contentLayoutParams.setMargins((width - scaledWidth) / 2, 0, 0, 0);
                // width is replaced so that horizontalScale below is computed from the narrowed
                // width.
                width = scaledWidth;
            } else {
                contentLayoutParams = new FrameLayout.LayoutParams(width, height);
            }

            contentLayout = new FrameLayout(getContext());
            contentLayout.setLayoutParams(contentLayoutParams);
            rootLayout.addView(contentLayout);

            // Layout values are given for a 720 x 1008 design
            verticalScale = (float) height / SCALE_HEIGHT;
            // Example: 1080 x 1920 gives a horizontalScale of 1.5 and a verticalScale of about
            // 1.905.
            horizontalScale = (float) width / SCALE_WIDTH;
        }
    }

    /**
     * No-op hooks a host can call on any screen. DeviceFindFragment and DeviceStatusFragment
     * override onUpdateDeviceControl and onLostDevice.
     */
    public void onUpdateDeviceControl(Frame frame) {}
    public void onDetectionError(Counter counter) {}
    public void onWindowFocusChanged(boolean hasFocus) {}
    public void onWaitOperation() {}
    public void onEarphoneAuthStart() {}
    public void onEarphoneAuthSuccess() {}
    public void onBackStackPushed() { }
    public void onBackStackPopped() { }
    public void onCallOffHook() { }
    public void onCallIdle() { }
    public void onDeviceProviderBound() { }
    public void onDeviceProviderUnbind() { }

    /**
     * Suffixes appended to a profile's resource prefix and then resolved by name with
     * getIdentifier.
     */
    public static final String R_STATUS_BAR_BACKGROUND_COLOR = "_status_bar_background_color";
    public static final String R_FLAG_LIGHT_STATUS_BAR = "_flag_light_status_bar";
    public static final String R_TOOLBAR_BACKGROUND_COLOR = "_toolbar_background_color";
    public static final String R_TOOLBAR_TEXT_COLOR = "_toolbar_text_color";
    public static final String R_BACK = "_back";
    public static final String R_ICON_INDI_L = "_icon_indi_l";
    public static final String R_ICON_INDI_R = "_icon_indi_r";
    public static final String R_ICON_BATTERY_100 = "_icon_battery_100";
    public static final String R_ICON_BATTERY_0 = "_icon_battery_0";
    public static final String R_ICON_SOUNDMODE = "_icon_soundmode";
    public static final String R_USER_GUIDE_FIND_EARPHONE_COLOR = "_user_guide_find_earphone_color";
    public static final String R_FRAME_SELECTEARPHONE = "_frame_selectearphone";
    public static final String R_ICON_EARPHONE_L = "_icon_earphone_l";
    public static final String R_ICON_EARPHONE_R = "_icon_earphone_r";
    public static final String R_BASE_BATTERY = "_base_battery";
    public static final String R_FRAME_SOUNDMODE = "_frame_soundmode";
    public static final String R_BTN_SOUNDMODE_FLAT = "_btn_soundmode_flat";
    public static final String R_BTN_SOUNDMODE_BASS = "_btn_soundmode_bass";
    public static final String R_BTN_SOUNDMODE_CLEAR = "_btn_soundmode_clear";
    public static final String R_BTN_FIND = "_btn_find";
    public static final String R_BASE_INDI = "_base_indi";
    public static final String R_ICON_BATTERY_90 = "_icon_battery_90";
    public static final String R_ICON_BATTERY_80 = "_icon_battery_80";
    public static final String R_ICON_BATTERY_70 = "_icon_battery_70";
    public static final String R_ICON_BATTERY_60 = "_icon_battery_60";
    public static final String R_ICON_BATTERY_50 = "_icon_battery_50";
    public static final String R_ICON_BATTERY_40 = "_icon_battery_40";
    public static final String R_ICON_BATTERY_30 = "_icon_battery_30";
    public static final String R_ICON_BATTERY_20 = "_icon_battery_20";
    public static final String R_ICON_BATTERY_10 = "_icon_battery_10";

    /**
     * A screen whose height-to-width ratio is below SCALE_HEIGHT_RATIO counts as wide and is
     * narrowed. SCALE_WIDTH and SCALE_HEIGHT are the design size that the scales divide by.
     */
    protected static final float SCALE_HEIGHT_RATIO = 1.4F;
    protected static final float SCALE_WIDTH = 720.0F;
    protected static final float SCALE_HEIGHT = 1008.0F;

    protected ImageView createIndicatorImage(int id, int imageResource, int spaceFromLeft, int spaceFromTop, int targetWidth, int targetHeight) {
        ImageView imageView = new ImageView(getContext());
        imageView.setId(id);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(imageResource);
        addWidthScaledView(imageView, spaceFromLeft, spaceFromTop, targetWidth, targetHeight);
        return imageView;
    }

    /**
     * Unlike addScaledView, the top margin also uses horizontalScale, so the whole box, position
     * included, scales with width. With horizontalScale 1.5 a design top of 200 becomes 300, where
     * addScaledView at verticalScale 1.905 would give 381.
     */
    protected void addWidthScaledView(View view, int spaceFromLeft, int spaceFromTop, int targetWidth, int targetHeight) {
        int adjustedLeft = Math.round(spaceFromLeft * horizontalScale);
        int adjustedTop = Math.round(spaceFromTop * horizontalScale);
        int adjustedWidth = Math.round(targetWidth * horizontalScale);
        int adjustedHeight = Math.round(targetHeight * horizontalScale);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(adjustedWidth, adjustedHeight);
        layoutParams.setMargins(adjustedLeft, adjustedTop, 0, 0);
        contentLayout.addView(view, layoutParams);
    }

    public void onBluetoothStateChanged(boolean isBluetoothEnabled) {  }

    /**
     * A screen is not full screen unless a subclass returns true here.
     */
    public boolean isFullScreen() {
        return false;
    }

    public void onCallRinging() {  }
    public void onLostDevice() {  }

    protected void setContentBackground(int imageResource) {
        // The background covers contentLayout only, so on wide screens the side margins of
        // rootLayout show without it.
        Drawable backImage = getResources().getDrawable(imageResource);
        contentLayout.setBackground(backImage);
    }
}
