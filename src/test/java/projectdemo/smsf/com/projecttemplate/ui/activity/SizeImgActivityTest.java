/*
 * Checks the proportional scaling tool. The seek bar sets a percentage of the picked photo's size,
 * and its label follows the bar. Results are saved by the second tap, and new picks are scaled at
 * the kept percentage. Undecodable files are refused, and a zero percentage writes nothing and
 * leaves the button in compress mode.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import static org.junit.Assert.assertEquals;
import static projectdemo.smsf.com.projecttemplate.ui.activity.ToolScreens.*;

import android.app.Activity;
import android.widget.SeekBar;

import net.bither.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import projectdemo.smsf.com.projecttemplate.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToolScreens.ShadowGallery.class)
public class SizeImgActivityTest {

    @Test
    public void scalesByTheSeekBarPercentageThenSaves() throws Exception {
        Activity screen = openWithPhoto(R.id.size_entry);

        ((SeekBar) screen.findViewById(R.id.seekbar)).setProgress(50);
        // The label follows the bar as soon as progress changes, before any compression.
        assertEquals("50%", text(screen, R.id.seekbar_text));
        click(screen, R.id.start_comp_img);

        File result = result();
        // 50 percent of 400x300 is 200x150.
        assertEquals("200x150", size(result));
        assertSaved(screen, result, "200x150");
    }

    @Test
    public void aNewPickAfterAScalingIsScaledInItsTurn() throws Exception {
        Activity screen = openWithPhoto(R.id.size_entry);
        ((SeekBar) screen.findViewById(R.id.seekbar)).setProgress(50);
        click(screen, R.id.start_comp_img);
        // 40x30 is half of the new 80x60 pick, so the 50 percent setting carries over to later
        // picks.
        assertANewPickIsCompressed(screen, "40x30");
    }

    @Test
    public void anImageThatCannotBeDecodedIsRefused() throws Exception {
        assertAnUndecodableImageIsRefused(R.id.size_entry);
    }

    @Test
    public void aScaleOfZeroFailsAndTheButtonKeepsCompressing() throws Exception {
        Activity screen = openWithPhoto(R.id.size_entry);

        ((SeekBar) screen.findViewById(R.id.seekbar)).setProgress(0);
        click(screen, R.id.start_comp_img);

        // listFiles returning an empty array also shows that no earlier test's result was left in
        // the folder.
        assertEquals(0, FileUtil.getPhotoFileDir().listFiles().length);
        assertEquals("开始压缩", text(screen, R.id.start_comp_img));
    }
}
