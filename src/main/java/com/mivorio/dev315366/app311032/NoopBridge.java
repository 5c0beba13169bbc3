/*
 * Ad network that never serves ads. isAvailable, prepare, showBanner and loadBanner all return
 * false, so callers going through AdNetwork get no ad from it.
 */
package com.mivorio.dev315366.app311032;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoopBridge extends AdNetwork
{

    @Override
    protected final boolean isAvailable()
    {
        return false;
    }

    @Override
    public final boolean prepare(Activity activity)
    {
        return false;
    }

    @Override
    protected final boolean showBanner(Activity activity, View view)
    {
        return false;
    }

    @Override
    public final boolean loadBanner(Activity activity, ViewGroup viewgroup, AdListener2 adrequest)
    {
        return false;
    }

    /**
     * No layout and no view, so no space is kept for an ad.
     */
    @Override
    protected final int getLayoutId()
    {
        return 0;
    }

    @Override
    protected final int getViewId()
    {
        // Zero, like getLayoutId, so there is no view id to look up.
        return 0;
    }

    public NoopBridge()
    {
    }
}
