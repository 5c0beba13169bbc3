/*
 * Lookup keyed by integer icon id; IconLoadTask uses it before and after each load.
 */
package com.mivorio.dev315366.app311032;

import android.graphics.drawable.Drawable;

public abstract interface IconCache {

    public abstract boolean hasIcon(int iconId);

    public abstract Drawable getIcon(int iconId);

    public abstract void putIcon(int iconId, Drawable icon);
}
