/*
 * Makes a chosen earphone beep so it can be found. onViewCreated picks a layout profile from the
 * device type. buildDeviceLayout then creates that type's widgets with fixed ids, and the fragment
 * looks them up by those ids and wires their clicks and a back flick. A side is picked with the
 * select buttons, and the start button writes a status frame with that side's flag through the
 * application. Every status frame, sent or reported, drives the ripples and the start state
 * through onUpdateDeviceControl. chosenSide and startButton's started state are shared by these
 * methods: a side can change only while stopped, and leaving the screen stops any beep.
 */
package com.renvetro.headphonesmanager.controller.base;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.HeadphonesManagerApplication;
import com.renvetro.headphonesmanager.PreferenceStore;
import com.renvetro.headphonesmanager.controller.FragmentChangeActivity;
import com.renvetro.headphonesmanager.controller.profile.ProfileAlphaOne;
import com.renvetro.headphonesmanager.controller.profile.ProfileAlphaThree;
import com.renvetro.headphonesmanager.controller.profile.ProfileAlphaTwo;
import com.renvetro.headphonesmanager.controller.profile.ProfileBaseA;
import com.renvetro.headphonesmanager.model.command.Counter;
import com.renvetro.headphonesmanager.model.protocol.Frame;
import com.renvetro.headphonesmanager.model.protocol.FrameSet;
import com.renvetro.headphonesmanager.widget.CoreResourceLoader;
import com.renvetro.headphonesmanager.widget.DefaultFindView;
import com.renvetro.headphonesmanager.widget.DefaultSelectButton;
import com.renvetro.headphonesmanager.widget.EarphoneFindView;
import com.renvetro.headphonesmanager.widget.EarphoneSelectButton;
import com.renvetro.headphonesmanager.widget.IndexedBaseResourceLoader;
import com.renvetro.headphonesmanager.widget.IndexedResourceLoader;
import com.renvetro.headphonesmanager.widget.IndexedSecondaryBaseResourceLoader;
import com.renvetro.headphonesmanager.widget.IndexedSecondaryResourceLoader;
import com.renvetro.headphonesmanager.widget.MessageDialog;
import com.renvetro.headphonesmanager.widget.SimpleCoreResourceLoader;
import com.renvetro.headphonesmanager.widget.SimpleSecondaryResourceLoader;
import com.renvetro.headphonesmanager.widget.StartStopButton;

public class DeviceFindFragment extends ScaledFragment implements MessageDialog.Listener {

    // The widgets' earphone types: 1 is the right earphone, 2 the left; 0 chooses neither.
    private static final int RIGHT = 1;
    private static final int LEFT = 2;

