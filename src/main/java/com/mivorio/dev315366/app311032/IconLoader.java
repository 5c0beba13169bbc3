/*
 * Owns the shared state for icon loading: the cache, the pending request queue, a handler for
 * posting results, and weak references to the context and the icon TypedArray that IconLoadTask
 * reads. recycleIcons and reloadIcons replace that array. IconLoadTask calls reloadIcons when the
 * weak reference has been cleared.
 */
package com.mivorio.dev315366.app311032;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {

	final IconCache cache;
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this loader, and results
	 * are delivered on that thread.
	 */
	final Handler handler = new Handler();
	final IconLoadTask loadTask = new IconLoadTask(this, (byte) 0);
	WeakReference contextRef = null;
	WeakReference iconsRef = null;
    private int iconArrayId = 0;

	final ArrayList pendingQueue;
	Thread loaderThread = new Thread(loadTask);

	/**
	 * ctx must be non-null, since its resources are read here; only a weak reference to it is
	 * kept.
	 */
	IconLoader(IconCache iconCache, Context ctx) {
		cache = iconCache; 
		pendingQueue = new ArrayList();
        iconArrayId = R.array.activity_000_icons;

		contextRef = new WeakReference(ctx);

		Resources r = ctx.getResources();
		if (r != null) {
			iconsRef = new WeakReference(r.obtainTypedArray(R.array.activity_000_icons));
		}
	}

	public void recycleIcons() {
		if (iconsRef != null) {
			TypedArray icons = (TypedArray)iconsRef.get();
			if (icons != null) {
				icons.recycle();
				iconsRef.clear();
			}
		}
	}

	/**
	 * Recycles the old array first, so the stale TypedArray is released before a fresh one is
	 * obtained from the same array id.
	 */
	public void reloadIcons(Resources r) {
		recycleIcons();

		if (r != null) {
			iconsRef = new WeakReference(r.obtainTypedArray(iconArrayId));
		}
	}
}
