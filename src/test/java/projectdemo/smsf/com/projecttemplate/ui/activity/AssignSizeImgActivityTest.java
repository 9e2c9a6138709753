/*
 * Checks the fixed-size tool on the picked 400x300 photo. The width and height hints and the
 * original-size label come from that photo, and an empty or out-of-range width produces the range
 * toast. A valid pair writes one resized file, which the second tap saves. Later picks and
 * undecodable files are handled as in the other tools.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import static org.junit.Assert.assertEquals;
import static projectdemo.smsf.com.projecttemplate.ui.activity.ToolScreens.*;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import projectdemo.smsf.com.projecttemplate.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToolScreens.ShadowGallery.class)
public class AssignSizeImgActivityTest {

    @Test
    public void compressesToTheGivenSizeThenSaves() throws Exception {
        Activity screen = openWithPhoto(R.id.assign_size_entry);
        EditText width = screen.findViewById(R.id.img_widgt);
        EditText height = screen.findViewById(R.id.img_height);

        // The hints run from 1 up to the photo's own width and height, 400 and 300.
        assertEquals("1～400", width.getHint().toString());
        assertEquals("1～300", height.getHint().toString());
        assertEquals("原图400*300", text(screen, R.id.img_default_ssing));
        click(screen, R.id.start_comp_img);
        assertEquals("图片宽度值为1～400", latestToast());

        // An 11-digit width is beyond int range. It must give the same range toast as the empty
        // field did, and no file is written yet.
        width.setText("99999999999");
        height.setText("75");
        click(screen, R.id.start_comp_img);
        assertEquals("图片宽度值为1～400", latestToast());

        // Only the width changes, and height keeps 75. So 100x75 is the expected result, which
        // keeps the 4:3 shape of 400x300.
        width.setText("100");
        click(screen, R.id.start_comp_img);

        File result = result();
        assertEquals("100x75", size(result));
        assertSaved(screen, result, "100x75");
    }

    @Test
    public void aNewPickAfterACompressionIsCompressedInItsTurn() throws Exception {
        Activity screen = openWithPhoto(R.id.assign_size_entry);
        ((EditText) screen.findViewById(R.id.img_widgt)).setText("100");
        ((EditText) screen.findViewById(R.id.img_height)).setText("75");
        click(screen, R.id.start_comp_img);
        // assertANewPickIsCompressed picks an 80x60 image and expects some file of exactly that
        // size after the next tap.
        assertANewPickIsCompressed(screen, "80x60");
    }

    @Test
    public void anImageThatCannotBeDecodedIsRefused() throws Exception {
        assertAnUndecodableImageIsRefused(R.id.assign_size_entry);
    }
}
