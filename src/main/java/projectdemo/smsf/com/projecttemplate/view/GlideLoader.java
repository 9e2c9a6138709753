/*
 * Adapts the picker's ImageLoader callback to Glide, which loads the path asynchronously and sets
 * the result into the view when it is ready.
 */
package projectdemo.smsf.com.projecttemplate.view;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lcw.library.imagepicker.ImageLoader;

/**
 * The image picker's thumbnail loader, through Glide.
 */
public class GlideLoader implements ImageLoader {

    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext()).load(imagePath).into(imageView);
    }
}
