package com.renvetro.headphonesmanager.controller.profile;

/**
 * Among the shown subclasses, each kind string is returned by exactly one ProfileBaseA subclass
 * and one ProfileBaseB subclass.
 */
public abstract class KindProvider {
    public abstract String getKind();

    /**
     * The kind doubles as the prefix of the screen's resource names (et, lc, xc).
     */
    public String getResourcePrefix() { return getKind(); }

    /**
     * Both screens show the left and right indicators at LevelE-H and LevelI-L of the 720 x 1008
     * design.
     */
    public int getLeftIndicatorLeft() { return getLevelE(); }
    public int getLeftIndicatorTop() { return getLevelF(); }
    public int getLeftIndicatorWidth() { return getLevelG(); }
    public int getLeftIndicatorHeight() { return getLevelH(); }
    public int getRightIndicatorLeft() { return getLevelI(); }
    public int getRightIndicatorTop() { return getLevelJ(); }
    public int getRightIndicatorWidth() { return getLevelK(); }
    public int getRightIndicatorHeight() { return getLevelL(); }

    public abstract int getLevelA();
    public abstract int getLevelB();
    public abstract int getLevelC();
    public abstract int getLevelD();
    public abstract int getLevelE();
    public abstract int getLevelF();
    public abstract int getLevelG();
    public abstract int getLevelH();
    public abstract int getLevelI();
    public abstract int getLevelJ();
    public abstract int getLevelK();
    public abstract int getLevelL();
    public abstract int getLevelM();
    public abstract int getLevelN();
    public abstract int getLevelO();
    public abstract int getLevelP();
    public abstract int getLevelQ();
    public abstract int getLevelR();
    public abstract int getLevelS();
    public abstract int getLevelT();
    public abstract int getLevelU();
    public abstract int getLevelV();
    public abstract int getLevelW();
    public abstract int getLevelX();
    public abstract int getLevelZ();
}
