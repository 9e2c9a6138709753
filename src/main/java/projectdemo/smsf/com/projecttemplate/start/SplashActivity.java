/*
 * Launch screen that shows the app name and moves the user on to the Notebook screen, with
 * analytics and crash-report setup held back until the privacy dialog is accepted. initViews,
 * initData and initListener bind the views, put the app name in the text view and register this
 * activity as the skip button's listener. Once the window is attached, the stored privacy flag
 * chooses the path. If it is not set, the dialog either exits the app or initialises Bugly and
 * Umeng before navigating; if it is set, navigation happens at once.
 */
package projectdemo.smsf.com.projecttemplate.start;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.snmi.baselibrary.utils.CommonUtils;
import com.tencent.bugly.Bugly;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import projectdemo.smsf.com.projecttemplate.MainApplication;
import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.base.BaseActivity;
import projectdemo.smsf.com.projecttemplate.start.page.PageFrameLayout;
import projectdemo.smsf.com.projecttemplate.ui.activity.Notebook;
import projectdemo.smsf.com.projecttemplate.view.SkipCountDownButton;

/**
 * 开始启动界面
 */
public class SplashActivity extends BaseActivity implements SkipCountDownButton.OnSkipCountDownListener {
    private PageFrameLayout contentFrameLayout;
    private ImageView splash_img;
    private SkipCountDownButton skipButton;
    private TextView splash_text;
    /**
     * Set by intoHomePage on its first run so that later calls return early and Notebook is not
     * started twice.
     */
    private boolean isIntoHome;
    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentFrameLayout = findViewById(R.id.contentFrameLayout);
        splash_img = findViewById(R.id.splash_img);
        skipButton = findViewById(R.id.skipButton);
        splash_text = findViewById(R.id.splash_text);
    }

    private int[] pageImage = {
            R.layout.page_tab1, R.layout.page_tab2, R.layout.page_tab3,
            R.layout.page_tab4};

    @Override
    protected void initData() {
        splash_text.setText(AppUtils.getAppName());
    }

    @Override
    protected void initListener() {
        skipButton.setOnCountDownStopListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 未同意隐私政策时先弹出隐私弹窗，同意后再初始化统计与崩溃上报
        boolean privacyAgreed = SPStaticUtils.getBoolean("KEY_IS_SHOW_PRIVACYDIALOG", false);
        // The flag defaults to false, so when no value has been stored the dialog path is taken.
        if (!privacyAgreed) {
            CommonUtils.startPrivacyDialog(this, new CommonUtils.OnClick() {
                @Override
                public void onLeftClick() {
                    // Declining closes the app without starting any SDK or navigating.
                    AppUtils.exitApp();
                }

                @Override
                public void onRight() {
                    // This channel, read through the application context, tags Bugly's reports;
                    // Umeng reads the channel again below through this activity.
                    String channel = AnalyticsConfig.getChannel(MainApplication.getApplication());
                    Bugly.setAppChannel(MainApplication.getApplication(), channel);
                    // Bugly starts only after consent; the final false is the SDK's debug flag.
                    Bugly.init(SplashActivity.this.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
                    UMConfigure.init(MainApplication.getApplication(), "YOUR_UMENG_APP_KEY",
                            AnalyticsConfig.getChannel(SplashActivity.this), UMConfigure.DEVICE_TYPE_PHONE, null);
                    MobclickAgent.setScenarioType(MainApplication.getApplication(), MobclickAgent.EScenarioType.E_UM_NORMAL);
                    UMConfigure.setLogEnabled(false);
                    MobclickAgent.setCatchUncaughtExceptions(true);
                    // All SDK setup finishes before navigation, because intoHomePage finishes this
                    // activity straight away.
                    intoHomePage();
                }
            });
        } else {
            // Consent was already stored, so this branch navigates without initialising the SDKs.
            intoHomePage();
        }

    }

    public void intoHomePage() {
        if (isIntoHome) return;
        Log.d("mrs", "============intoHomePage=========");
        // The flag is set before startActivity, so a re-entrant call cannot launch a second
        // Notebook.
        isIntoHome = true;
        Intent intent = new Intent(SplashActivity.this, Notebook.class);
        startActivity(intent);
        // Finishing takes the splash off the back stack, so pressing Back from Notebook does not
        // return here.
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash_layout;
    }

    @Override
    public void onSkip() {

    }
}
