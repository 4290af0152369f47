/*
 * Gates the game's start on two permissions: it checks phone state and external storage write
 * access, asks for both if either is missing, and otherwise launches XiuWuActivity at once. The
 * game starts after the prompt whatever the user chose, since denials are only logged.
 */
package com.netease.ntunisdk.unisdk4PritaRio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.alrelix.music.XiuWuActivity;

public class StartPermissionActivity extends Activity {

    private static String Tag = "EfunPermission";

    private static final int EFUN_REQUEST_PERMISSIONS_STATE_CODE = 88;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int phoneStatePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int writeStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Both are requested together even if only one is missing, and the result arrives in
        // onRequestPermissionsResult under code 88.
        if (phoneStatePermission != PackageManager.PERMISSION_GRANTED
                        || writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            Log.i(Tag, "用戶缺少必要權限，申請授權");
            String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permissions, EFUN_REQUEST_PERMISSIONS_STATE_CODE);
        } else {
            startGameActivity();
        }


    }


    /**
     * Forwards the launching intent's extras and finishes this activity so Back from the game does
     * not land here.
     */
    private void startGameActivity() {

        Intent intent = new Intent(this, XiuWuActivity.class);
        intent.putExtras(getIntent()); // a tapped notice's extras, which the SDK reads from the game activity
        // start target Activity
        startActivity(intent);

        // close self
        finish();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == EFUN_REQUEST_PERMISSIONS_STATE_CODE) {

            if (grantResults != null) {
                // An empty result only logs; the loop below then has nothing to check and the game
                // still starts.
                if (grantResults.length <= 0) {
                    Log.d(Tag, "获取授权失败");
                }

                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        Log.d(Tag, "获取授权失败");
                        break;
                    }
                }
            }

            startGameActivity();

        }
    }
}
