/*
 * EarphoneSelectButton subclass that passes its context and earphone type straight to the base and
 * changes only the resource prefix, to "xc", instead of "lc".
 */
package com.renvetro.headphonesmanager.widget;

import android.content.Context;

public class IndexedSecondaryBaseResourceLoader extends EarphoneSelectButton
{
    public IndexedSecondaryBaseResourceLoader(Context context, int earphoneType)
    {
        super(context, earphoneType);
    }

    @Override
    String getResourcePrefix()
    {
        return "xc";
    }
}
