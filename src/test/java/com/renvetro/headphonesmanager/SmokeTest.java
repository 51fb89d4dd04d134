package com.renvetro.headphonesmanager;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.controller.FragmentChangeActivity;
import com.renvetro.headphonesmanager.stubs.StandInEarphone;
import com.renvetro.headphonesmanager.stubs.StandInPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        StandInPhone phone = new StandInPhone();
        phone.grantRuntimePermissions();
        StandInEarphone earphone = new StandInEarphone(phone, "11:22:33:44:55:66", "LC50A");
        earphone.advertise();
        PreferenceStore.setLicenseAgreed(phone.app, true);
        FragmentChangeActivity a = phone.launch();
        phone.advance(java.time.Duration.ofSeconds(2));
        System.out.println("FRAG " + a.getCurrentFragment().getTag() + " " + a.getSupportFragmentManager().getFragments());
        ListView list = a.findViewById(R.id.deviceListListView);
        System.out.println("COUNT " + list.getAdapter().getCount() + " " + list.getAdapter().getItem(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        phone.settle();
        System.out.println("FRAGS " + a.getSupportFragmentManager().getFragments());
        earphone.answerAuth(true);
        phone.settle();
        System.out.println("FRAGS " + a.getSupportFragmentManager().getFragments() + " " + a.getCurrentFragment().getTag());
    }
}
