/*
 * Covers the information screen opened from Home's toolbar: its version, manual and licence rows,
 * and the right flicks that step back. Each screen change is waited for with a 400 ms advance, and
 * then the tag of the fragment on top is checked.
 */
package com.renvetro.headphonesmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.stubs.StandInEarphone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InformationTest extends AppTestSupport {

    @Before
    public void openInformationFromHome() {
        // The information menu item must be visible for this device name before the test performs
        // it.
        connect(new StandInEarphone(phone, "11:22:33:44:55:01", "FX10A"));
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolBar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_information).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_information, 0);
        phone.advance(Duration.ofMillis(400));
        assertEquals("InformationFragment", screen());
    }

    private void tapRow(int position) {
        ListView list = (ListView) activity.findViewById(R.id.informationListView);
        // Builds the row view from the adapter and passes it in, with the position used as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        phone.advance(Duration.ofMillis(400));
    }

    private void flickRight() {
        View flickView = activity.getCurrentFragment().getView().findViewById(R.id.leftFlickView);
        long start = SystemClock.uptimeMillis();
        // Three events 10 ms apart move from x 10 to 60 to 120 at a fixed y of 300. That is a
        // 110-pixel rightward drag on leftFlickView, and all three share the down time start.
        flickView.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 10, 300, 0));
        flickView.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, 60, 300, 0));
        flickView.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, 120, 300, 0));
        phone.advance(Duration.ofMillis(400));
    }

    @Test
    public void theVersionRowDoesNothing() {
        tapRow(0);
        assertEquals("InformationFragment", screen());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theManualRowOpensTheManualAddress() {
        tapRow(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The manual row opens a view intent whose data is the url_user_manual string.
        assertEquals(activity.getString(R.string.url_user_manual), intent.getDataString());
    }

    @Test
    public void theLicenceRowShowsTheLicenceAndFlicksBackToInformationThenHome() {
        tapRow(2);
        assertEquals("InformationLicenseFragment", screen());
        TextView text = (TextView) activity.getCurrentFragment().getView().findViewById(R.id.licenseTextView);
        assertTrue(text.getText().toString().startsWith("Please read this agreement"));

        // Each right flick goes back one step: from the licence to information, then from
        // information to Home.
        flickRight();
        assertEquals("InformationFragment", screen());
        flickRight();
        assertEquals("HomeFragment", screen());
    }
}
