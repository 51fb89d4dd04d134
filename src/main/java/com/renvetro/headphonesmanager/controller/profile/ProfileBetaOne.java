package com.renvetro.headphonesmanager.controller.profile;

/**
 * Every value here matches ProfileBetaTwo and only getKind differs. ProfileBetaThree diverges in
 * SlotB and SlotG (both 324 there), returns false from isSlotI, and does not override SlotJ to
 * SlotM.
 */
public class ProfileBetaOne extends ProfileBaseB {
    @Override
    public int getSlotA() {
        return 0;
    }

    @Override
    public int getSlotB() {
        return 218;
    }

    @Override
    public int getSlotC() {
        return 232;
    }

    /**
     * SlotD, SlotI and LevelY are flags in this family, while the ProfileBaseA subclasses override
     * an int getSlotD instead.
     */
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

    @Override
    public int getSlotG() {
        return 212;
    }

    @Override
    public int getSlotH() {
        return 232;
    }

    /**
     * This is true here and in ProfileBetaTwo. ProfileBetaThree returns false and leaves SlotJ to
     * SlotM to ProfileBaseB.
     */
    @Override
    public boolean isSlotI() {
        return true;
    }

    @Override
    public int getSlotJ() {
        return 0;
    }

    @Override
    public int getSlotK() {
        return 0;
    }

    @Override
    public int getSlotL() {
        return 218;
    }

    @Override
    public int getSlotM() {
        return 232;
    }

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
     * Same kind as ProfileAlphaOne.
     */
    @Override
    public String getKind() {
        return "et";
    }

    /**
     * All level values, LevelA through LevelZ, are identical across the three Beta profiles, so a
     * change here usually has to be made in each of them.
     */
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
