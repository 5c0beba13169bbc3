/*
 * Callback that receives the drawable once an icon load finishes.
 */
package com.mivorio.dev315366.app311032;

import android.graphics.drawable.Drawable;

public abstract interface DrawableCallback {
    public abstract void onDrawableLoaded(Drawable drawable);
}
