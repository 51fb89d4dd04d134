package com.renvetro.headphonesmanager.controller.profile;

/**
 * This table is identical to ProfileBetaOne except for getKind. ProfileBetaThree uses 324 for
 * SlotB and SlotG, returns false from isSlotI, and has no SlotJ to SlotM overrides.
 */
public class ProfileBetaTwo extends ProfileBaseB {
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
     * Flag form of SlotD used by ProfileBaseB subclasses. The Alpha profiles return an int from
     * getSlotD instead.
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
     * ProfileBetaThree is the only shown profile returning false here.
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
     * Same kind as ProfileAlphaTwo.
     */
    @Override
    public String getKind() {
        return "lc";
    }

    /**
     * The levels match ProfileBetaOne and ProfileBetaThree exactly, and are the same as the Alpha
     * tables for LevelA to LevelL except LevelD.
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

    /**
     * Boolean here, whereas the Alpha profiles return an int from getLevelY.
     */
    @Override
    public boolean isLevelY() {
        return true;
    }

    @Override
    public int getLevelZ() {
        return 0;
    }
}
