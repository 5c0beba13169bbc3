package com.mivorio.dev315366.app311032;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad network that does nothing: it reports itself unavailable, refuses every call and has no size.
 */
public final class NoopBridge extends AdNetwork
{

    @Override
    protected final boolean isAvailable()
    {
        return false;
    }

    @Override
    public final boolean initialize(Activity activity)
    {
        return false;
    }

    @Override
    protected final boolean attachView(Activity activity, View view)
    {
        return false;
    }

    @Override
    public final boolean showAd(Activity activity, ViewGroup viewgroup, AdRequest adrequest)
    {
        return false;
    }

    /**
     * Zero width and height so no space is kept for an ad.
     */
    @Override
    protected final int getAdWidth()
    {
        return 0;
    }

    @Override
    protected final int getAdHeight()
    {
        return 0;
    }

    public NoopBridge()
    {
    }
}
