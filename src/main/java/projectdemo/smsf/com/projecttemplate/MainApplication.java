/*
 * Stores the Application in a static during onCreate, so getApplication() returns null before
 * then, and passes it to utilcode's Utils.init.
 */
package projectdemo.smsf.com.projecttemplate;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

public class MainApplication extends Application {
    private static MainApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        Utils.init(this);
    }

    public static MainApplication getApplication() {
        return application;
    }
}
