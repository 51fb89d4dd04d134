package com.renvetro.headphonesmanager.controller.profile;

/**
 * Every value here matches ProfileBetaTwo and only getResourcePrefix differs. ProfileBetaThree
 * diverges in the flat and bass button widths (both 324 there), returns false from hasClearButton,
 * and does not override the clear button's box.
 */
public class ProfileBetaOne extends ProfileBaseB {
    @Override
    public int getFlatButtonTop() {
        return 0;
    }

    @Override
    public int getFlatButtonWidth() {
        return 218;
    }

    @Override
    public int getFlatButtonHeight() {
        return 232;
    }

    @Override
    public boolean hasBassButton() {
        return true;
    }

    @Override
    public int getBassButtonLeft() {
        return 0;
    }

    @Override
    public int getBassButtonTop() {
        return 0;
    }

    @Override
    public int getBassButtonWidth() {
        return 212;
    }

    @Override
    public int getBassButtonHeight() {
        return 232;
    }

    /**
     * This is true here and in ProfileBetaTwo. ProfileBetaThree returns false and leaves the clear
     * button's box to ProfileBaseB.
     */
    @Override
    public boolean hasClearButton() {
        return true;
    }

    @Override
    public int getClearButtonLeft() {
        return 0;
    }

    @Override
    public int getClearButtonTop() {
        return 0;
    }

    @Override
    public int getClearButtonWidth() {
        return 218;
    }

    @Override
    public int getClearButtonHeight() {
        return 232;
    }

    @Override
    public int getFindButtonLeft() {
        return 230;
    }

    @Override
    public int getFindButtonTop() {
        return 734;
    }

    @Override
    public int getFindButtonWidth() {
        return 260;
    }

    @Override
    public int getFindButtonHeight() {
        return 260;
    }

    /**
     * Same kind as ProfileAlphaOne.
     */
    @Override
    public String getResourcePrefix() {
        return "et";
    }

    /**
     * All box values up to the flat button's left are identical across the three Beta
     * profiles, so a change here usually has to be made in each of them.
     */
    @Override
    public int getBatteryBaseLeft() {
        return 0;
    }

    @Override
    public int getBatteryBaseTop() {
        return 0;
    }

    @Override
    public int getBatteryBaseWidth() {
        return 720;
    }

    @Override
    public int getBatteryBaseHeight() {
        return 414;
    }

    @Override
    public int getLeftIndicatorLeft() {
        return 224;
    }

    @Override
    public int getLeftIndicatorTop() {
        return 0;
    }

    @Override
    public int getLeftIndicatorWidth() {
        return 124;
    }

    @Override
    public int getLeftIndicatorHeight() {
        return 124;
    }

    @Override
    public int getRightIndicatorLeft() {
        return 372;
    }

    @Override
    public int getRightIndicatorTop() {
        return 0;
    }

    @Override
    public int getRightIndicatorWidth() {
        return 124;
    }

    @Override
    public int getRightIndicatorHeight() {
        return 124;
    }

    @Override
    public int getBatteryIconLeft() {
        return 110;
    }

    @Override
    public int getBatteryIconTop() {
        return 124;
    }

    @Override
    public int getBatteryIconWidth() {
        return 500;
    }

    @Override
    public int getBatteryIconHeight() {
        return 290;

    }

    @Override
    public int getSoundModeIconLeft() {
        return 170;
    }

    @Override
    public int getSoundModeIconTop() {
        return 436;
    }

    @Override
    public int getSoundModeIconWidth() {
        return 380;
    }

    @Override
    public int getSoundModeIconHeight() {
        return 46;
    }

    @Override
    public int getSoundModeSwitchLeft() {
        return 36;
    }

    @Override
    public int getSoundModeSwitchTop() {
        return 494;
    }

    @Override
    public int getSoundModeSwitchWidth() {
        return 648;
    }

    @Override
    public int getSoundModeSwitchHeight() {
        return 232;
    }

    @Override
    public boolean hasFlatButton() {
        return true;
    }

    @Override
    public int getFlatButtonLeft() {
        return 0;
    }
}
