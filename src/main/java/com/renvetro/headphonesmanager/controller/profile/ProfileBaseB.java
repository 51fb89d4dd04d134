package com.renvetro.headphonesmanager.controller.profile;

/**
 * Boxes of the battery and sound-mode screen in the 720 x 1008 design, read from the profile's
 * level and slot values in the order DeviceStatusFragment lays them out. The flags isLevelY,
 * isSlotD and isSlotI say whether the flat, bass and clear buttons are shown.
 */
public abstract class ProfileBaseB extends KindProvider {
    public abstract boolean isLevelY();
    public abstract int getSlotA();
    public abstract int getSlotB();
    public abstract int getSlotC();
    public abstract boolean isSlotD();
    public abstract int getSlotE();
    public abstract int getSlotF();
    public abstract int getSlotG();
    public abstract int getSlotH();
    public abstract boolean isSlotI();
    public abstract int getSlotN();
    public abstract int getSlotO();
    public abstract int getSlotP();
    public abstract int getSlotQ();

    /**
     * The clear button's box; a profile without that button need not give it.
     */
    public int getSlotJ() { return 0; }
    public int getSlotK() { return 0; }
    public int getSlotL() { return 0; }
    public int getSlotM() { return 0; }

    public int getBatteryBaseLeft() { return getLevelA(); }
    public int getBatteryBaseTop() { return getLevelB(); }
    public int getBatteryBaseWidth() { return getLevelC(); }
    public int getBatteryBaseHeight() { return getLevelD(); }

    public int getBatteryIconLeft() { return getLevelM(); }
    public int getBatteryIconTop() { return getLevelN(); }
    public int getBatteryIconWidth() { return getLevelO(); }
    public int getBatteryIconHeight() { return getLevelP(); }

    public int getSoundModeIconLeft() { return getLevelQ(); }
    public int getSoundModeIconTop() { return getLevelR(); }
    public int getSoundModeIconWidth() { return getLevelS(); }
    public int getSoundModeIconHeight() { return getLevelT(); }

    public int getSoundModeSwitchLeft() { return getLevelU(); }
    public int getSoundModeSwitchTop() { return getLevelV(); }
    public int getSoundModeSwitchWidth() { return getLevelW(); }
    public int getSoundModeSwitchHeight() { return getLevelX(); }

    public boolean hasFlatButton() { return isLevelY(); }
    public int getFlatButtonLeft() { return getLevelZ(); }
    public int getFlatButtonTop() { return getSlotA(); }
    public int getFlatButtonWidth() { return getSlotB(); }
    public int getFlatButtonHeight() { return getSlotC(); }

    public boolean hasBassButton() { return isSlotD(); }
    public int getBassButtonLeft() { return getSlotE(); }
    public int getBassButtonTop() { return getSlotF(); }
    public int getBassButtonWidth() { return getSlotG(); }
    public int getBassButtonHeight() { return getSlotH(); }

    public boolean hasClearButton() { return isSlotI(); }
    public int getClearButtonLeft() { return getSlotJ(); }
    public int getClearButtonTop() { return getSlotK(); }
    public int getClearButtonWidth() { return getSlotL(); }
    public int getClearButtonHeight() { return getSlotM(); }

    public int getFindButtonLeft() { return getSlotN(); }
    public int getFindButtonTop() { return getSlotO(); }
    public int getFindButtonWidth() { return getSlotP(); }
    public int getFindButtonHeight() { return getSlotQ(); }
}
