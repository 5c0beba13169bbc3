/*
 * A broadcast receiver with a Radio48638 field whose onReceive ignores every intent it gets.
 */
package com.mivorio.dev315366.app311032;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48638$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio48638 activity;
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
