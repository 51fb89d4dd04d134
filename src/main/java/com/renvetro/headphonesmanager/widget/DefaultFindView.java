/*
 * EarphoneFindView that takes its frames from drawables whose names start with "et", such as
 * et_ani_find_r_01.
 */
package com.renvetro.headphonesmanager.widget;

import android.content.Context;

/**
 * ＜機能説明＞
 * イヤホン検出　ViewImage
 */
public class DefaultFindView extends EarphoneFindView {

    public DefaultFindView(Context context, int earphoneType) {
        super(context, earphoneType);
    }

    @Override
    String getResourcePrefix() {
        return "et";
    }
}
