/*
 * Declares the design-unit boxes of the battery, sound-mode and find views, which concrete
 * subclasses supply, plus flags that turn the flat, bass and clear buttons on or off. For every
 * device name it tries, ProfileLayoutTest expects the battery icon at 110, 124 sized 500 by 290,
 * the sound-mode switch at 36, 494 sized 648 by 232, and the find button at 230, 734 sized 260 by
 * 260.
 */
package com.renvetro.headphonesmanager.controller.profile;

/**
 * Boxes of the battery and sound-mode screen in the 720 x 1008 design. The flags hasFlatButton,
 * hasBassButton and hasClearButton say whether those buttons are shown.
 */
public abstract class ProfileBaseB extends KindProvider {
    public abstract int getBatteryBaseLeft();
    public abstract int getBatteryBaseTop();
    public abstract int getBatteryBaseWidth();
    public abstract int getBatteryBaseHeight();

    public abstract int getBatteryIconLeft();
    public abstract int getBatteryIconTop();
    public abstract int getBatteryIconWidth();
    public abstract int getBatteryIconHeight();

    public abstract int getSoundModeIconLeft();
    public abstract int getSoundModeIconTop();
    public abstract int getSoundModeIconWidth();
    public abstract int getSoundModeIconHeight();

    public abstract int getSoundModeSwitchLeft();
    public abstract int getSoundModeSwitchTop();
    public abstract int getSoundModeSwitchWidth();
    public abstract int getSoundModeSwitchHeight();

    /**
     * Each has-flag is declared apart from its box, so a subclass must still implement the flat
     * and bass box getters even when it answers false here.
     */
    public abstract boolean hasFlatButton();
    public abstract int getFlatButtonLeft();
    public abstract int getFlatButtonTop();
    public abstract int getFlatButtonWidth();
    public abstract int getFlatButtonHeight();

    public abstract boolean hasBassButton();
    public abstract int getBassButtonLeft();
    public abstract int getBassButtonTop();
    public abstract int getBassButtonWidth();
    public abstract int getBassButtonHeight();

    public abstract boolean hasClearButton();

    /**
     * The clear button's box; a profile without that button need not give it.
     */
    public int getClearButtonLeft() { return 0; }
    public int getClearButtonTop() { return 0; }
    public int getClearButtonWidth() { return 0; }
    public int getClearButtonHeight() { return 0; }

    public abstract int getFindButtonLeft();
    public abstract int getFindButtonTop();
    public abstract int getFindButtonWidth();
    public abstract int getFindButtonHeight();
}
