/*
 * Start/stop button that keeps all of its StartStopButton behaviour and changes only the resource
 * prefix, to "lc".
 */
package com.renvetro.headphonesmanager.widget;

import android.content.Context;

public class SimpleCoreResourceLoader extends StartStopButton
{
    public SimpleCoreResourceLoader(Context context)
    {
        super(context);
    }

    @Override
    String getResourcePrefix()
    {
        return "lc";
    }
}
