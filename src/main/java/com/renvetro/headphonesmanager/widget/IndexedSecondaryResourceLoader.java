package com.renvetro.headphonesmanager.widget;

import android.content.Context;

public class IndexedSecondaryResourceLoader extends EarphoneFindView
{
    public IndexedSecondaryResourceLoader(Context context, int defResId)
    {
        super(context, defResId);
    }

    /**
     * Same "xc" prefix as IndexedSecondaryBaseResourceLoader and SimpleSecondaryResourceLoader
     * return.
     */
    @Override
    String getResourcePrefix()
    {
        return "xc";
    }
}
