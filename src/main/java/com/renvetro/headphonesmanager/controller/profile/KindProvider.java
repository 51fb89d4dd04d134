package com.renvetro.headphonesmanager.controller.profile;

/**
 * Among the shown subclasses, each kind string is returned by exactly one ProfileBaseA subclass
 * and one ProfileBaseB subclass.
 */
public abstract class KindProvider {
    /**
     * The prefix of the screen's resource names (et, lc, xc).
     */
    public abstract String getResourcePrefix();

    /**
     * Both screens show the left and right indicators in the 720 x 1008 design.
     */
    public abstract int getLeftIndicatorLeft();
    public abstract int getLeftIndicatorTop();
    public abstract int getLeftIndicatorWidth();
    public abstract int getLeftIndicatorHeight();
    public abstract int getRightIndicatorLeft();
    public abstract int getRightIndicatorTop();
    public abstract int getRightIndicatorWidth();
    public abstract int getRightIndicatorHeight();
}
