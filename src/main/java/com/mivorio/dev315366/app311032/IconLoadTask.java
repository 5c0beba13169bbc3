/*
 * Drains IconLoader's pending queue one request at a time, from the front. A request whose icon is
 * cached is answered through DeliverCachedIconTask. Otherwise the drawable is read from the
 * loader's TypedArray, stored in the cache and answered through IconDeliveryTask. Both answers are
 * posted to the loader's handler, so callbacks run on that handler's thread.
 */
package com.mivorio.dev315366.app311032;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoadTask implements Runnable {

	final IconLoader loader;

    private IconLoadTask(IconLoader holder) {
	    loader = holder;
    }

    IconLoadTask(IconLoader holder, byte unused) {
	    this(holder);
    }

    @Override
    public void run() {
	    IconRequest request;
	    Context ctx;
        Drawable icon;

	    // The whole drain runs under this task's lock, so two threads running the same task do not
	    // interleave their drains.
	    synchronized(this) {
		    while (loader.pendingQueue.size() > 0) {
			    request = (IconRequest)loader.pendingQueue.remove(0);
			    if (request != null) {
				    // Both checks are needed because getIcon can return null after hasIcon is
				    // true, as LruIconCache does once its context is gone. Such a request falls
				    // through to a fresh load.
				    if (loader.cache.hasIcon(request.iconId)) {
					    if (loader.cache.getIcon(request.iconId) != null) {
						    // send request to handler
						    loader.handler.post(new DeliverCachedIconTask(this, request));
						    continue;
					    }
				    }

				    ctx = null;
                    if (loader.contextRef != null) {
                        ctx = (Context)loader.contextRef.get();
                    }

                    TypedArray icons;

                    icons = null;
				    if (loader.iconsRef != null) {
					    icons = (TypedArray)loader.iconsRef.get();
				    }
				    // A collected TypedArray is rebuilt from the still-live context before
				    // reading. With no context, the request is dropped without any callback.
				    if ((icons == null) && (ctx != null)) {
                        loader.reloadIcons(ctx.getResources());
					    if (loader.iconsRef != null) {
						    icons = (TypedArray)loader.iconsRef.get();
					    }
				    }

				    if (ctx != null) {
					    if (icons != null) {
						    if (request != null) {
							    // Bringing in icon
							    if ((request.iconId >= 0) && (request.iconId < 16777215)) {
								    if (request.iconId < icons.length()) {
									    // A missing resource or a null drawable also ends the
									    // request with no callback and nothing cached.
									    try {
										    // Start loading icon
										    icon = icons.getDrawable(request.iconId);
										    if (icon != null) {
											    // Store icon
                                                loader.cache.putIcon(request.iconId, icon);
											    // pass new icon to handler
                                                loader.handler.post(new IconDeliveryTask(this, request, icon));
										    }
									    } catch (Resources.NotFoundException nfx) {
									    }
								    }
							    }
						    }
					    }
				    }
			    }
		    }
	    }
    }
}
