/*
 * Posted to the loader's handler after a fresh load. It hands the drawable to the request's
 * callback on that handler's thread and skips requests without a callback.
 */
package com.mivorio.dev315366.app311032;

import android.graphics.drawable.Drawable;

final class IconDeliveryTask implements Runnable {
    final IconLoadTask task;
    final IconRequest request;
    final Drawable drawable;

    IconDeliveryTask(IconLoadTask holder, IconRequest icon, Drawable dr) {
	    task = holder;
	    request = icon;
	    drawable = dr;
    }

    @Override
    public void run() {
        if ( request.callback != null ) {
            request.callback.onDrawableLoaded(drawable);
        }
    }
}
