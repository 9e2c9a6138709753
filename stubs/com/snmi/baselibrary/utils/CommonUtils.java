package com.snmi.baselibrary.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.blankj.utilcode.util.SPStaticUtils;

/**
 * Replacement for the maker's base library (not served): the privacy-consent dialog.
 */
public class CommonUtils {

    public interface OnClick {
        /** The user declined the privacy policy. */
        void onLeftClick();

        /** The user agreed to the privacy policy. */
        void onRight();
    }

    /**
     * Shows the privacy notice with decline and agree buttons. Agreeing keeps
     * KEY_IS_SHOW_PRIVACYDIALOG = true, so that later starts skip the dialog.
     */
    public static void startPrivacyDialog(Activity activity, OnClick onClick) {
        new AlertDialog.Builder(activity)
                .setTitle("隐私政策")
                .setMessage("欢迎使用本应用。我们会读取您选择的图片并将处理结果保存到相册，"
                        + "并在您同意后启用统计与崩溃上报。请阅读并同意隐私政策后继续使用。")
                .setCancelable(false)
                .setNegativeButton("不同意", (dialog, which) -> onClick.onLeftClick())
                .setPositiveButton("同意", (dialog, which) -> {
                    SPStaticUtils.put("KEY_IS_SHOW_PRIVACYDIALOG", true);
                    onClick.onRight();
                })
                .show();
    }
}
