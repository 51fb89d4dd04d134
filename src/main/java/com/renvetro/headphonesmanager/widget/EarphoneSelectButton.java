/*
 * Image-only toggle button for the right (type 1) or left (type 2) earphone. Its drawable depends
 * on three flags: enabled, checked and started. Each setter stores its flag and redraws at once,
 * and updateImage builds the drawable name from the prefix, the side and the flags. A new button
 * shows the disabled image, which matches all three flags starting out false.
 */
package com.renvetro.headphonesmanager.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

/**
 * ＜機能説明＞
 * イヤホン選択　ボタン
 */
public abstract class EarphoneSelectButton extends AppCompatImageView {

    private int earphoneType;

    /**
     * While false, the disabled "_off_d" image is shown whatever checked and started hold.
     */
    private boolean viewEnabled;

    private boolean checked;

    /**
     * While enabled, adds the "_n" suffix to the on or off image.
     */
    private boolean started;

    public EarphoneSelectButton(Context context, int earphoneType) {
        super(context);

        this.earphoneType = earphoneType;

        // getResourcePrefix is called here, before subclass fields are initialised, so its result
        // must not depend on them.
        if (1 == earphoneType) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_btn_selearphone_r_off_d", "drawable", getContext().getPackageName()));
        } else if (2 == earphoneType) {
            setImageResource(getResources().getIdentifier(getResourcePrefix() + "_btn_selearphone_l_off_d", "drawable", getContext().getPackageName()));
        } else {
            throw new IllegalArgumentException("invalid earphoneType " + earphoneType);
        }
    }

    /**
     * Example: type 2, enabled, checked and started gives prefix + "_btn_selearphone_l_on_n". The
     * same flags without started give "_l_on". Any state that is not enabled gives "_l_off_d".
     */
    private void updateImage() {
        if (1 == earphoneType) {
            if (viewEnabled) {
                if (checked) {
                    if (started) {
                        setImageResource(getResources().getIdentifier(getResourcePrefix() + "_btn_selearphone_r_on_n", "drawable", getContext().getPackageName()));
                    } else {
                        setImageResource(getResources().getIdentifier(getResourcePrefix() + "_btn_selearphone_r_on", "drawable", getContext().getPackageName()));
                    }
                } else {
                    if (started) {
                        setImageResource(getResources().getIdentifier(getResourcePrefix() + "_btn_selearphone_r_off_n", "drawable", getContext().getPackageName()));
                    } else {
                        setImageResource(getResources().getIdentifier(getResourcePrefix() + "_btn_selearphone_r_off", "drawable", getContext().getPackageName()));
                    }
                }
            } else {
                setImageResource(getResources().getIdentifier(getResourcePrefix() + "_btn_selearphone_r_off_d", "drawable", getContext().getPackageName()));
            }
        } else if (2 == earphoneType) {
            if (viewEnabled) {
                if (checked) {
                    if (started) {
                        setImageResource(getResources().getIdentifier(getResourcePrefix() + "_btn_selearphone_l_on_n", "drawable", getContext().getPackageName()));
                    } else {
                        setImageResource(getResources().getIdentifier(getResourcePrefix() + "_btn_selearphone_l_on", "drawable", getContext().getPackageName()));
                    }
                } else {
                    if (started) {
                        setImageResource(getResources().getIdentifier(getResourcePrefix() + "_btn_selearphone_l_off_n", "drawable", getContext().getPackageName()));
                    } else {
                        setImageResource(getResources().getIdentifier(getResourcePrefix() + "_btn_selearphone_l_off", "drawable", getContext().getPackageName()));
                    }
                }
            } else {
                setImageResource(getResources().getIdentifier(getResourcePrefix() + "_btn_selearphone_l_off_d", "drawable", getContext().getPackageName()));
            }
        } else {
            throw new IllegalArgumentException("invalid earphoneType " + earphoneType);
        }
    }

    abstract String getResourcePrefix();

    /**
     * Setting checked while disabled stores the flag, but the image stays "_off_d" until
     * setViewEnabled(true) is called.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        updateImage();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setStarted(boolean started) {
        this.started = started;
        updateImage();
    }

    public boolean isViewEnabled() {
        return viewEnabled;
    }

    public void setViewEnabled(boolean viewEnabled) {
        this.viewEnabled = viewEnabled;
        updateImage();
    }

}
