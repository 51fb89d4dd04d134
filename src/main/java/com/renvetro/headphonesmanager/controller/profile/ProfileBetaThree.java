package com.renvetro.headphonesmanager.controller.profile;

/**
 * The levels match ProfileBetaOne and ProfileBetaTwo. The slots differ in SlotB, SlotG and
 * isSlotI, and SlotJ to SlotM are not overridden.
 */
public class ProfileBetaThree extends ProfileBaseB {
    @Override
    public int getSlotA() {
        return 0;
    }

    /**
     * 324 here against 218 in the other two Beta profiles.
     */
    @Override
    public int getSlotB() {
        return 324;
    }

    @Override
    public int getSlotC() {
        return 232;
    }

    @Override
    public boolean isSlotD() {
        return true;
    }

    @Override
    public int getSlotE() {
        return 0;
    }

    @Override
    public int getSlotF() {
        return 0;
    }

    /**
     * 324 here against 212 in the other two Beta profiles.
     */
    @Override
    public int getSlotG() {
        return 324;
    }

    @Override
    public int getSlotH() {
        return 232;
    }

    /**
     * This is the only shown profile returning false here.
     */
    @Override
    public boolean isSlotI() {
        return false;
    }

    /**
     * SlotJ, SlotK, SlotL and SlotM have no overrides in this class, so calls to them resolve to
     * ProfileBaseB or its supertypes rather than to the values the other Beta profiles give.
     */
    @Override
    public int getSlotN() {
        return 230;
    }

    @Override
    public int getSlotO() {
        return 734;
    }

    @Override
    public int getSlotP() {
        return 260;
    }

    @Override
    public int getSlotQ() {
        return 260;
    }

    /**
     * Same kind as ProfileAlphaThree.
     */
    @Override
    public String getKind() {
        return "xc";
    }

    @Override
    public int getLevelA() {
        return 0;
    }

    @Override
    public int getLevelB() {
        return 0;
    }

    @Override
    public int getLevelC() {
        return 720;
    }

    @Override
    public int getLevelD() {
        return 414;
    }

    @Override
    public int getLevelE() {
        return 224;
    }

    @Override
    public int getLevelF() {
        return 0;
    }

    @Override
    public int getLevelG() {
        return 124;
    }

    @Override
    public int getLevelH() {
        return 124;
    }

    @Override
    public int getLevelI() {
        return 372;
    }

    @Override
    public int getLevelJ() {
        return 0;
    }

    @Override
    public int getLevelK() {
        return 124;
    }

    @Override
    public int getLevelL() {
        return 124;
    }

    @Override
    public int getLevelM() {
        return 110;
    }

    @Override
    public int getLevelN() {
        return 124;
    }

    @Override
    public int getLevelO() {
        return 500;
    }

    @Override
    public int getLevelP() {
        return 290;
    }

    @Override
    public int getLevelQ() {
        return 170;
    }

    @Override
    public int getLevelR() {
        return 436;
    }

    @Override
    public int getLevelS() {
        return 380;
    }

    @Override
    public int getLevelT() {
        return 46;
    }

    @Override
    public int getLevelU() {
        return 36;
    }

    @Override
    public int getLevelV() {
        return 494;
    }

    @Override
    public int getLevelW() {
        return 648;
    }

    @Override
    public int getLevelX() {
        return 232;
    }

    @Override
    public boolean isLevelY() {
        return true;
    }

    @Override
    public int getLevelZ() {
        return 0;
    }
}
