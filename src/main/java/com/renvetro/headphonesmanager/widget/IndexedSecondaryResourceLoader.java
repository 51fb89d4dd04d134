/*
 * EarphoneFindView subclass that passes its context and earphone type straight to the base and
 * changes only the resource prefix, to "xc".
 */
package com.renvetro.headphonesmanager.widget;

import android.content.Context;

public class IndexedSecondaryResourceLoader extends EarphoneFindView
{
    public IndexedSecondaryResourceLoader(Context context, int earphoneType)
    {
        super(context, earphoneType);
    }

    @Override
    String getResourcePrefix()
    {
        return "xc";
    }
}
