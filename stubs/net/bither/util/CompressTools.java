package net.bither.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Replacement for the compression library (not served), on Android's Bitmap API: decodes an
 * image, scales it down to fit the maximum size unless the resolution is kept, and encodes it in
 * the given format and quality into {@code <destination>/<fileName>.<format's extension>}.
 * It runs on the caller's thread.
 */
public class CompressTools {
    private static final int NOT_SET = -1;

    private int maxWidth = NOT_SET;
    private int maxHeight = NOT_SET;
    private int quality;
    private Bitmap.CompressFormat bitmapFormat;
    private boolean keepResolution;
    private String fileName;
    private String destinationDirectoryPath;

    public interface OnCompressListener<T> {
        void onStart();

        void onSuccess(T result);

        void onFail(String message);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void compressToFile(String sourcePath, OnCompressListener<File> listener) {
        listener.onStart();
        Bitmap source = BitmapFactory.decodeFile(sourcePath);
        if (source == null) {
            listener.onFail("cannot read image " + sourcePath);
            return;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (!keepResolution) {
            float scale = Math.min(1f, Math.min(scaleToFit(width, maxWidth), scaleToFit(height, maxHeight)));
            width = Math.round(width * scale);
            height = Math.round(height * scale);
        }
        if (width < 1 || height < 1) {
            listener.onFail("image size is 0: " + width + "x" + height);
            return;
        }
        Bitmap result = width == source.getWidth() && height == source.getHeight()
                ? source : Bitmap.createScaledBitmap(source, width, height, true);
        File directory = new File(destinationDirectoryPath);
        directory.mkdirs();
        File file = new File(directory, fileName + "." + extension(bitmapFormat));
        try (OutputStream out = new FileOutputStream(file)) {
            if (!result.compress(bitmapFormat, quality, out)) {
                listener.onFail("cannot encode image as " + bitmapFormat);
                return;
            }
        } catch (IOException e) {
            listener.onFail("cannot write " + file + ": " + e.getMessage());
            return;
        }
        listener.onSuccess(file);
    }

    private static float scaleToFit(int size, int max) {
        return max == NOT_SET ? 1f : (float) max / size;
    }

    private static String extension(Bitmap.CompressFormat format) {
        switch (format) {
            case JPEG:
                return "jpg";
            case PNG:
                return "png";
            default:
                return "webp";
        }
    }

    public static class Builder {
        private final CompressTools tools = new CompressTools();

        public Builder setMaxWidth(int maxWidth) {
            tools.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            tools.maxHeight = maxHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            tools.quality = quality;
            return this;
        }

        public Builder setBitmapFormat(Bitmap.CompressFormat bitmapFormat) {
            tools.bitmapFormat = bitmapFormat;
            return this;
        }

        public Builder setKeepResolution(boolean keepResolution) {
            tools.keepResolution = keepResolution;
            return this;
        }

        public Builder setFileName(String fileName) {
            tools.fileName = fileName;
            return this;
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            tools.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        public CompressTools build() {
            return tools;
        }
    }
}
