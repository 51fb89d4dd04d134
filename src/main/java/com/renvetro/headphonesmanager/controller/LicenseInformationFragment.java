/*
 * Shows the same asset license text read-only, with no accept or decline buttons, and returns to
 * the previous screen on a left-to-right fling across leftFlickView. The fragment slides in and
 * out on open and close transactions, and on device loss it stores an error record on the
 * application. The host activity must be a DialogActivity, because the license text is read
 * through a cast to it.
 */
package com.renvetro.headphonesmanager.controller;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.HeadphonesManagerApplication;
import com.renvetro.headphonesmanager.controller.base.DialogActivity;
import com.renvetro.headphonesmanager.controller.base.ScaledFragment;
import com.renvetro.headphonesmanager.model.command.Counter;

public class LicenseInformationFragment extends ScaledFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information_license, container, false);
    }

    /**
     * An opening transaction uses slide_in_open when entering and slide_out_open when leaving. A
     * closing one uses slide_in_close and slide_out_close, and other transit values fall back to
     * the base class.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        Animation result = null;

        switch ( transit )
        {

        case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
            if(enter)
            {
                result = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_open);
            }
            else
            {
                result = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_open);
            }
            break;
        case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:

            if( enter )
            {
                result = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_close);
            }
            else
            {
                result = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_close);
            }
            break;
        default:
            result = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView = (TextView)view.findViewById(R.id.licenseTextView);
        DialogActivity about = (DialogActivity)getActivity();
        // readAssetText is given the license_message resource id, and its result is shown
        // unchanged.
        String licenseText = about.readAssetText(R.string.license_message);
        textView.setText(licenseText);

        // Only touches on leftFlickView reach the detector. Because onDown returns true, the rest
        // of the gesture is delivered and can end in a fling.
        final GestureDetector gestureDetector = new GestureDetector(getContext(),gestureListener);
        view.findViewById(R.id.leftFlickView).setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                return gestureDetector.onTouchEvent(event);
            }
        });
    }
    
    @Override
    public void onLostDevice() {
        // Device loss records a Counter with count 3 as the application's last error.
        Counter cmd = new Counter();
        cmd.count = 3;
        ((HeadphonesManagerApplication) getActivity().getApplication()).setLastError(cmd);
    }
    
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        public boolean onDown(MotionEvent e) { return true; }

        // A vertical travel over 250 cancels the gesture. Otherwise, a horizontal travel over 50
        // with horizontal speed above 200 counts as a flick, and only the left-to-right direction
        // acts, by pressing back. For example, moving from x 300 to x 200 at velocityX -500 is a
        // right-to-left flick and does nothing. The method always returns false, and exceptions
        // are printed and swallowed.
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            
            try { if(Math.abs(e1.getY() - e2.getY()) > 250){
                   //ノーカウント
               }else if ( ( e1.getX() - e2.getX() > 50) && (Math.abs( velocityX ) > 200)){
                   //R to L on flick
               }else if((e2.getX() - e1.getX() > 50) && (Math.abs (velocityX) > 200)){
                   //L to R on flick
                   getActivity().onBackPressed();
                   
               }else { 
                  //そもそもflickじゃないや。
                   return false;
               }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        public void onLongPress(MotionEvent e) { }
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onShowPress(MotionEvent e) { }
        public boolean onSingleTapUp(MotionEvent e) { return false; }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
