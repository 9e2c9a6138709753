/*
 * All settings live on one static instance that ImagePickerActivity reads, so they persist between
 * picks until set again. start only launches that activity.
 */
package com.lcw.library.imagepicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Replacement for the image picker library (not served): keeps the settings of the next pick and
 * opens {@link ImagePickerActivity}, which returns the chosen paths under "selectItems".
 * The camera is a device and is not offered: showCamera is kept but adds nothing.
 */
public class ImagePicker {
    private static final ImagePicker INSTANCE = new ImagePicker();

    String title;
    boolean showCamera;
    boolean showImage = true;
    boolean showVideo = true;
    boolean singleType;
    int maxCount = 1;
    ImageLoader imageLoader;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public ImagePicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePicker showImage(boolean showImage) {
        this.showImage = showImage;
        return this;
    }

    public ImagePicker showVideo(boolean showVideo) {
        this.showVideo = showVideo;
        return this;
    }

    /** Whether images and videos may not be chosen together. */
    public ImagePicker setSingleType(boolean singleType) {
        this.singleType = singleType;
        return this;
    }

    public ImagePicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public ImagePicker setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), requestCode);
    }
}
