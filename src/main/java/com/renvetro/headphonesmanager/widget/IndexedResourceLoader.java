package com.renvetro.headphonesmanager.widget;

import android.content.Context;

public class IndexedResourceLoader extends EarphoneFindView
{
    public IndexedResourceLoader(Context context, int defResId)
    {
        super(context, defResId);
    }

    /**
     * Same "lc" prefix as IndexedBaseResourceLoader and SimpleCoreResourceLoader return.
     */
    @Override
    String getResourcePrefix()
    {
        return "lc";
    }
}
