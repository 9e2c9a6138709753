/*
 * Builds the list once in onCreate by walking both folders recursively and keeping files whose
 * extension matches the shared show flags. Files with equal timestamps are ordered by path, so the
 * grid order stays stable. Each tap toggles a path in or out of the selection and finishes once
 * maxCount is reached, so with maxCount 1 the first tap returns.
 */
package com.lcw.library.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Replacement for the image picker library (not served): lists the media files in the public
 * Pictures and DCIM folders, newest first, with thumbnails drawn by the picker's loader. A tap
 * chooses a file; once maxCount files are chosen they return under "selectItems" with RESULT_OK.
 * Back returns RESULT_CANCELED. Its views are made in code: the title is android.R.id.title and
 * the grid android.R.id.list.
 */
public class ImagePickerActivity extends Activity {
    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "webp", "gif", "bmp");
    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "3gp", "mkv", "webm");

    private final ImagePicker picker = ImagePicker.getInstance();
    private final List<File> media = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String folder : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
            collect(Environment.getExternalStoragePublicDirectory(folder));
        }
        Collections.sort(media, (a, b) -> a.lastModified() != b.lastModified()
                ? Long.compare(b.lastModified(), a.lastModified()) : a.getPath().compareTo(b.getPath()));

        TextView title = new TextView(this);
        title.setId(android.R.id.title);
        title.setText(picker.title);
        title.setTextSize(18);
        title.setPadding(24, 24, 24, 24);

        GridView grid = new GridView(this);
        grid.setId(android.R.id.list);
        grid.setNumColumns(3);
        grid.setAdapter(new MediaAdapter());
        grid.setOnItemClickListener((parent, view, position, id) -> choose(media.get(position)));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(title);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void collect(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file);
            } else if ((picker.showImage && isImage(file)) || (picker.showVideo && isVideo(file))) {
                media.add(file);
            }
        }
    }

    private void choose(File file) {
        if (picker.singleType && !selected.isEmpty() && isImage(file) != isImage(new File(selected.get(0)))) {
            return;
        }
        if (!selected.remove(file.getPath())) {
            selected.add(file.getPath());
        }
        if (selected.size() >= picker.maxCount) {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectItems", selected));
            finish();
        }
    }

    private static boolean isImage(File file) {
        return IMAGE_TYPES.contains(extension(file));
    }

    private static boolean isVideo(File file) {
        return VIDEO_TYPES.contains(extension(file));
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return media.size();
        }

        @Override
        public File getItem(int position) {
            return media.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView thumbnail = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            // Before layout the grid's width is 0, so thumbnails then use 240-pixel squares.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 240;
            thumbnail.setLayoutParams(new AbsListView.LayoutParams(size, size));
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (picker.imageLoader != null) {
                picker.imageLoader.loadImage(thumbnail, getItem(position).getPath());
            }
            return thumbnail;
        }
    }
}
