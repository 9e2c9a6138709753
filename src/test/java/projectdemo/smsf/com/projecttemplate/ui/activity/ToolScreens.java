/*
 * Shared helpers that the tool tests bring in by static import. Test photos are written to the
 * public Pictures folder that the picker scans. Tools are opened by clicking Notebook's entries,
 * and picks go through ImagePickerActivity, whose result is delivered back to the tool by hand.
 * result, assertSaved and assertANewPickIsCompressed all inspect FileUtil's photo folder, and
 * ShadowGallery records the size of what reaches the gallery.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lcw.library.imagepicker.ImagePickerActivity;

import net.bither.util.FileUtil;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import projectdemo.smsf.com.projecttemplate.R;

/** Drives the tool screens as a user would: from the home screen, through the picker. */
final class ToolScreens {

    /** Opens a tool from Notebook's entry and starts the screen that it asks for. */
    static Activity openFromNotebook(int entryId) throws ClassNotFoundException {
        // Notebook is built only to capture the Intent that its entry starts. It is not used
        // afterwards.
        Notebook notebook = Robolectric.buildActivity(Notebook.class).setup().get();
        notebook.findViewById(entryId).performClick();
        Intent started = shadowOf(notebook).getNextStartedActivity();
        // The tool is built with the captured Intent itself, so it receives any extras that the
        // entry added.
        Class<? extends Activity> tool = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(tool, started).setup().get();
    }

    /** Opens a tool from Notebook and picks a 400x300 JPEG, photo.jpg, through the picker. */
    static Activity openWithPhoto(int entryId) throws Exception {
        putImage("photo.jpg", 400, 300, 1_000L);
        Activity screen = openFromNotebook(entryId);
        pick(screen, 0);
        return screen;
    }

    /** Taps select_img_menu, then the picker's item at position (or Back when position < 0). */
    static ImagePickerActivity pick(Activity tool, int position) {
        tool.findViewById(R.id.select_img_menu).performClick();
        // This is null if the tap did not start an activity for result, which fails on the next
        // line. receiveResult later uses request.intent to find the matching request code.
        ShadowActivity.IntentForResult request = shadowOf(tool).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request.intent).setup().get();
        GridView grid = picker.findViewById(android.R.id.list);
        if (position < 0) {
            // Back finishes the picker without a result, so the tool receives RESULT_CANCELED and
            // null data.
            picker.onBackPressed();
        } else {
            // Runs the grid's item listener with no view. position indexes the picker's
            // newest-first list.
            grid.performItemClick(null, position, position);
        }
        shadowOf(tool).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The tool may post work such as loading the preview. Idling runs that work before the
        // caller asserts.
        idle();
        return picker;
    }

    /** A JPEG of the given size in the public Pictures folder. */
    static File putImage(String name, int width, int height, long modified) throws IOException {
        File file = picture(name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The pixels are blank; the tests use only the width, height and timestamp.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The timestamp fixes the picker's order. For example, photo.jpg at 1_000L sorts after any
        // file left at the current time.
        file.setLastModified(modified);
        return file;
    }

    static File picture(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
    }

    static String size(File image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the bounds are read, so no bitmap is allocated. For photo.jpg this returns 400x300.
        BitmapFactory.decodeFile(image.getPath(), options);
        return options.outWidth + "x" + options.outHeight;
    }

    /** The one file that a compression wrote to the photo folder. */
    static File result() {
        // A missing folder makes listFiles return null and throws here. More than one file fails
        // the assertion, so each compression must leave exactly one.
        File[] files = FileUtil.getPhotoFileDir().listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    /**
     * Taps the start button again, which now saves: the gallery gets the result, a copy goes to
     * DCIM/PhotoCase and is scanned, the result is removed and the button compresses again.
     */
    static void assertSaved(Activity screen, File result, String expectedSize) throws IOException {
        // The bytes are read first, because saving is expected to delete result.
        byte[] bytes = Files.readAllBytes(result.toPath());
        assertEquals("开始保存", text(screen, R.id.start_comp_img));
        click(screen, R.id.start_comp_img);
        assertEquals("保存成功", latestToast());
        // insertedSize is set by ShadowGallery, so this checks the image handed to insertImage,
        // not the DCIM copy.
        assertEquals(expectedSize, ShadowGallery.insertedSize);
        assertFalse(result.exists());
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "PhotoCase/" + result.getName());
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        assertEquals(0, FileUtil.getPhotoFileDir().listFiles().length);
        List<Intent> broadcasts = shadowOf(screen.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked. Its data must be the file uri of the DCIM copy.
        assertEquals(Uri.fromFile(copy), broadcasts.get(broadcasts.size() - 1).getData());
        assertEquals("开始压缩", text(screen, R.id.start_comp_img));
    }

    /** After a compression, an 80x60 image is picked: the next tap compresses it, not saves the old result. */
    static void assertANewPickIsCompressed(Activity screen, String expectedSize) throws IOException {
        // Dated one minute after the current result, so this image is newer than every other test
        // file and appears at picker position 0.
        putImage("later.jpg", 80, 60, result().lastModified() + 60_000L);
        pick(screen, 0);
        click(screen, R.id.start_comp_img);
        List<String> sizes = new ArrayList<>();
        // Every file in the folder is measured, so the check holds whether or not the earlier
        // result is still present.
        for (File file : FileUtil.getPhotoFileDir().listFiles()) {
            sizes.add(size(file));
        }
        assertTrue(sizes.toString(), sizes.contains(expectedSize));
        // The new result is pending, so the button stays in save mode.
        assertEquals("开始保存", text(screen, R.id.start_comp_img));
    }

    /** Picks a file that the host cannot decode (as a device, not Robolectric's default, would refuse it). */
    static void assertAnUndecodableImageIsRefused(int entryId) throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        putImage("photo.jpg", 400, 300, 1_000L);
        // broken.jpg keeps its write time, which is far newer than photo.jpg's 1_000L. It is
        // therefore at position 0, and pick chooses it.
        Files.write(picture("broken.jpg").toPath(), new byte[]{1, 2, 3});
        Activity screen = openFromNotebook(entryId);
        pick(screen, 0);
        assertEquals("打开失败", latestToast());
    }

    /**
     * Idles after the click so that posted work and toasts complete before any assertion.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String latestToast() {
        // Throws NullPointerException if no toast was shown. For a custom toast view, the text is
        // read from its android.R.id.message TextView.
        idle();
        View custom = ShadowToast.getLatestToast().getView();
        return custom == null ? ShadowToast.getTextOfLatestToast() : text(custom, android.R.id.message);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The host's insertImage(resolver, path, ...) fails under Robolectric's legacy graphics; this
     * stands in for it and keeps the size of the image that was handed to the gallery.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowGallery {
        /**
         * Static, so it holds the size from the last insertImage call in this process, whichever
         * test made it.
         */
        static String insertedSize;

        @Implementation
        protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description) {
            // Reads the file at imagePath while it still exists, then returns a fixed content uri
            // as if the insert had succeeded.
            insertedSize = size(new File(imagePath));
            return "content://media/external/images/media/1";
        }
    }
}
