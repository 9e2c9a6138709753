/*
 * Called by the picker stub for each grid thumbnail.
 */
package com.lcw.library.imagepicker;

import android.widget.ImageView;

/**
 * Replacement for the image picker library (not served): what draws the picker's thumbnails.
 */
public interface ImageLoader {

    void loadImage(ImageView imageView, String imagePath);
}
