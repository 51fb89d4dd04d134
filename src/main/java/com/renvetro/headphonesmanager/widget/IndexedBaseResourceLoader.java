/*
 * EarphoneSelectButton subclass that passes its context and earphone type straight to the base and
 * changes only the resource prefix, to "lc".
 */
package com.renvetro.headphonesmanager.widget;

import android.content.Context;

public class IndexedBaseResourceLoader extends EarphoneSelectButton
{
    public IndexedBaseResourceLoader(Context context, int earphoneType)
    {
        super(context, earphoneType);
    }

    @Override
    String getResourcePrefix()
    {
        return "lc";
    }
}
