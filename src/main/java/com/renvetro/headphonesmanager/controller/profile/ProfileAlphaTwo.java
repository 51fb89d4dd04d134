/*
 * Holds fixed pixel boxes for a ProfileBaseA screen kind in the 720-wide design and the "lc"
 * resource prefix. Every method returns a literal, so there is no shared state and no required
 * call order.
 */
package com.renvetro.headphonesmanager.controller.profile;

/**
 * Apart from getResourcePrefix, this table repeats ProfileAlphaOne and ProfileAlphaThree value
 * for value, so edits to a box value must be copied to both to keep the three in step.
 */
public class ProfileAlphaTwo extends ProfileBaseA {
    @Override
    public int getUserGuideWidth() {
        // The width 648 at left 36 gives a right edge of 684, lining the guide up with the select
        // frame.
        return 648;
    }

    @Override
    public int getUserGuideHeight() {
        return 268;
    }

    @Override
    public int getStartButtonLeft() {
        return 36;
    }

    @Override
    public int getStartButtonTop() {
        // The start button lies 20 pixels below the guide, which ends at 514 + 268 = 782. Its
        // bottom is 802 + 190 = 992.
        return 802;
    }

    @Override
    public int getStartButtonWidth() {
        return 646;
    }

    @Override
    public int getStartButtonHeight() {
        return 190;
    }

    @Override
    public String getResourcePrefix() {
        return "lc";
    }

    @Override
    public int getIndicatorBaseLeft() {
        return 0;
    }

    @Override
    public int getIndicatorBaseTop() {
        return 0;
    }

    @Override
    public int getIndicatorBaseWidth() {
        // The strip is as wide as the whole 720 design, and its height of 124 equals each
        // indicator's height.
        return 720;
    }

    @Override
    public int getIndicatorBaseHeight() {
        return 124;
    }

    @Override
    public int getLeftIndicatorLeft() {
        return 224;
    }

    @Override
    public int getLeftIndicatorTop() {
        return 0;
    }

    @Override
    public int getLeftIndicatorWidth() {
        return 124;
    }

    @Override
    public int getLeftIndicatorHeight() {
        return 124;
    }

    @Override
    public int getRightIndicatorLeft() {
        // With the left indicator at 224 to 348 and this one at 372 to 496, each outer margin is
        // 224 and the inner gap is 24, so the pair is centred.
        return 372;
    }

    @Override
    public int getRightIndicatorTop() {
        return 0;
    }

    @Override
    public int getRightIndicatorWidth() {
        return 124;
    }

    @Override
    public int getRightIndicatorHeight() {
        return 124;
    }

    @Override
    public int getSelectFrameLeft() {
        return 36;
    }

    @Override
    public int getSelectFrameTop() {
        // Starting at the base strip's height of 124 puts the frame immediately below the
        // indicators. It ends at 494.
        return 124;
    }

    @Override
    public int getSelectFrameWidth() {
        return 648;
    }

    @Override
    public int getSelectFrameHeight() {
        return 370;
    }

    @Override
    public int getLeftButtonLeft() {
        return 36;
    }

    @Override
    public int getLeftButtonTop() {
        return 124;
    }

    @Override
    public int getLeftButtonWidth() {
        return 324;
    }

    @Override
    public int getLeftButtonHeight() {
        return 370;
    }

    @Override
    public int getRightButtonLeft() {
        // This button begins at 360, where the left button (36 + 324) ends, and ends at 684, the
        // frame's right edge. The two halves tile the frame.
        return 360;
    }

    @Override
    public int getRightButtonTop() {
        return 124;
    }

    @Override
    public int getRightButtonWidth() {
        return 324;
    }

    @Override
    public int getRightButtonHeight() {
        return 370;
    }

    @Override
    public int getUserGuideLeft() {
        return 36;
    }

    @Override
    public int getUserGuideTop() {
        // The guide starts at 514, 20 pixels below the frame's bottom edge at 494.
        return 514;
    }
}
