/*
 * Declares, for six boxes on the find-earphone screen, a left, top, width and height in design
 * units, which each concrete subclass must supply. ProfileLayoutTest checks boxes on the find
 * screen with left, width and height scaled by the content width over 720. Most tops there are
 * scaled by the content height over 1008, and the side icon's top by the width.
 */
package com.renvetro.headphonesmanager.controller.profile;

/**
 * Boxes of the find-earphone screen in the 720 x 1008 design.
 */
public abstract class ProfileBaseA extends KindProvider {
    public abstract int getIndicatorBaseLeft();
    public abstract int getIndicatorBaseTop();
    public abstract int getIndicatorBaseWidth();
    public abstract int getIndicatorBaseHeight();

    public abstract int getSelectFrameLeft();
    public abstract int getSelectFrameTop();
    public abstract int getSelectFrameWidth();
    public abstract int getSelectFrameHeight();

    public abstract int getLeftButtonLeft();
    public abstract int getLeftButtonTop();
    public abstract int getLeftButtonWidth();
    public abstract int getLeftButtonHeight();

    public abstract int getRightButtonLeft();
    public abstract int getRightButtonTop();
    public abstract int getRightButtonWidth();
    public abstract int getRightButtonHeight();

    public abstract int getUserGuideLeft();
    public abstract int getUserGuideTop();
    public abstract int getUserGuideWidth();
    public abstract int getUserGuideHeight();

    public abstract int getStartButtonLeft();
    public abstract int getStartButtonTop();
    public abstract int getStartButtonWidth();
    public abstract int getStartButtonHeight();
}
