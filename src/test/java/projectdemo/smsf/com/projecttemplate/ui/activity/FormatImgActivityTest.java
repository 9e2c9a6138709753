/*
 * Checks the format tool. Choosing WebP writes a .webp file at the original 400x300 size, which
 * the second tap saves; a new pick after a conversion is converted in turn. It also calls the
 * static saveToDcim directly and inspects the MediaStore insert that it records.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static projectdemo.smsf.com.projecttemplate.ui.activity.ToolScreens.*;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

import projectdemo.smsf.com.projecttemplate.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToolScreens.ShadowGallery.class)
public class FormatImgActivityTest {

    @Test
    public void convertsToWebpAtTheOriginalSizeThenSaves() throws Exception {
        Activity screen = openWithPhoto(R.id.format_entry);

        // img_formt_text_4 must select WebP, as the file extension checked below shows.
        click(screen, R.id.img_formt_text_4);
        click(screen, R.id.start_comp_img);

        File result = result();
        assertTrue(result.getName().endsWith(".webp"));
        // Conversion keeps the pixel size, so 400x300 in gives 400x300 out.
        assertEquals("400x300", size(result));
        assertSaved(screen, result, "400x300");
    }

    @Test
    public void aNewPickAfterAConversionIsConvertedInItsTurn() throws Exception {
        Activity screen = openWithPhoto(R.id.format_entry);
        click(screen, R.id.start_comp_img);
        assertANewPickIsCompressed(screen, "80x60");
    }

    @Test
    public void saveToDcimInsertsTheBitmapIntoMediaStoreImages() {
        Application app = RuntimeEnvironment.getApplication();

        // Called with the Application instead of an activity. It must return true, and it shows
        // the success toast checked at the end.
        assertTrue(FormatImgActivity.saveToDcim(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888), "shot", app));

        // The first recorded insert must target external images and carry both the display name
        // and the relative folder.
        ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        ContentValues values = insert.getContentValues();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("shot", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        // The relative path is DCIM/PhotoCase, the same folder that assertSaved reads copies from.
        assertEquals("DCIM/PhotoCase", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals("保存成功", latestToast());
    }
}
