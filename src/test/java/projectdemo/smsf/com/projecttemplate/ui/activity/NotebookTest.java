/*
 * Opens each of Notebook's four entries and checks that the started screen's toolbar_title shows
 * that tool's name.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import static org.junit.Assert.assertEquals;
import static projectdemo.smsf.com.projecttemplate.ui.activity.ToolScreens.openFromNotebook;
import static projectdemo.smsf.com.projecttemplate.ui.activity.ToolScreens.text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import projectdemo.smsf.com.projecttemplate.R;

@RunWith(RobolectricTestRunner.class)
public class NotebookTest {

    @Test
    public void eachEntryOpensItsTool() throws Exception {
        // openFromNotebook throws NullPointerException if an entry starts nothing, and
        // ClassCastException if the target is not an Activity.
        assertEquals("图片压缩", text(openFromNotebook(R.id.compress_entry), R.id.toolbar_title));
        assertEquals("等比缩放", text(openFromNotebook(R.id.size_entry), R.id.toolbar_title));
        assertEquals("指定尺寸", text(openFromNotebook(R.id.assign_size_entry), R.id.toolbar_title));
        assertEquals("格式转换", text(openFromNotebook(R.id.format_entry), R.id.toolbar_title));
    }
}
