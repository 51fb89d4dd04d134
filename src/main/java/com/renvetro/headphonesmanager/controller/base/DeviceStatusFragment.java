package com.renvetro.headphonesmanager.controller.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.controller.FragmentChangeActivity;
import com.renvetro.headphonesmanager.controller.profile.ProfileBaseB;
import com.renvetro.headphonesmanager.controller.profile.ProfileBetaOne;
import com.renvetro.headphonesmanager.controller.profile.ProfileBetaThree;
import com.renvetro.headphonesmanager.controller.profile.ProfileBetaTwo;

/**
 * Builds the battery and sound-mode status screen for the LC, XC and ET device types, and updates
 * it as values arrive.
 */
public class DeviceStatusFragment extends ScaledFragment {


    @Override
    public void a(View view, Bundle savedInstanceState) {
        // Must come first so contentLayout and the scale factors exist before anything is added.
        super.a(view, savedInstanceState);

        String deviceType = ((FragmentChangeActivity)o()).getDeviceType(this);
        ProfileBaseB profile = null;
        // LC maps to ProfileBetaTwo, XC to ProfileBetaThree and ET to ProfileBetaOne; any other
        // type builds nothing.
        if ("com.renvetro.headphonesmanager.model.control.DeviceType.LC".equals(deviceType)) {
            profile = new ProfileBetaTwo();
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.XC".equals(deviceType)) {
            profile = new ProfileBetaThree();
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.ET".equals(deviceType)) {
            profile = new ProfileBetaOne();
        }
        if (profile != null) {
            buildSoundModeLayout(view, profile);
        }
    }

