/*
 * Start/stop button that keeps all of its StartStopButton behaviour and changes only the resource
 * prefix, to "et".
 */
package com.renvetro.headphonesmanager.widget;

import android.content.Context;

/**
 * リソースローダークラス (et用)
 */
public class CoreResourceLoader extends StartStopButton
{
    public CoreResourceLoader(Context context)
    {
        super(context);
    }

    @Override
    String getResourcePrefix()
    {
        return "et";
    }
}
