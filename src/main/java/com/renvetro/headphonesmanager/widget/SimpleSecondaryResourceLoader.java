/*
 * Start/stop button that keeps all of its StartStopButton behaviour and changes only the resource
 * prefix, to "xc".
 */
package com.renvetro.headphonesmanager.widget;

import android.content.Context;

public class SimpleSecondaryResourceLoader extends StartStopButton
{
    public SimpleSecondaryResourceLoader(Context context)
    {
        super(context);
    }

    @Override
    String getResourcePrefix()
    {
        return "xc";
    }
}
