package com.renvetro.headphonesmanager.controller.profile;

/**
 * Apart from getKind, this table repeats ProfileAlphaOne and ProfileAlphaThree value for value, so
 * edits to a slot or level must be copied to both to keep the three in step.
 */
public class ProfileAlphaTwo extends ProfileBaseA {
    @Override
    public int getSlotA() {
        return 648;
    }

    @Override
    public int getSlotB() {
        return 268;
    }

    @Override
    public int getSlotC() {
        return 36;
    }

    @Override
    public int getSlotD() {
        return 802;
    }

    @Override
    public int getSlotE() {
        return 646;
    }

    @Override
    public int getSlotF() {
        return 190;
    }

    /**
     * Same kind as ProfileBetaTwo.
     */
    @Override
    public String getKind() {
        return "lc";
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

    /**
     * This is 124, where the Beta profiles use 414. LevelA to LevelL otherwise match the Beta
     * tables.
     */
    @Override
    public int getLevelD() {
        return 124;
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
        return 36;
    }

    @Override
    public int getLevelN() {
        return 124;
    }

    @Override
    public int getLevelO() {
        return 648;
    }

    @Override
    public int getLevelP() {
        return 370;
    }

    @Override
    public int getLevelQ() {
        return 36;
    }

    @Override
    public int getLevelR() {
        return 124;
    }

    @Override
    public int getLevelS() {
        return 324;
    }

    @Override
    public int getLevelT() {
        return 370;
    }

    @Override
    public int getLevelU() {
        return 360;
    }

    @Override
    public int getLevelV() {
        return 124;
    }

    @Override
    public int getLevelW() {
        return 324;
    }

    @Override
    public int getLevelX() {
        return 370;
    }

    /**
     * The Beta profiles override a boolean isLevelY in place of this int getter.
     */
    @Override
    public int getLevelY() {
        return 36;
    }

    @Override
    public int getLevelZ() {
        return 514;
    }
}
