package com.mivorio.dev315366.app311032;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Puts a drawable resource into an image view as a bitmap of its own, which the screen drops
 * again when it is destroyed.
 */
final class ImageLoader {

    static void loadImage(ImageView imageView, Resources resources, int drawableId) {
        // decodeResource scales to the screen density, and each call decodes a new bitmap.
        imageView.setImageBitmap(BitmapFactory.decodeResource(resources, drawableId));
    }
}
