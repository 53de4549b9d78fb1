/*
 * Restarts the app when storage permissions changed while the activity's state was saved.
 * onSaveInstanceState records the current write and read grants, keyed by permission name, and
 * onCreate compares them with the live grants when the activity is recreated. A mismatch closes
 * the task and launches the main activity fresh. Both steps run only when
 * Utilities.doesAppNeedPermission returns true.
 */
package com.garvalix.quran_hakim.view.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.garvalix.quran_hakim.view.main.QuranHakimActivity;
import com.garvalix.quran_hakim.view.util.Utilities;

/**
 * This class is an overrided class form the activity base class
 */
public class QuranHakimBaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start with no saved grants to compare, so the check is
        // skipped.
        if (savedInstanceState != null && Utilities.doesAppNeedPermission()) {
            boolean wepGranted = Utilities.isPermissionGranted(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean repGranted = Utilities.isPermissionGranted(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            boolean wepGrantedOld = savedInstanceState.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean repGrantedOld = savedInstanceState.getBoolean(Manifest.permission.READ_EXTERNAL_STORAGE);
            // restart the app when storage permissions changed since the state was saved
            if (wepGrantedOld != wepGranted || repGrantedOld != repGranted) {
                // The task is removed before starting the main activity, so the new launch does
                // not reuse the old back stack.
                finishAndRemoveTask();
                startActivity(new Intent(this, QuranHakimActivity.class));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The permission names serve as bundle keys so onCreate can read the same values back.
        if (Utilities.doesAppNeedPermission()) {
            boolean wepGranted = Utilities.isPermissionGranted(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean repGranted = Utilities.isPermissionGranted(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            outState.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, wepGranted);
            outState.putBoolean(Manifest.permission.READ_EXTERNAL_STORAGE, repGranted);
        }
    }
}
