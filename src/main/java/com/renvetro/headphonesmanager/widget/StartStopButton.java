/*
 * Image-only button that shows a start or stop drawable according to its started flag, stretched
 * to fill its bounds with FIT_XY. Subclasses supply the drawable name prefix.
 */
package com.renvetro.headphonesmanager.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.widget.ImageView;

/**
 * ＜機能説明＞
 * 検出　開始／停止ボタン
 */
public abstract class StartStopButton extends AppCompatImageView {

    private boolean started;

    public StartStopButton(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.FIT_XY);
        // getResourcePrefix runs inside the base constructor, before subclass fields are set.
        setImageResource(getResources().getIdentifier(getResourcePrefix() + "_btn_start", "drawable", getContext().getPackageName()));
    }

    private void updateImage() {
        // true shows prefix + "_btn_stop" and false shows prefix + "_btn_start".
        if (started) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_btn_stop", "drawable", getContext().getPackageName()));
        } else {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_btn_start", "drawable", getContext().getPackageName()));
        }
    }

    abstract String getResourcePrefix();

    public void setIsStarted(boolean started) {
        this.started = started;
        updateImage();
    }

    public boolean isStarted() {
        return started;
    }

}
