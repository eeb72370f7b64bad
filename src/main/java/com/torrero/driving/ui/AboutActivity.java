/*
 * Shows the about screen with the app name followed by the installed version name, and sets the
 * title.
 */
package com.torrero.driving.ui;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.torrero.driving.BaseActivity;
import com.torrero.driving.R;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity {
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView versionView = (TextView)findViewById(R.id.version);
        // The label joins the fixed app name, two spaces and the result of getVersionName.
        versionView.setText("车行指南  " + getVersionName());
        setCustomTitle(R.string.title_activity_about);
    }

    /**
     * Reads this package's own versionName and prefixes it with "v", so 1.2 gives "v1.2"; if the
     * package lookup fails, the fixed fallback text is returned instead.
     */
    private String getVersionName() {
        String version;
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String versionName = packInfo.versionName;
            version = "v" + versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "未知";
        }

        return version;
    }
}
