/*
 * Delivers a loaded drawable to an ImageView only while the view's Integer tag still equals this
 * target's number.
 */
package com.mivorio.dev315366.app311032;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewTarget implements DrawableCallback {
    private final SoftReference viewRef;
    private final int tagId;

    public ImageViewTarget(ImageView view, int tag) {
	    viewRef = new SoftReference(view);
        tagId = tag;
    }

    @Override
    public void onDrawableLoaded(Drawable drawable) {
	    ImageView view = (ImageView)viewRef.get();

	    if (view != null) {
		    Object tagObj = view.getTag();
		    if (tagObj != null && tagObj instanceof Integer) {
			    int imageNumber = ((Integer)tagObj).intValue();

			    // A view reused for another icon carries a different tag, such as 7 against 5, and
			    // is left alone. Clearing the tag means a second delivery for 5 is ignored too.
			    if (imageNumber == tagId) {
				    view.setTag(null);
				    view.setImageDrawable(drawable);
			    }
		    }
	    }
    }
}
