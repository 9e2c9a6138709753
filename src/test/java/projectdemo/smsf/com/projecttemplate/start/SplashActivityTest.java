/*
 * Checks the splash screen's consent flow under Robolectric. On a first start the app name and a
 * dialog are shown. The positive button stores true under KEY, starts Notebook and finishes the
 * splash screen. The negative button calls exitApp and stores nothing. A stored flag skips the
 * dialog entirely.
 */
package projectdemo.smsf.com.projecttemplate.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPStaticUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.ui.activity.Notebook;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SplashActivityTest.ShadowAppUtils.class)
public class SplashActivityTest {
    /**
     * This must be the same preference key that the splash screen reads and writes. If the two
     * differ, the agree test fails, and the kept-consent test stops at the dialog.
     */
    private static final String KEY = "KEY_IS_SHOW_PRIVACYDIALOG";

    /** AppUtils.exitApp ends in System.exit, which would end the test run. */
    @Implements(AppUtils.class)
    public static class ShadowAppUtils {
        /**
         * This field is static, so it survives from one test to the next. decliningExitsTheApp
         * resets it before building the activity, and no other test reads it.
         */
        static boolean exited;

        @Implementation
        protected static void exitApp() {
            exited = true;
        }
    }

    /** utilcode keeps its preferences in a static across tests: each test starts with none. */
    @Before
    public void forgetConsent() {
        SPStaticUtils.clear();
    }

    @Test
    public void firstStartAsksForConsentAndAgreeingOpensTheHomeScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The app name is checked before the dialog is answered, so it is the text the screen
        // shows while it waits for consent.
        assertEquals(splash.getString(R.string.app_name), ((TextView) splash.findViewById(R.id.splash_text)).getText().toString());

        answerConsent(DialogInterface.BUTTON_POSITIVE);

        // The default is false, so this passes only if agreeing actually wrote true.
        assertTrue(SPStaticUtils.getBoolean(KEY, false));
        assertEquals(Notebook.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void decliningExitsTheApp() {
        ShadowAppUtils.exited = false;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        answerConsent(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(ShadowAppUtils.exited);
        assertFalse(SPStaticUtils.getBoolean(KEY, false));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aKeptConsentGoesStraightToTheHomeScreen() {
        // The flag is stored before the activity is built, because the screen reads it during
        // setup.
        SPStaticUtils.put(KEY, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // null means no dialog was created in this path at all, not just one that was hidden.
        assertNull(ShadowDialog.getLatestDialog());
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(Notebook.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Throws ClassCastException if the latest dialog is not an AlertDialog, and
     * NullPointerException if no dialog was created. Idling the main looper afterwards runs
     * whatever the click posted, such as starting Notebook.
     */
    private static void answerConsent(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
