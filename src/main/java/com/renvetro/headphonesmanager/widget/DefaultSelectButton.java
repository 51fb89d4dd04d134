/*
 * EarphoneSelectButton whose drawables start with "et", e.g. et_btn_selearphone_r_on. The
 * superclass constructor calls getResourcePrefix, so a constant is returned.
 */
package com.renvetro.headphonesmanager.widget;

import android.content.Context;

public class DefaultSelectButton extends EarphoneSelectButton {

    public DefaultSelectButton(Context context, int earphoneType) {
        super(context, earphoneType);
    }

    @Override
    String getResourcePrefix() {
        return "et";
    }

}
