/*
 * Checks the compression tool through the picker. The picker lists only images, newest first, and
 * returns the tapped one; cancelling keeps the earlier choice. The chosen rate and format must
 * produce exactly the bytes of a re-encode at that quality. A tap with no image picked gives a
 * toast. getTempFile copies content-uri data into a file.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static projectdemo.smsf.com.projecttemplate.ui.activity.ToolScreens.*;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import com.lcw.library.imagepicker.ImagePickerActivity;

import net.bither.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import projectdemo.smsf.com.projecttemplate.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToolScreens.ShadowGallery.class)
public class CompressImgActivityTest {

    @Test
    public void pickerReturnsTheTappedImageAndACancelledPickKeepsIt() throws Exception {
        // Picker order is newest first. first.jpg (2_000_000L) is newer than second.jpg
        // (1_000_000L), so second.jpg sits at position 1.
        File second = putImage("second.jpg", 400, 300, 1_000_000L);
        putImage("first.jpg", 80, 60, 2_000_000L);
        // The clip is a video, so the list count of 2 below shows that the tool asks the picker
        // for images only.
        Files.write(picture("clip.mp4").toPath(), new byte[]{0});
        Activity screen = openFromNotebook(R.id.compress_entry);

        ImagePickerActivity picker = pick(screen, 1);

        assertEquals("选择图片", text(picker, android.R.id.title));
        assertEquals(2, ((GridView) picker.findViewById(android.R.id.list)).getCount());
        // The picker result carries the full path under selectItems, and the screen then shows
        // that file's readable size.
        assertEquals(second.getPath(), shadowOf(picker).getResultIntent().getStringArrayListExtra("selectItems").get(0));
        assertEquals("图片大小:" + FileUtil.getReadableFileSize(second.length()), text(screen, R.id.image_filedata));
        ImageView shown = screen.findViewById(R.id.select_img);
        // The preview loads asynchronously. The loop polls up to 100 times with 50 ms sleeps
        // (about 5 s), idling the looper between checks.
        for (int wait = 0; wait < 100 && shown.getDrawable() == null; wait++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(shown.getDrawable());

        // Back returns RESULT_CANCELED. The compression that follows still yields 400x300, which
        // proves second.jpg stayed selected.
        pick(screen, -1);
        click(screen, R.id.start_comp_img);
        assertEquals("400x300", size(result()));
    }

    @Test
    public void compressesAtTheChosenRateAndFormatThenSaves() throws Exception {
        Activity screen = openWithPhoto(R.id.compress_entry);

        // These two taps must select quality 50 and JPEG output, as the byte comparison below
        // checks.
        click(screen, R.id.img_text_2);
        click(screen, R.id.img_formt_text_3);
        click(screen, R.id.start_comp_img);

        File result = result();
        assertTrue(result.getName().endsWith(".jpg"));
        // The reference is photo.jpg decoded and re-encoded at quality 50. The tool must therefore
        // compress the full-size decoded image with nothing else changed.
        assertArrayEquals(jpeg(picture("photo.jpg"), 50), Files.readAllBytes(result.toPath()));
        // After compressing, the size label shows the result file's size, not the original's.
        assertEquals("图片大小:" + FileUtil.getReadableFileSize(result.length()), text(screen, R.id.image_filedata));
        assertSaved(screen, result, "400x300");
    }

    @Test
    public void aNewPickAfterACompressionIsCompressedInItsTurn() throws Exception {
        Activity screen = openWithPhoto(R.id.compress_entry);
        click(screen, R.id.start_comp_img);
        assertANewPickIsCompressed(screen, "80x60");
    }

    @Test
    public void compressWithNoImagePickedAsksForOne() throws Exception {
        Activity screen = openFromNotebook(R.id.compress_entry);
        click(screen, R.id.start_comp_img);
        assertEquals("请先选择需要压缩的图片", latestToast());
    }

    @Test
    public void getTempFileCopiesAContentUriUnderItsName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only a stream is registered for this uri, so the expected name cat.png can come only
        // from the uri itself.
        Uri uri = Uri.parse("content://media/external/images/cat.png");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));

        File copy = CompressImgActivity.getTempFile(app, uri);

        assertEquals("cat.png", copy.getName());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
    }

    /**
     * Decodes the image with default options and encodes it as JPEG at the given quality,
     * producing reference bytes to compare against.
     */
    private static byte[] jpeg(File image, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BitmapFactory.decodeFile(image.getPath()).compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
