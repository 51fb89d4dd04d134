/*
 * Status screen that shows which earphones are connected, the battery level and the sound mode. It
 * has buttons to change the mode and to open the find screen. onViewCreated picks a layout profile
 * from the device type, buildSoundModeLayout creates the views with fixed ids, and then the clicks
 * are wired and the application's stored frames are replayed. After that, every frame reaches
 * onUpdateDeviceControl, which sends flag, pair and single-byte frames to the indicator, battery
 * and sound-mode helpers. Each helper finds its view by id and returns early once the fragment's
 * view is gone.
 */
package com.renvetro.headphonesmanager.controller.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.HeadphonesManagerApplication;
import com.renvetro.headphonesmanager.controller.FragmentChangeActivity;
import com.renvetro.headphonesmanager.controller.profile.ProfileBaseB;
import com.renvetro.headphonesmanager.controller.profile.ProfileBetaOne;
import com.renvetro.headphonesmanager.controller.profile.ProfileBetaThree;
import com.renvetro.headphonesmanager.controller.profile.ProfileBetaTwo;
import com.renvetro.headphonesmanager.model.command.Counter;
import com.renvetro.headphonesmanager.model.protocol.Frame;
import com.renvetro.headphonesmanager.model.protocol.FrameSet;

public class DeviceStatusFragment extends ScaledFragment {


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any type other than the three known strings leaves profile null, so nothing is built or
        // wired.
        String deviceType = ((FragmentChangeActivity)getActivity()).getDeviceType(this);
        ProfileBaseB profile = null;
        if ("com.renvetro.headphonesmanager.model.control.DeviceType.LC".equals(deviceType)) {
            profile = new ProfileBetaTwo();
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.XC".equals(deviceType)) {
            profile = new ProfileBetaThree();
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.ET".equals(deviceType)) {
            profile = new ProfileBetaOne();
        }
        if (profile != null) {
            // This must come first, because it creates the views whose ids the listeners below
            // look up.
            buildSoundModeLayout(view, profile);
            // The ints passed here are the mode bytes written to the earphone; they match the
            // values checkSoundMode reads back from reported frames.
            listenForSoundMode(view, R.id.flatRadioButton, 0);
            listenForSoundMode(view, R.id.bassRadioButton, 1);
            listenForSoundMode(view, R.id.clearRadioButton, 2);
            // Opening the find screen is left to the host activity, which must implement
            // FragmentViewCallback for this cast to succeed.
            view.findViewById(R.id.findButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FragmentViewCallback) getActivity()).onFindEarphoneSelected(DeviceStatusFragment.this, v);
                }
            });
            // Shows what the earphone reported while connecting; later values arrive as frames.
            FrameSet status = ((HeadphonesManagerApplication) getActivity().getApplication()).getDeviceControl();
            if (status != null) {
                onUpdateDeviceControl(status.flags);
                onUpdateDeviceControl(status.pair);
                onUpdateDeviceControl(status.single);
            }
        }
    }

    /**
     * A tap on a sound-mode button writes its mode (0 flat, 1 bass, 2 clear) to the earphone. A
     * profile without that button has no view with the id.
     */
    private void listenForSoundMode(View view, int id, final int soundMode) {
        View button = view.findViewById(id);
        if (button != null) {
            // A tap only sends the mode. The button shown as checked is then set by the radio
            // group's own click handling, and later by checkSoundMode when the earphone reports
            // its mode as a single-byte frame.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HeadphonesManagerApplication) getActivity().getApplication()).changeSoundMode(new byte[] {(byte) soundMode});
                }
            });
        }
    }

    /**
     * Connection flags light the L and R indicators, the battery pair sets the icon from the lower
     * of the two levels, and the sound mode selects its button.
     */
    @Override
    public void onUpdateDeviceControl(Frame frame) {
        if (frame instanceof Frame.FlagFrame) {
            setLeftIndicatorEnabled(((Frame.FlagFrame) frame).connectLeft);
            setRightIndicatorEnabled(((Frame.FlagFrame) frame).connectRight);
        } else if (frame instanceof Frame.PairFrame) {
            // Example: a first level of 72 and a second of 38 give 38, which updateBatteryIcon
            // rounds to 40.
            updateBatteryIcon(Math.min(((Frame.PairFrame) frame).first, ((Frame.PairFrame) frame).second));
        } else if (frame instanceof Frame.SingleByteFrame) {
            // Values other than 0, 1 and 2 leave the buttons as they are.
            checkSoundMode(((Frame.SingleByteFrame) frame).value);
        }
    }

    /**
     * The link was lost: the device list shows the disconnect error.
     */
    @Override
    public void onLostDevice() {
        // This screen only records the error as a Counter with count 3; DeviceFindFragment records
        // 4 for a loss while finding.
        Counter cmd = new Counter();
        cmd.count = 3;
        ((HeadphonesManagerApplication) getActivity().getApplication()).setLastError(cmd);
    }

    /**
     * Views are added to contentLayout in this order, and later ones draw on top: background,
     * battery base, indicators, battery icon, sound-mode icon, the switch and the find button.
     */
    private void buildSoundModeLayout(View view, ProfileBaseB profile) {

        int statusBarColor = getResources().getIdentifier(profile.getResourcePrefix() + R_STATUS_BAR_BACKGROUND_COLOR, "color", getContext().getPackageName());
        int flagLightStatusBar = getResources().getIdentifier(profile.getResourcePrefix() + R_FLAG_LIGHT_STATUS_BAR, "bool", getContext().getPackageName());
        ((FragmentChangeActivity)getActivity()).applyStatusBarColor(statusBarColor, flagLightStatusBar);
        int toolbarBackgroundColor = getResources().getIdentifier(profile.getResourcePrefix() + R_TOOLBAR_BACKGROUND_COLOR, "color", getContext().getPackageName());
        ((FragmentChangeActivity)getActivity()).setToolbarBackground(toolbarBackgroundColor);
        int toolbarTextColor = getResources().getIdentifier(profile.getResourcePrefix() + R_TOOLBAR_TEXT_COLOR, "color", getContext().getPackageName());
        ((FragmentChangeActivity)getActivity()).setTitleColor(toolbarTextColor);
        int backRes = getResources().getIdentifier(profile.getResourcePrefix() + R_BACK, "drawable", getContext().getPackageName());
        setContentBackground(backRes);

        int baseBatteryRes = getResources().getIdentifier(profile.getResourcePrefix() + R_BASE_BATTERY, "drawable", getContext().getPackageName());
        createScaledImage(baseBatteryRes, profile.getBatteryBaseLeft(), profile.getBatteryBaseTop(), profile.getBatteryBaseWidth(), profile.getBatteryBaseHeight());

        int baseIndiRes = getResources().getIdentifier(profile.getResourcePrefix() + R_ICON_INDI_L, "drawable", getContext().getPackageName());
        createIndicatorImage(R.id.leftIconImageView, baseIndiRes, profile.getLeftIndicatorLeft(), profile.getLeftIndicatorTop(), profile.getLeftIndicatorWidth(), profile.getLeftIndicatorHeight());
        // Both indicators start disabled, the same state a flag frame sets for a side that is not
        // connected, until the replayed or next flag frame arrives.
        view.findViewById(R.id.leftIconImageView).setEnabled(false);
        int iconIndiRRes = getResources().getIdentifier(profile.getResourcePrefix() + R_ICON_INDI_R, "drawable", getContext().getPackageName());
        createIndicatorImage(R.id.rightIconImageView, iconIndiRRes, profile.getRightIndicatorLeft(), profile.getRightIndicatorTop(), profile.getRightIndicatorWidth(), profile.getRightIndicatorHeight());
        view.findViewById(R.id.rightIconImageView).setEnabled(false);

        // The battery icon starts on the 0 image; its id lets updateBatteryIcon swap the image
        // later.
        int batteryIconRes = getResources().getIdentifier(profile.getResourcePrefix() + R_ICON_BATTERY_0, "drawable", getContext().getPackageName());
        createIndicatorImage(R.id.batteryIconImageView, batteryIconRes, profile.getBatteryIconLeft(), profile.getBatteryIconTop(), profile.getBatteryIconWidth(), profile.getBatteryIconHeight());

        int soundmodeIconRes = getResources().getIdentifier(profile.getResourcePrefix() + R_ICON_SOUNDMODE, "drawable", getContext().getPackageName());
        createScaledImage(soundmodeIconRes, profile.getSoundModeIconLeft(), profile.getSoundModeIconTop(), profile.getSoundModeIconWidth(), profile.getSoundModeIconHeight());

        // All three buttons are created, but only those the profile has get an id, an image and
        // layout params and are added to the group. The others are never attached.
        RadioButton flatRadioButton = new RadioButton(getContext());
        if (profile.hasFlatButton()) {
            int imageRes = getResources().getIdentifier(profile.getResourcePrefix() + R_BTN_SOUNDMODE_FLAT, "drawable", getContext().getPackageName());
            flatRadioButton.setId(R.id.flatRadioButton);
            flatRadioButton.setBackgroundResource(imageRes);
            // With the button drawable removed, no radio circle is drawn and the background image
            // alone forms the button.
            flatRadioButton.setButtonDrawable(null);
            // In the horizontal group each left margin counts from the previous button, so the
            // profile's left values act as spacing between buttons. Top margins count from the top
            // of the switch.
            flatRadioButton.setLayoutParams(createRadioLayoutParams(profile.getFlatButtonLeft(), profile.getFlatButtonTop(), profile.getFlatButtonWidth(), profile.getFlatButtonHeight()));
        }
        RadioButton bassRadioButton = new RadioButton(getContext());
        if (profile.hasBassButton()) {
            int imageRes = getResources().getIdentifier(profile.getResourcePrefix() + R_BTN_SOUNDMODE_BASS, "drawable", getContext().getPackageName());
            bassRadioButton.setId(R.id.bassRadioButton);
            bassRadioButton.setBackgroundResource(imageRes);
            bassRadioButton.setButtonDrawable(null);
            bassRadioButton.setLayoutParams(createRadioLayoutParams(profile.getBassButtonLeft(), profile.getBassButtonTop(), profile.getBassButtonWidth(), profile.getBassButtonHeight()));
        }
        RadioButton clearRadioButton = new RadioButton(getContext());
        if (profile.hasClearButton()) {
            int imageRes = getResources().getIdentifier(profile.getResourcePrefix() + R_BTN_SOUNDMODE_CLEAR, "drawable", getContext().getPackageName());
            clearRadioButton.setId(R.id.clearRadioButton);
            clearRadioButton.setBackgroundResource(imageRes);
            clearRadioButton.setButtonDrawable(null);
            clearRadioButton.setLayoutParams(createRadioLayoutParams(profile.getClearButtonLeft(), profile.getClearButtonTop(), profile.getClearButtonWidth(), profile.getClearButtonHeight()));
        }
        int frameSoundmodeRes = getResources().getIdentifier(profile.getResourcePrefix() + R_FRAME_SOUNDMODE, "drawable", getContext().getPackageName());
        // With all buttons in one RadioGroup, at most one can be checked. checkSoundMode relies on
        // this when it checks the reported mode.
        RadioGroup soundModeSwitch = new RadioGroup(getContext());
        soundModeSwitch.setId(R.id.soundModeSwitch);
        soundModeSwitch.setBackgroundResource(frameSoundmodeRes);
        soundModeSwitch.setOrientation(LinearLayout.HORIZONTAL);
        if (profile.hasFlatButton()) {
            soundModeSwitch.addView(flatRadioButton);
        }
        if (profile.hasBassButton()) {
            soundModeSwitch.addView(bassRadioButton);
        }
        if (profile.hasClearButton()) {
            soundModeSwitch.addView(clearRadioButton);
        }
        // The switch is placed with addScaledView, and its buttons use createRadioLayoutParams
        // with the same two scales.
        addScaledView(soundModeSwitch, profile.getSoundModeSwitchLeft(), profile.getSoundModeSwitchTop(), profile.getSoundModeSwitchWidth(), profile.getSoundModeSwitchHeight());

        int findButtonRes = getResources().getIdentifier(profile.getResourcePrefix() + R_BTN_FIND, "drawable", getContext().getPackageName());
        // The find button is a plain image carrying the id that onViewCreated wires to
        // onFindEarphoneSelected.
        createScaledImageWithId(R.id.findButton, findButtonRes, profile.getFindButtonLeft(), profile.getFindButtonTop(), profile.getFindButtonWidth(), profile.getFindButtonHeight());
    }

    /**
     * Picks one of eleven battery icons from a level and sets it on the battery image view. Each
     * icon name is a two-letter header for the device type plus a battery suffix.
     */
    protected void updateBatteryIcon(int batteryLevel) {
        // Frames can arrive after the view is destroyed, and then nothing is updated.
        if (getView()==null) return;

        // Levels from 10 to 100 are rounded to the nearest ten
        if (10 <= batteryLevel && batteryLevel <= 100) {
            // Math.round rounds halves up: 84 becomes 80, 86 becomes 90 and 96 becomes 100. Levels
            // below 10 or above 100 are kept as they are, so 5 still lands on the 10 icon and 120
            // on the 100 icon.
            batteryLevel = (int) (Math.round(batteryLevel * 0.1) * 10.0);
        }
        String deviceType = ((FragmentChangeActivity)getActivity()).getDeviceType(this);
        // The header is chosen from the type string here, separately from the profile prefix used
        // for the other resources.
        String deviceResHeader = "";
        if ("com.renvetro.headphonesmanager.model.control.DeviceType.LC".equals(deviceType)) {
            deviceResHeader = "lc";
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.XC".equals(deviceType)) {
            deviceResHeader = "xc";
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.ET".equals(deviceType)) {
            deviceResHeader = "et";
        }
        int batteryIconRes;
        // After rounding, levels from 10 to 100 are multiples of ten and each matches its own
        // threshold. Below 10, any level of 1 or more shows the 10 icon, and 0 or less shows the 0
        // icon.
        if (100 <= batteryLevel) {
            batteryIconRes = getResources().getIdentifier(deviceResHeader + R_ICON_BATTERY_100, "drawable", getContext().getPackageName());
        } else if ( 90 <= batteryLevel) {
            batteryIconRes = getResources().getIdentifier(deviceResHeader + R_ICON_BATTERY_90, "drawable", getContext().getPackageName());
        } else if ( 80 <= batteryLevel) {
            batteryIconRes = getResources().getIdentifier(deviceResHeader + R_ICON_BATTERY_80, "drawable", getContext().getPackageName());
        } else if ( 70 <= batteryLevel) {
            batteryIconRes = getResources().getIdentifier(deviceResHeader + R_ICON_BATTERY_70, "drawable", getContext().getPackageName());
        } else if ( 60 <= batteryLevel) {
            batteryIconRes = getResources().getIdentifier(deviceResHeader + R_ICON_BATTERY_60, "drawable", getContext().getPackageName());
        } else if ( 50 <= batteryLevel) {
            batteryIconRes = getResources().getIdentifier(deviceResHeader + R_ICON_BATTERY_50, "drawable", getContext().getPackageName());
        } else if ( 40 <= batteryLevel) {
            batteryIconRes = getResources().getIdentifier(deviceResHeader + R_ICON_BATTERY_40, "drawable", getContext().getPackageName());
        } else if ( 30 <= batteryLevel) {
            batteryIconRes = getResources().getIdentifier(deviceResHeader + R_ICON_BATTERY_30, "drawable", getContext().getPackageName());
        } else if ( 20 <= batteryLevel) {
            batteryIconRes = getResources().getIdentifier(deviceResHeader + R_ICON_BATTERY_20, "drawable", getContext().getPackageName());
        } else if ( 1 <= batteryLevel) {
            batteryIconRes = getResources().getIdentifier(deviceResHeader + R_ICON_BATTERY_10, "drawable", getContext().getPackageName());
        } else {
            batteryIconRes = getResources().getIdentifier(deviceResHeader + R_ICON_BATTERY_0, "drawable", getContext().getPackageName());
        }

        ImageView batteryIcon = (ImageView)getView().findViewById(R.id.batteryIconImageView);
        batteryIcon.setImageResource(batteryIconRes);
    }

    /**
     * Checks the radio button for the reported mode; the enclosing RadioGroup then unchecks the
     * others.
     */
    protected void checkSoundMode(int soundModeValue) {
        if (getView() == null) return;

        RadioButton radioButton;
        if (0 == soundModeValue) {
            radioButton = ((RadioButton)getView().findViewById(R.id.flatRadioButton));
        } else if (1 == soundModeValue) {
            radioButton = ((RadioButton)getView().findViewById(R.id.bassRadioButton));
        } else if (2 == soundModeValue) {
            radioButton = ((RadioButton)getView().findViewById(R.id.clearRadioButton));
        } else {
            // An unknown mode returns without changing which button is checked.
            return;
        }

        radioButton.setChecked(true);
    }

    /**
     * The enabled state of the indicator image follows the connection flag for that side; it
     * returns early when the fragment has no view.
     */
    protected void setLeftIndicatorEnabled(boolean enabled) {
        if (getView() == null) return;

        getView().findViewById(R.id.leftIconImageView).setEnabled(enabled);
    }

    protected void setRightIndicatorEnabled(boolean enabled) {
        if (getView() == null) return;

        getView().findViewById(R.id.rightIconImageView).setEnabled(enabled);
    }
}
