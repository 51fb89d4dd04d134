package com.renvetro.headphonesmanager.controller.profile;

/**
 * Boxes of the find-earphone screen in the 720 x 1008 design, read from the profile's level and
 * slot values in the order DeviceFindFragment lays them out.
 */
public abstract class ProfileBaseA extends KindProvider {
    public abstract int getLevelY();
    public abstract int getSlotA();
    public abstract int getSlotB();
    public abstract int getSlotC();
    public abstract int getSlotD();
    public abstract int getSlotE();
    public abstract int getSlotF();

    public int getIndicatorBaseLeft() { return getLevelA(); }
    public int getIndicatorBaseTop() { return getLevelB(); }
    public int getIndicatorBaseWidth() { return getLevelC(); }
    public int getIndicatorBaseHeight() { return getLevelD(); }

    public int getSelectFrameLeft() { return getLevelM(); }
    public int getSelectFrameTop() { return getLevelN(); }
    public int getSelectFrameWidth() { return getLevelO(); }
    public int getSelectFrameHeight() { return getLevelP(); }

    public int getLeftButtonLeft() { return getLevelQ(); }
    public int getLeftButtonTop() { return getLevelR(); }
    public int getLeftButtonWidth() { return getLevelS(); }
    public int getLeftButtonHeight() { return getLevelT(); }

    public int getRightButtonLeft() { return getLevelU(); }
    public int getRightButtonTop() { return getLevelV(); }
    public int getRightButtonWidth() { return getLevelW(); }
    public int getRightButtonHeight() { return getLevelX(); }

    public int getUserGuideLeft() { return getLevelY(); }
    public int getUserGuideTop() { return getLevelZ(); }
    public int getUserGuideWidth() { return getSlotA(); }
    public int getUserGuideHeight() { return getSlotB(); }

    public int getStartButtonLeft() { return getSlotC(); }
    public int getStartButtonTop() { return getSlotD(); }
    public int getStartButtonWidth() { return getSlotE(); }
    public int getStartButtonHeight() { return getSlotF(); }
}
