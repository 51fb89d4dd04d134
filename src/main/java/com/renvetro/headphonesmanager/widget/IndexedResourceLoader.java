/*
 * EarphoneFindView subclass that passes its context and earphone type straight to the base and
 * returns the resource prefix "lc".
 */
package com.renvetro.headphonesmanager.widget;

import android.content.Context;

public class IndexedResourceLoader extends EarphoneFindView
{
    public IndexedResourceLoader(Context context, int earphoneType)
    {
        super(context, earphoneType);
    }

    @Override
    String getResourcePrefix()
    {
        return "lc";
    }
}
