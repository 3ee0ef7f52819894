package com.lantaria.yourturntimer.controller.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.lantaria.yourturntimer.R;

/**
 * Starts the feedback e-mail and the store page of this app.
 */
public class IntentHelper {

    private Context mContext;

    public IntentHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Opens an e-mail app addressed to the feedback address, with the app's name and version in
     * the subject. Without an e-mail app only a toast is shown.
     */
    public void openEmailFeedback(Context context) {
        String email = mContext.getString(R.string.feedback_email);
        String subject = mContext.getString(R.string.feedback_email_subject,
                mContext.getString(R.string.app_name), getVersionName());

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.feedback_no_email_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens this app's page in the store app, or on the store's web site when no store app is
     * installed.
     */
    public void openStore(Context context) {
        String packageName = mContext.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(mContext.getString(R.string.store_url_market, packageName))));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(mContext.getString(R.string.store_url_web, packageName))));
        }
    }

    /**
     * The installed version name, or an empty string when the package info cannot be read.
     */
    private String getVersionName() {
        try {
            String versionName = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
