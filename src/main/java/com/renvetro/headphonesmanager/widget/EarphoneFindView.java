/*
 * Image view that plays a 15-frame find animation for the right (type 1) or left (type 2)
 * earphone. startAnimation starts a java.util.Timer whose task fires every 100 ms on a background
 * thread. Each run posts a Runnable to the main looper, and that Runnable shows the next frame.
 * stopAnimation cancels the timer and puts the first frame back. Subclasses supply only the
 * drawable name prefix, and every image is looked up by name at run time with getIdentifier.
 */
package com.renvetro.headphonesmanager.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ＜機能説明＞
 * イヤホン検出　ViewImage
 */
public abstract class EarphoneFindView extends AppCompatImageView {

    /**
     * Non-null only while animating. startAnimation makes a new Timer each time because a
     * cancelled Timer cannot be scheduled again.
     */
    private Timer animationTimer;

    /**
     * Stops startAnimation from starting a second timer. It also tells a frame Runnable that was
     * already posted to put the resting image back after a stop.
     */
    private boolean animating;

    /**
     * Tied to the main looper, so frame changes, which touch the view, run on the UI thread rather
     * than on the Timer thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * 1 selects the right-side drawables (_r_) and 2 the left (_l_); the constructor rejects any
     * other value.
     */
    private int earphoneType;

    public EarphoneFindView(Context context, int earphoneType) {
        super(context);

        this.earphoneType = earphoneType;

        // getResourcePrefix is called here, before the subclass constructor has run, so an
        // override must not depend on subclass fields.
        updateImage(this.earphoneType);
    }

    /**
     * Shows frame 01 for the chosen side; this is the resting image used at construction and after
     * a stop. Any type other than 1 or 2 throws IllegalArgumentException.
     */
    private void updateImage(int earphoneType) {
        if (1 == earphoneType) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_r_01", "drawable", getContext().getPackageName()));
        } else if (2 == earphoneType) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_l_01", "drawable", getContext().getPackageName()));
        } else {
            throw new IllegalArgumentException("invalid earphoneType " + earphoneType);
        }
    }

    /**
     * Index 0 to 14 maps to drawable suffix 01 to 15; for example index 4 shows prefix +
     * "_ani_find_r_05". Any other index leaves the image unchanged.
     */
    private void setRightFrame(int index) {
        if (index == 0) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_r_01", "drawable", getContext().getPackageName()));
        } else if (index == 1) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_r_02", "drawable", getContext().getPackageName()));
        } else if (index == 2) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_r_03", "drawable", getContext().getPackageName()));
        } else if (index == 3) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_r_04", "drawable", getContext().getPackageName()));
        } else if (index == 4) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_r_05", "drawable", getContext().getPackageName()));
        } else if (index == 5) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_r_06", "drawable", getContext().getPackageName()));
        } else if (index == 6) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_r_07", "drawable", getContext().getPackageName()));
        } else if (index == 7) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_r_08", "drawable", getContext().getPackageName()));
        } else if (index == 8) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_r_09", "drawable", getContext().getPackageName()));
        } else if (index == 9) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_r_10", "drawable", getContext().getPackageName()));
        } else if (index == 10) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_r_11", "drawable", getContext().getPackageName()));
        } else if (index == 11) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_r_12", "drawable", getContext().getPackageName()));
        } else if (index == 12) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_r_13", "drawable", getContext().getPackageName()));
        } else if (index == 13) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_r_14", "drawable", getContext().getPackageName()));
        } else if (index == 14) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_r_15", "drawable", getContext().getPackageName()));
        }
    }

    /**
     * Same index-to-suffix mapping as setRightFrame, using the left-side names.
     */
    private void setLeftFrame(int index) {
        if (index == 0) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_l_01", "drawable", getContext().getPackageName()));
        } else if (index == 1) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_l_02", "drawable", getContext().getPackageName()));
        } else if (index == 2) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_l_03", "drawable", getContext().getPackageName()));
        } else if (index == 3) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_l_04", "drawable", getContext().getPackageName()));
        } else if (index == 4) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_l_05", "drawable", getContext().getPackageName()));
        } else if (index == 5) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_l_06", "drawable", getContext().getPackageName()));
        } else if (index == 6) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_l_07", "drawable", getContext().getPackageName()));
        } else if (index == 7) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_l_08", "drawable", getContext().getPackageName()));
        } else if (index == 8) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_l_09", "drawable", getContext().getPackageName()));
        } else if (index == 9) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_l_10", "drawable", getContext().getPackageName()));
        } else if (index == 10) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_l_11", "drawable", getContext().getPackageName()));
        } else if (index == 11) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_l_12", "drawable", getContext().getPackageName()));
        } else if (index == 12) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_l_13", "drawable", getContext().getPackageName()));
        } else if (index == 13) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_l_14", "drawable", getContext().getPackageName()));
        } else if (index == 14) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_ani_find_l_15", "drawable", getContext().getPackageName()));
        }
    }

    public void startAnimation() {
        if (! animating) {
            final TimerTask sampleTask = new FrameTask();
            animationTimer = new Timer();
            // The first frame comes after 100 ms and then one every 100 ms, so a full cycle of 15
            // frames takes 1.5 s. Fixed-rate scheduling catches up after late runs, which can post
            // several frames in quick succession.
            animationTimer.scheduleAtFixedRate(sampleTask, 100, 100);
            animating = true;
        }
    }

    public void stopAnimation() {
        // cancel stops future runs, but a Runnable already posted to the handler still runs; the
        // animating check inside it covers that case.
        if (animating && animationTimer != null) {
            animationTimer.cancel();
            animationTimer = null;
            animating = false;
            updateImage(earphoneType);
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    abstract String getResourcePrefix();

    /**
     * A new task is made on each start, so frameIndex begins at 0 and the first frame shown is 01.
     */
    private class FrameTask extends TimerTask {

        /**
         * Read and changed only inside frameRunnable, which runs on the main thread.
         */
        private int frameIndex = 0;

        private Runnable frameRunnable = new Runnable() {

            @Override
            public void run() {
                // Any type other than 1 can only be 2 here, since the constructor rejects every
                // other value.
                if (earphoneType == 1) {
                    setRightFrame(frameIndex);
                } else {
                    setLeftFrame(frameIndex);
                }
                frameIndex++;
                // Wraps after index 14 (13 → 14 → 0), which keeps the index inside the 15 frames
                // that setRightFrame and setLeftFrame handle.
                if (frameIndex >= 15) {
                    frameIndex = 0;
                }
                // A frame posted just before stopAnimation would otherwise cover the resting image
                // that the stop restored; this puts frame 01 back.
                if (! animating) {
                    updateImage(earphoneType);
                }
            }

        };

        @Override
        public void run() {
            // TimerTask.run executes on the Timer's thread; posting moves the image change onto
            // the main thread.
            uiHandler.post(frameRunnable);
        }
    }

}