    private void buildSoundModeLayout(View view, ProfileBaseB profile) {

        int statusBarColor = p().getIdentifier(profile.getResourcePrefix() + R_STATUS_BAR_BACKGROUND_COLOR, "color", m().getPackageName());
        int flagLightStatusBar = p().getIdentifier(profile.getResourcePrefix() + R_FLAG_LIGHT_STATUS_BAR, "bool", m().getPackageName());
        ((FragmentChangeActivity)o()).applyStatusBarColor(statusBarColor, flagLightStatusBar);
        int toolbarBackgroundColor = p().getIdentifier(profile.getResourcePrefix() + R_TOOLBAR_BACKGROUND_COLOR, "color", m().getPackageName());
        ((FragmentChangeActivity)o()).setToolbarBackground(toolbarBackgroundColor);
        int toolbarTextColor = p().getIdentifier(profile.getResourcePrefix() + R_TOOLBAR_TEXT_COLOR, "color", m().getPackageName());
        ((FragmentChangeActivity)o()).setTitleColor(toolbarTextColor);
        int backRes = p().getIdentifier(profile.getResourcePrefix() + R_BACK, "drawable", m().getPackageName());
        setContentBackground(backRes);

        int baseBatteryRes = p().getIdentifier(profile.getResourcePrefix() + R_BASE_BATTERY, "drawable", m().getPackageName());
        createScaledImage(baseBatteryRes, profile.getBatteryBaseLeft(), profile.getBatteryBaseTop(), profile.getBatteryBaseWidth(), profile.getBatteryBaseHeight());

        // view.findViewById finds these because contentLayout sits inside rootLayout in the
        // inflated view. Both indicators start disabled until setLeftIndicatorEnabled or
        // setRightIndicatorEnabled turns them on.
        int baseIndiRes = p().getIdentifier(profile.getResourcePrefix() + R_ICON_INDI_L, "drawable", m().getPackageName());
        createIndicatorImage(R.id.leftIconImageView, baseIndiRes, profile.getLeftIndicatorLeft(), profile.getLeftIndicatorTop(), profile.getLeftIndicatorWidth(), profile.getLeftIndicatorHeight());
        view.findViewById(R.id.leftIconImageView).setEnabled(false);
        int iconIndiRRes = p().getIdentifier(profile.getResourcePrefix() + R_ICON_INDI_R, "drawable", m().getPackageName());
        createIndicatorImage(R.id.rightIconImageView, iconIndiRRes, profile.getRightIndicatorLeft(), profile.getRightIndicatorTop(), profile.getRightIndicatorWidth(), profile.getRightIndicatorHeight());
        view.findViewById(R.id.rightIconImageView).setEnabled(false);

        // The battery icon starts at the zero-level image until updateBatteryIcon is called.
        int batteryIconRes = p().getIdentifier(profile.getResourcePrefix() + R_ICON_BATTERY_0, "drawable", m().getPackageName());
        createIndicatorImage(R.id.batteryIconImageView, batteryIconRes, profile.getBatteryIconLeft(), profile.getBatteryIconTop(), profile.getBatteryIconWidth(), profile.getBatteryIconHeight());

        int soundmodeIconRes = p().getIdentifier(profile.getResourcePrefix() + R_ICON_SOUNDMODE, "drawable", m().getPackageName());
        createScaledImage(soundmodeIconRes, profile.getSoundModeIconLeft(), profile.getSoundModeIconTop(), profile.getSoundModeIconWidth(), profile.getSoundModeIconHeight());

        // All three buttons are created, but only those the profile declares get an id, an image
        // and layout params, and only those are added to the group.
        RadioButton flatRadioButton = new RadioButton(m());
        if (profile.hasFlatButton()) {
            int imageRes = p().getIdentifier(profile.getResourcePrefix() + R_BTN_SOUNDMODE_FLAT, "drawable", m().getPackageName());
            flatRadioButton.setId(R.id.flatRadioButton);
            flatRadioButton.setBackgroundResource(imageRes);
            // Clearing the button drawable hides the default radio circle, so only the background
            // image shows.
            flatRadioButton.setButtonDrawable(null);
            // RadioGroup children need RadioGroup layout params; their margins are measured from
            // the group's own edge, not from contentLayout.
            flatRadioButton.setLayoutParams(createRadioLayoutParams(profile.getFlatButtonLeft(), profile.getFlatButtonTop(), profile.getFlatButtonWidth(), profile.getFlatButtonHeight()));
        }
        RadioButton bassRadioButton = new RadioButton(m());
        if (profile.hasBassButton()) {
            int imageRes = p().getIdentifier(profile.getResourcePrefix() + R_BTN_SOUNDMODE_BASS, "drawable", m().getPackageName());
            bassRadioButton.setId(R.id.bassRadioButton);
            bassRadioButton.setBackgroundResource(imageRes);
            bassRadioButton.setButtonDrawable(null);
            bassRadioButton.setLayoutParams(createRadioLayoutParams(profile.getBassButtonLeft(), profile.getBassButtonTop(), profile.getBassButtonWidth(), profile.getBassButtonHeight()));
        }
        RadioButton clearRadioButton = new RadioButton(m());
        if (profile.hasClearButton()) {
            int imageRes = p().getIdentifier(profile.getResourcePrefix() + R_BTN_SOUNDMODE_CLEAR, "drawable", m().getPackageName());
            clearRadioButton.setId(R.id.clearRadioButton);
            clearRadioButton.setBackgroundResource(imageRes);
            clearRadioButton.setButtonDrawable(null);
            clearRadioButton.setLayoutParams(createRadioLayoutParams(profile.getClearButtonLeft(), profile.getClearButtonTop(), profile.getClearButtonWidth(), profile.getClearButtonHeight()));
        }
        int frameSoundmodeRes = p().getIdentifier(profile.getResourcePrefix() + R_FRAME_SOUNDMODE, "drawable", m().getPackageName());
        RadioGroup soundModeSwitch = new RadioGroup(m());
        soundModeSwitch.setId(R.id.soundModeSwitch);
        soundModeSwitch.setBackgroundResource(frameSoundmodeRes);
        soundModeSwitch.setOrientation(LinearLayout.HORIZONTAL);
        // Added in flat, bass, clear order, which with horizontal orientation is left to right.
        if (profile.hasFlatButton()) {
            soundModeSwitch.addView(flatRadioButton);
        }
        if (profile.hasBassButton()) {
            soundModeSwitch.addView(bassRadioButton);
        }
        if (profile.hasClearButton()) {
            soundModeSwitch.addView(clearRadioButton);
        }
        addScaledView(soundModeSwitch, profile.getSoundModeSwitchLeft(), profile.getSoundModeSwitchTop(), profile.getSoundModeSwitchWidth(), profile.getSoundModeSwitchHeight());

        int findButtonRes = p().getIdentifier(profile.getResourcePrefix() + R_BTN_FIND, "drawable", m().getPackageName());
        createScaledImageWithId(R.id.findButton, findButtonRes, profile.getFindButtonLeft(), profile.getFindButtonTop(), profile.getFindButtonWidth(), profile.getFindButtonHeight());
    }

