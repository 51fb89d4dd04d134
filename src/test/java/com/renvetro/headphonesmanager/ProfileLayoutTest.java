/*
 * Checks, for three device names, that the Home and find screens place views where the 720 x 1008
 * design boxes put them once scaled to the size set on each view's parent. assertScreensOf
 * connects, checks Home, taps Find, and then checks the find screen.
 */
package com.renvetro.headphonesmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.stubs.StandInEarphone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Home and find screens place each view in its box of the 720 x 1008 design, scaled to the
 * content area, for each device type.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileLayoutTest extends AppTestSupport {

    /**
     * The view's box as laid out equals the design box scaled to the content area; the top follows
     * the vertical scale or, for indicators, the horizontal one.
     */
    private View assertBox(View view, int left, int top, int width, int height, boolean verticalTop) {
        ViewGroup.LayoutParams content = ((View) view.getParent()).getLayoutParams();
        // Take a parent 360 wide and 560 high: horizontal is 0.5 and vertical is about 0.556. The
        // battery icon's 110, 124, 500, 290 becomes 55, 62, 250, 145, while the sound-mode switch
        // top of 494 becomes 274. Width and height always use the horizontal scale.
        float horizontal = content.width / 720f;
        float vertical = content.height / 1008f;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertArrayEquals(new int[] {Math.round(left * horizontal), Math.round(top * (verticalTop ? vertical : horizontal)),
                        Math.round(width * horizontal), Math.round(height * horizontal)},
                new int[] {params.leftMargin, params.topMargin, params.width, params.height});
        return view;
    }

    private View view(int id) {
        return activity.getCurrentFragment().getView().findViewById(id);
    }

    private void assertScreensOf(String name, int flatWidth, int modeButtons) {
        connect(new StandInEarphone(phone, "11:22:33:44:55:01", name));
        assertBox(view(R.id.batteryIconImageView), 110, 124, 500, 290, false);
        RadioGroup modes = (RadioGroup) assertBox(view(R.id.soundModeSwitch), 36, 494, 648, 232, true);
        assertEquals(modeButtons, modes.getChildCount());
        // The first mode button keeps its design share of the 648-wide switch. For example, 218 of
        // 648 at a switch width of 324 gives 109.
        assertEquals(Math.round(flatWidth * modes.getLayoutParams().width / 648f), modes.getChildAt(0).getLayoutParams().width);
        assertBox(view(R.id.findButton), 230, 734, 260, 260, true).performClick();
        phone.settle();

        assertBox(view(R.id.leftIconImageView), 224, 0, 124, 124, false);
        assertBox(view(R.id.leftButton), 36, 124, 324, 370, true);
        assertBox(view(R.id.rightButton), 360, 124, 324, 370, true);
        // The user guide box is checked on the text view's parent, not on the text view itself.
        assertBox((View) view(R.id.userGuideTextView).getParent(), 36, 514, 648, 268, true);
        assertBox(view(R.id.startButton), 36, 802, 646, 190, true);
    }

    @Test
    public void lcHasFlatBassAndClear() {
        assertScreensOf("LC50A", 218, 3);
    }

    @Test
    public void xcHasFlatAndBassOnly() {
        assertScreensOf("XC70A", 324, 2);
    }

    @Test
    public void anyOtherNameIsEt() {
        assertScreensOf("FX10A", 218, 3);
    }
}
