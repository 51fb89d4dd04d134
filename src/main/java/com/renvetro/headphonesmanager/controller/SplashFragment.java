/*
 * Shows a splash screen and tells the host, through onSplashFinished, when it may move on. Two
 * paths can notify: the delayed message, if the application is connected when it fires, and the
 * bind callback, if no message is pending at that moment. onPause drops a pending message so a
 * paused splash does not fire. In both paths, the host is notified only if it implements
 * FragmentViewCallback.
 */
package com.renvetro.headphonesmanager.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.HeadphonesManagerApplication;
import com.renvetro.headphonesmanager.controller.base.FragmentViewCallback;
import com.renvetro.headphonesmanager.controller.base.ScaledFragment;

/**
 * Each resume binds the service and starts a 1000 ms timer. When it fires, the host is told to
 * move on only if the application is connected by then.
 */
public class SplashFragment extends ScaledFragment {

    /**
     * Created in onCreate on the main looper and used to post, check and cancel message 100.
     */
    private Handler handler;

    private class SplashHandler extends Handler {
        SplashHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message other than 100 is ignored.
            if (msg == null || msg.what != 100) {
                return;
            }
            
            HeadphonesManagerApplication app = (HeadphonesManagerApplication)getActivity().getApplication();
            // If still not connected, nothing happens here. onDeviceProviderBound can notify the host
            // later, because no timer is pending any more.
            if (!app.isConnected()) {
                return;
            }
            FragmentActivity activity = getActivity();
            if (activity instanceof FragmentViewCallback) {
                ((FragmentViewCallback)activity).onSplashFinished(SplashFragment.this);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        // On a closing transaction, the exiting fragment fades out with fade_out_close. An
        // entering fragment on close falls through to default and, like every other transit, gets
        // the base class animation.
        switch ( transit )
        {

        case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:

            if( !enter )
            {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_close);
            }
        default:
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new SplashHandler(Looper.getMainLooper());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Notifies the host at once only when no timer message is pending, meaning it has already
     * fired or was removed by onPause. While the message is pending, the outcome is left to the
     * timer's connection check.
     */
    @Override
    public void onDeviceProviderBound() {
        if (!handler.hasMessages(100)) {
            FragmentActivity parentAct = getActivity();
            if (parentAct instanceof FragmentViewCallback) {
                ((FragmentViewCallback)parentAct).onSplashFinished(SplashFragment.this);
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // The timer is posted before the service is bound. The connection check runs when it
        // fires, 1000 ms later.
        handler.sendEmptyMessageDelayed(100, 1000);
        HeadphonesManagerApplication app = (HeadphonesManagerApplication)getActivity().getApplication();
        app.bindService();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Cancelling here keeps the timer from notifying the host while the fragment is paused;
        // the next onResume posts a fresh message.
        if (handler.hasMessages(100)) {
            handler.removeMessages(100);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