    /**
     * Picks the battery image for a level; values below 0 or above 100 are accepted and clamp to
     * the end images.
     */
    protected void updateBatteryIcon(int batteryLevel) {
        if (t()==null) return;

        // Levels from 10 to 100 are rounded to the nearest ten
        if (10 <= batteryLevel && batteryLevel <= 100) {
            // Halves round up: 14 gives 10, 15 gives 20, 47 gives 50, 95 gives 100.
            batteryLevel = (int) (Math.round((double) batteryLevel * 0.1) * 10.0);
        }
        String deviceType = ((FragmentChangeActivity)o()).getDeviceType(this);
        // An unknown device type keeps the header empty, so the lookup uses the bare suffix name.
        String deviceResHeader = "";
        if ("com.renvetro.headphonesmanager.model.control.DeviceType.LC".equals(deviceType)) {
            deviceResHeader = "lc";
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.XC".equals(deviceType)) {
            deviceResHeader = "xc";
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.ET".equals(deviceType)) {
            deviceResHeader = "et";
        }
        int batteryIconRes;
        // Levels 1 to 9 skip the rounding and still show the 10 image; 0 or below shows the 0
        // image; above 100 shows the 100 image.
        if (100 <= batteryLevel) {
            batteryIconRes = p().getIdentifier(deviceResHeader + R_ICON_BATTERY_100, "drawable", m().getPackageName());
        } else if ( 90 <= batteryLevel) {
            batteryIconRes = p().getIdentifier(deviceResHeader + R_ICON_BATTERY_90, "drawable", m().getPackageName());
        } else if ( 80 <= batteryLevel) {
            batteryIconRes = p().getIdentifier(deviceResHeader + R_ICON_BATTERY_80, "drawable", m().getPackageName());
        } else if ( 70 <= batteryLevel) {
            batteryIconRes = p().getIdentifier(deviceResHeader + R_ICON_BATTERY_70, "drawable", m().getPackageName());
        } else if ( 60 <= batteryLevel) {
            batteryIconRes = p().getIdentifier(deviceResHeader + R_ICON_BATTERY_60, "drawable", m().getPackageName());
        } else if ( 50 <= batteryLevel) {
            batteryIconRes = p().getIdentifier(deviceResHeader + R_ICON_BATTERY_50, "drawable", m().getPackageName());
        } else if ( 40 <= batteryLevel) {
            batteryIconRes = p().getIdentifier(deviceResHeader + R_ICON_BATTERY_40, "drawable", m().getPackageName());
        } else if ( 30 <= batteryLevel) {
            batteryIconRes = p().getIdentifier(deviceResHeader + R_ICON_BATTERY_30, "drawable", m().getPackageName());
        } else if ( 20 <= batteryLevel) {
            batteryIconRes = p().getIdentifier(deviceResHeader + R_ICON_BATTERY_20, "drawable", m().getPackageName());
        } else if ( 1 <= batteryLevel) {
            batteryIconRes = p().getIdentifier(deviceResHeader + R_ICON_BATTERY_10, "drawable", m().getPackageName());
        } else {
            batteryIconRes = p().getIdentifier(deviceResHeader + R_ICON_BATTERY_0, "drawable", m().getPackageName());
        }

        ImageView batteryIcon = (ImageView)t().findViewById(R.id.batteryIconImageView);
        batteryIcon.setImageResource(batteryIconRes);
    }

    /**
     * 0 selects flat, 1 bass and 2 clear; any other value leaves the current selection unchanged.
     */
    protected void checkSoundMode(int soundModeValue) {
        if (t() == null) return;

        RadioButton radioButton;
        if (0 == soundModeValue) {
            radioButton = ((RadioButton)t().findViewById(R.id.flatRadioButton));
        } else if (1 == soundModeValue) {
            radioButton = ((RadioButton)t().findViewById(R.id.bassRadioButton));
        } else if (2 == soundModeValue) {
            radioButton = ((RadioButton)t().findViewById(R.id.clearRadioButton));
        } else {
            return;
        }

        // Checking one button inside the RadioGroup unchecks the others.
        radioButton.setChecked(true);
    }

    protected void setLeftIndicatorEnabled(boolean enabled) {
        if (t() == null) return;

        t().findViewById(R.id.leftIconImageView).setEnabled(enabled);
    }

    protected void setRightIndicatorEnabled(boolean enabled) {
        if (t() == null) return;

        t().findViewById(R.id.rightIconImageView).setEnabled(enabled);
    }
}