    /**
     * Side picked with the select buttons, LEFT or RIGHT. It is 0 until the first pick, and while
     * it stays 0 a start tap does nothing. It is kept after a stop, so the next start reuses the
     * same side.
     */
    private int chosenSide;
    /**
     * These five widgets are looked up by id after buildDeviceLayout creates them. They stay null
     * when the device type matches no profile, and onUpdateDeviceControl and onDestroyView test
     * startButton for that case.
     */
    private EarphoneSelectButton leftButton;
    private EarphoneSelectButton rightButton;
    private EarphoneFindView leftRipple;
    private EarphoneFindView rightRipple;
    private StartStopButton startButton;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the three known type strings get a profile; any other value leaves profile null, so
        // nothing is built or wired and the screen stays empty.
        String deviceType = ((FragmentChangeActivity)getActivity()).getDeviceType(this);
        ProfileBaseA profile = null;
        if ("com.renvetro.headphonesmanager.model.control.DeviceType.LC".equals(deviceType)) {
            profile = new ProfileAlphaTwo();
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.XC".equals(deviceType)) {
            profile = new ProfileAlphaThree();
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.ET".equals(deviceType)) {
            profile = new ProfileAlphaOne();
        }
        if (profile != null) {
            // This must run before the lookups below, because it creates the views that carry
            // these ids; with the order reversed every lookup would return null.
            buildDeviceLayout(view, deviceType, profile);
            leftButton = (EarphoneSelectButton) view.findViewById(R.id.leftButton);
            rightButton = (EarphoneSelectButton) view.findViewById(R.id.rightButton);
            leftRipple = (EarphoneFindView) view.findViewById(R.id.leftButtonRippleImageView);
            rightRipple = (EarphoneFindView) view.findViewById(R.id.rightButtonRippleImageView);
            startButton = (StartStopButton) view.findViewById(R.id.startButton);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(LEFT);
                }
            });
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(RIGHT);
                }
            });
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStartStop();
                }
            });
            // Detects the back flick on the narrow leftFlickView strip that buildDeviceLayout lays
            // over the left edge of the screen.
            final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                // A left-to-right flick goes back, with the same bounds as the information screens.
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Example: a drag from (10, 500) to (120, 560) at 800 px/s moves 110 right and
                    // 60 down, so it goes back. The same drag at 150 px/s does not, and neither
                    // does one that drifts 300 down.
                    if (Math.abs(e1.getY() - e2.getY()) <= 250 && e2.getX() - e1.getX() > 50 && Math.abs(velocityX) > 200) {
                        getActivity().onBackPressed();
                    }
                    return false;
                }
            });
            view.findViewById(R.id.leftFlickView).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            // Replays the frames the application last holds, flags before status. The flags enable
            // the select buttons, then the status sets the ripples and the start state, so a beep
            // that is already running shows as started.
            FrameSet status = app().getDeviceControl();
            if (status != null) {
                onUpdateDeviceControl(status.flags);
                onUpdateDeviceControl(status.status);
            }
        }
    }

    private HeadphonesManagerApplication app() {
        return (HeadphonesManagerApplication) getActivity().getApplication();
    }

    /**
     * The side to find is chosen while nothing sounds.
     */
    private void choose(int side) {
        // While a beep runs, taps on the select buttons are ignored, so the sounding side cannot
        // change before the stop.
        if (!startButton.isStarted()) {
            chosenSide = side;
            // Both buttons are set on each pick, so at most one is checked at a time.
            leftButton.setChecked(side == LEFT);
            rightButton.setChecked(side == RIGHT);
        }
    }

    /**
     * Stop always stops. Start needs a chosen side that is connected, and the caution agreed to
     * once.
     */
    private void onStartStop() {
        if (startButton.isStarted()) {
            // Stop writes side 0, which clears both find flags.
            sendFindEarphone(0);
        } else if (chosenSide != 0) {
            // Connection is read from the select button's enabled state, and only flag frames in
            // onUpdateDeviceControl change that state.
            boolean connected = (chosenSide == LEFT) ? leftButton.isViewEnabled() : rightButton.isViewEnabled();
            if (!connected) {
                ((FragmentChangeActivity) getActivity()).showDisableEarphoneDialog();
            } else if (!PreferenceStore.isFindDeviceAgreed(getActivity())) {
                ((FragmentChangeActivity) getActivity()).showFindDeviceDialog();
            } else {
                // A start reaches the earphone only here or from onNegative. The not-connected
                // branch and the caution branch only show a dialog and send nothing.
                sendFindEarphone(chosenSide);
            }
        }
    }

    /**
     * Writes the find-earphone frame with the first flag of the given side set (none for 0),
     * keeping the levels the earphone reported.
     */
    private void sendFindEarphone(int side) {
        // Starts from a copy of the last reported status, made by encoding and decoding it. The
        // levels and other fields therefore go back unchanged and only the two find flags differ.
        Frame.StatusFrame frame = new Frame.StatusFrame();
        frame.decode(app().getDeviceControl().status.encode());
        // flag0 marks the left earphone and flag2 the right one. LEFT gives flag0 true and flag2
        // false; side 0 leaves both false.
        frame.flag0 = (side == LEFT);
        frame.flag2 = (side == RIGHT);
        // The screen follows the sent frame only when changeBeepTone reports success, so a failed
        // write leaves the ripples and the start button as they were.
        if (app().changeBeepTone(frame.encode())) {
            onUpdateDeviceControl(frame);
        }
    }

    /**
     * Connection flags enable the select buttons; find-earphone frames say which side sounds.
     */
    @Override
    public void onUpdateDeviceControl(Frame frame) {
        // Frames can arrive before the widgets exist, or for a type with no profile. startButton
        // is the last widget looked up, so once it is set all five are.
        if (startButton == null) return;

        if (frame instanceof Frame.FlagFrame) {
            leftButton.setViewEnabled(((Frame.FlagFrame) frame).connectLeft);
            rightButton.setViewEnabled(((Frame.FlagFrame) frame).connectRight);
        } else if (frame instanceof Frame.StatusFrame) {
            boolean leftSounds = ((Frame.StatusFrame) frame).flag0;
            boolean rightSounds = ((Frame.StatusFrame) frame).flag2;
            animate(leftRipple, leftSounds);
            animate(rightRipple, rightSounds);
            // Started is true while either side sounds. The select buttons get the same state, and
            // choose reads it back from startButton to refuse new picks.
            startButton.setIsStarted(leftSounds || rightSounds);
            leftButton.setStarted(startButton.isStarted());
            rightButton.setStarted(startButton.isStarted());
        }
    }

    /**
     * Called for both sides on every status frame, so a side that stops sounding also has its
     * ripple stopped.
     */
    private static void animate(EarphoneFindView ripple, boolean sounds) {
        if (sounds) {
            ripple.startAnimation();
        } else {
            ripple.stopAnimation();
        }
    }

    /**
     * Leaving the screen stops the beep and the ripple timers.
     */
    @Override
    public void onDestroyView() {
        // startButton is null when no profile matched, and then there is nothing to stop.
        if (startButton != null) {
            if (startButton.isStarted()) {
                // Only a running beep is stopped, so leaving an idle screen writes no frame.
                sendFindEarphone(0);
            }
            // The ripples are stopped directly as well, because sendFindEarphone updates them only
            // when the write succeeds.
            leftRipple.stopAnimation();
            rightRipple.stopAnimation();
        }
        super.onDestroyView();
    }

    /**
     * The link was lost while finding: the device list shows the find-earphone disconnect error.
     */
    @Override
    public void onLostDevice() {
        // The loss is recorded as a Counter with count 4; DeviceStatusFragment records 3 for its
        // own disconnect.
        Counter cmd = new Counter();
        cmd.count = 4;
        app().setLastError(cmd);
    }

    /**
     * showFindDeviceDialog puts the agree label on the dialog's negative button, so that button
     * agrees to the caution and starts; the other one only closes it.
     */
    @Override
    public void onNegative(MessageDialog dialog, int which) {
        // DialogActivity passes every dialog's events to all listening fragments, so this tag
        // check keeps other dialogs' buttons from starting a beep.
        if ("IsAgreedFindDevice".equals(dialog.getTag())) {
            // The agreement is saved first, so the next start goes straight to sendFindEarphone
            // without the dialog.
            PreferenceStore.setFindDeviceAgreed(getActivity(), true);
            // chosenSide still holds the side that onStartStop checked, because the dialog is
            // shown only for a non-zero side that is connected.
            sendFindEarphone(chosenSide);
        }
    }

    /**
     * Neither the other button of the caution dialog nor a cancel needs any action on this screen.
     */
    @Override
    public void onPositive(MessageDialog dialog, int which) {
    }

    @Override
    public void onCancel(MessageDialog dialog) {
    }

    /**
     * Builds the whole screen into contentLayout from the profile. Resource names are the profile
     * prefix plus the R_ suffixes of ScaledFragment, resolved by name, and each box is in design
     * units that the ScaledFragment helpers convert to pixels.
     */
    private void buildDeviceLayout(View view, String deviceType, ProfileBaseA profile) {
        // getIdentifier resolves names at run time, so a name with no resource gives id 0 rather
        // than a build error.
        int statusBarColor = getResources().getIdentifier(profile.getResourcePrefix() + R_STATUS_BAR_BACKGROUND_COLOR, "color", getContext().getPackageName());
        int flagLightStatusBar = getResources().getIdentifier(profile.getResourcePrefix() + R_FLAG_LIGHT_STATUS_BAR, "bool", getContext().getPackageName());
        ((FragmentChangeActivity)getActivity()).applyStatusBarColor(statusBarColor, flagLightStatusBar);
        int toolbarBackgroundColor = getResources().getIdentifier(profile.getResourcePrefix() + R_TOOLBAR_BACKGROUND_COLOR, "color", getContext().getPackageName());
        ((FragmentChangeActivity)getActivity()).setToolbarBackground(toolbarBackgroundColor);
        int toolbarTextColor = getResources().getIdentifier(profile.getResourcePrefix() + R_TOOLBAR_TEXT_COLOR, "color", getContext().getPackageName());
        ((FragmentChangeActivity)getActivity()).setTitleColor(toolbarTextColor);

        int backRes = getResources().getIdentifier(profile.getResourcePrefix() + R_BACK, "drawable", getContext().getPackageName());
        setContentBackground(backRes);

        int baseIndiRes = getResources().getIdentifier(profile.getResourcePrefix() + R_BASE_INDI, "drawable", getContext().getPackageName());
        // The indicator base scales its top with verticalScale. The L and R indicators go through
        // createIndicatorImage, whose top follows horizontalScale.
        createScaledImage(baseIndiRes, profile.getIndicatorBaseLeft(), profile.getIndicatorBaseTop(), profile.getIndicatorBaseWidth(), profile.getIndicatorBaseHeight());
        int iconIndiLRes = getResources().getIdentifier(profile.getResourcePrefix() + R_ICON_INDI_L, "drawable", getContext().getPackageName());
        createIndicatorImage(R.id.leftIconImageView, iconIndiLRes, profile.getLeftIndicatorLeft(), profile.getLeftIndicatorTop(), profile.getLeftIndicatorWidth(), profile.getLeftIndicatorHeight());
        int iconIndiRRes = getResources().getIdentifier(profile.getResourcePrefix() + R_ICON_INDI_R, "drawable", getContext().getPackageName());
        createIndicatorImage(R.id.rightIconImageView, iconIndiRRes, profile.getRightIndicatorLeft(), profile.getRightIndicatorTop(), profile.getRightIndicatorWidth(), profile.getRightIndicatorHeight());
        int frameSelectearphoneRes = getResources().getIdentifier(profile.getResourcePrefix() + R_FRAME_SELECTEARPHONE, "drawable", getContext().getPackageName());
        createScaledImage(frameSelectearphoneRes, profile.getSelectFrameLeft(), profile.getSelectFrameTop(), profile.getSelectFrameWidth(), profile.getSelectFrameHeight());

        // Each side gets a button and a ripple view in the same box; their classes depend on the
        // device type, and the left side passes LEFT to both constructors where the right side
        // passes RIGHT.
        EarphoneSelectButton leftButton = null;
        EarphoneFindView leftButtonRippleImageView = null;
        // Each chain here matches one of the three types that produced a profile. Whenever this
        // method runs, one branch therefore assigns on this side and on the right side below.
        if ("com.renvetro.headphonesmanager.model.control.DeviceType.LC".equals(deviceType)) {
            leftButton = new IndexedBaseResourceLoader(getContext(), LEFT);
            leftButtonRippleImageView = new IndexedResourceLoader(getContext(), LEFT);
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.XC".equals(deviceType)) {
            leftButton = new IndexedSecondaryBaseResourceLoader(getContext(), LEFT);
            leftButtonRippleImageView = new IndexedSecondaryResourceLoader(getContext(), LEFT);
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.ET".equals(deviceType)) {
            leftButton = new DefaultSelectButton(getContext(), LEFT);
            leftButtonRippleImageView = new DefaultFindView(getContext(), LEFT);
        }
        // The button, the ripple and the icon share one box. A FrameLayout draws later children on
        // top, so the ripple covers the button and the earphone icon covers both.
        if (null != leftButton) {
            leftButton.setId(R.id.leftButton);
            addScaledView(leftButton, profile.getLeftButtonLeft(), profile.getLeftButtonTop(), profile.getLeftButtonWidth(), profile.getLeftButtonHeight());
        }
        if (null != leftButtonRippleImageView) {
            leftButtonRippleImageView.setId(R.id.leftButtonRippleImageView);
            addScaledView(leftButtonRippleImageView, profile.getLeftButtonLeft(), profile.getLeftButtonTop(), profile.getLeftButtonWidth(), profile.getLeftButtonHeight());
        }
        int leftButtonIconRes = getResources().getIdentifier(profile.getResourcePrefix() + R_ICON_EARPHONE_L, "drawable", getContext().getPackageName());
        createScaledImageWithId(R.id.leftButtonIcon, leftButtonIconRes, profile.getLeftButtonLeft(), profile.getLeftButtonTop(), profile.getLeftButtonWidth(), profile.getLeftButtonHeight());

        EarphoneSelectButton rightButton = null;
        EarphoneFindView rightButtonRippleImageView = null;
        if ("com.renvetro.headphonesmanager.model.control.DeviceType.LC".equals(deviceType)) {
            rightButton = new IndexedBaseResourceLoader(getContext(), RIGHT);
            rightButtonRippleImageView = new IndexedResourceLoader(getContext(), RIGHT);
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.XC".equals(deviceType)) {
            rightButton = new IndexedSecondaryBaseResourceLoader(getContext(), RIGHT);
            rightButtonRippleImageView = new IndexedSecondaryResourceLoader(getContext(), RIGHT);
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.ET".equals(deviceType)) {
            rightButton = new DefaultSelectButton(getContext(), RIGHT);
            rightButtonRippleImageView = new DefaultFindView(getContext(), RIGHT);
        }
        // There is no null check here, because this method runs only after a profile matched, and
        // for each such type the chains above assign both right-side views.
        rightButton.setId(R.id.rightButton);
        addScaledView(rightButton, profile.getRightButtonLeft(), profile.getRightButtonTop(), profile.getRightButtonWidth(), profile.getRightButtonHeight());
        rightButtonRippleImageView.setId(R.id.rightButtonRippleImageView);
        addScaledView(rightButtonRippleImageView, profile.getRightButtonLeft(), profile.getRightButtonTop(), profile.getRightButtonWidth(), profile.getRightButtonHeight());
        int rightButtonIconRes = getResources().getIdentifier(profile.getResourcePrefix() + R_ICON_EARPHONE_R, "drawable", getContext().getPackageName());
        createScaledImageWithId(R.id.rightButtonIcon, rightButtonIconRes, profile.getRightButtonLeft(), profile.getRightButtonTop(), profile.getRightButtonWidth(), profile.getRightButtonHeight());

        // The guide text view gets only its id, colour and size in this method, and no text is set
        // here. The ScrollView lets text taller than the guide box scroll.
        ScrollView userGuideFindEarphoneScrollView = new ScrollView(getContext());
        addScaledView(userGuideFindEarphoneScrollView, profile.getUserGuideLeft(), profile.getUserGuideTop(), profile.getUserGuideWidth(), profile.getUserGuideHeight());
        TextView userGuideTextView = new TextView(getContext());
        userGuideTextView.setId(R.id.userGuideTextView);
        userGuideTextView.setGravity(Gravity.START);
        int textColorResId = getResources().getIdentifier(profile.getResourcePrefix() + R_USER_GUIDE_FIND_EARPHONE_COLOR, "color", getContext().getPackageName());
        int textColor = getResources().getColor(textColorResId);
        userGuideTextView.setTextColor(textColor);
        // The text is full width and wraps its height inside the ScrollView, so it wraps at the
        // box width and grows downward.
        userGuideTextView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        userGuideFindEarphoneScrollView.addView(userGuideTextView);

        // Each device type gets one start-button class, placed in the profile's start box.
        StartStopButton startButton = null;
        if ("com.renvetro.headphonesmanager.model.control.DeviceType.LC".equals(deviceType)) {
            startButton = new SimpleCoreResourceLoader(getContext());
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.ET".equals(deviceType)) {
            startButton = new CoreResourceLoader(getContext());
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.XC".equals(deviceType)) {
            startButton = new SimpleSecondaryResourceLoader(getContext());
        }
        if ( null != startButton ) {
            startButton.setId(R.id.startButton);
            addScaledView(startButton, profile.getStartButtonLeft(), profile.getStartButtonTop(), profile.getStartButtonWidth(), profile.getStartButtonHeight());
        }

        // The flick strip goes into rootLayout, not contentLayout, so it is neither scaled nor
        // centred. It runs the full screen height at the left edge, with a width from dimens, and
        // is added last so it lies above the content and gets touches there first.
        View leftDeviceView = new View(getContext());
        leftDeviceView.setId(R.id.leftFlickView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.device_find_flick_view_width), FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(leftDeviceView, layoutParams);
    }
}
