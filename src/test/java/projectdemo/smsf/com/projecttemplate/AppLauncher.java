/*
 * Resolves the manifest's launcher activity for this package at run time, so the test names no
 * activity class. It drives that activity through Robolectric's lifecycle and writes visible texts
 * to standard output. Nothing is asserted, so the run fails only if resolving or launching throws.
 */
package projectdemo.smsf.com.projecttemplate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start command: mvn -B test -Dtest=AppLauncher. Starts the manifest's MAIN/LAUNCHER
 * activity under Robolectric and prints the texts that its screen and its dialog show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) throws IndexOutOfBoundsException when no activity matches. If several activities
        // match, the first one returned is used.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> activity = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // Making the intent explicit means the built activity receives an Intent naming the same
        // component it was resolved to.
        main.setClassName(app, launcher.activityInfo.name);
        // setup() runs create, start, postCreate, resume and visible. The layout, and any dialog
        // shown during those steps, therefore exist before printing starts.
        Activity started = Robolectric.buildActivity(activity, main).setup().get();
        System.out.println("== " + launcher.activityInfo.name);
        printTexts(started.getWindow().getDecorView());
        // Only the most recently created dialog is printed, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        // A view that is INVISIBLE or GONE hides its whole subtree, so its children are skipped
        // too. Empty TextViews print nothing, and views are printed in depth-first child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
