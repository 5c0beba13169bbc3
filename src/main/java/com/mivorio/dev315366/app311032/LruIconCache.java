/*
 * Stores icons as bitmaps in a Picasso LruCache keyed by the decimal string of the icon id; id 12,
 * for example, is stored under "12". Reads wrap each bitmap in a fresh BitmapDrawable. That step
 * needs the Resources of the context, which is held only weakly.
 */
package com.mivorio.dev315366.app311032;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruIconCache implements IconCache {
    private WeakReference contextRef = null;
    private final LruCache cache;

    public LruIconCache(Context context) {
        cache = new LruCache(context);
        contextRef = new WeakReference(context);
    }

    @Override
    public Drawable getIcon(int iconNumber) {
        Bitmap b = cache.get(Integer.toString(iconNumber));

        Resources res = null;
        Context context = null;
        // With no live context, getIcon returns null even when the bitmap is cached, which makes
        // IconLoadTask reload the icon.
        if ((contextRef == null) ||
            ((context = (Context)contextRef.get()) == null)) {
        } else {
            res = context.getResources();
        }

        Drawable d = null;
        if ((b != null) && (res != null)) {
            d = new BitmapDrawable(res, b);
        }

        return d;
    }

    @Override
    public void putIcon(int iconNumber, Drawable d) {
        Bitmap b = null;
        if (d instanceof BitmapDrawable) {
            b = ((BitmapDrawable)d).getBitmap();
        } else {
            // Other drawables are drawn onto a new ARGB_8888 bitmap at their intrinsic size. A
            // size of -1, as for drawables with no intrinsic size, becomes 1, giving a 1x1 bitmap.
            int w = d.getIntrinsicWidth();
            if ( w <= 0 ) {
                w = 1;
            }
            int h = d.getIntrinsicHeight();
            if ( h <= 0 ) {
                h = 1;
            }
            b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
        }
        // A BitmapDrawable with no bitmap is not stored.
        if (b != null) {
            cache.set(Integer.toString(iconNumber), b);
        }
    }

    @Override
    public boolean hasIcon(int iconId) {
        // Checks presence only, so unlike getIcon it does not depend on the context.
        Bitmap b = cache.get(Integer.toString(iconId));
        if (b != null) {
            return true;
        }
        return false;
    }
}
