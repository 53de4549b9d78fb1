package com.garvalix.quran_hakim.view.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.garvalix.quran_hakim.R;

public class Utilities {

    /**
     * Runtime permissions exist only from API 23 (M); before that they are granted at install.
     */
    public static boolean doesAppNeedPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * True only when every given permission is granted.
     */
    public static boolean isPermissionGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Explains why in a dialog, then asks for the permission once the dialog is dismissed (OK, back
     * or an outside touch). The answer arrives in the activity's onRequestPermissionsResult with
     * requestCode.
     */
    public static void askForPermission(final Activity activity, @StringRes int why, final int requestCode,
                                        final String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(why));
        builder.setCancelable(true);
        builder.setPositiveButton(activity.getString(R.string.dialog_action_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        });

        alert.show();
    }

    public static void closeKeyboard(Activity activity) {
        Keyboard.close(activity);
    }
}
