/*
 * One queued icon load: the index into the icon array and where to deliver the drawable. The
 * callback may be null.
 */
package com.mivorio.dev315366.app311032;

final class IconRequest {
    public int iconId;
    public DrawableCallback callback;
    final IconLoader loader;

    private IconRequest(IconLoader holder) {
	    loader = holder;
    }

    IconRequest(IconLoader holder, byte unused) {
	    this(holder);
    }
}
