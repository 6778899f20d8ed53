/*
 * Splash screen that shows its layout, then after a 2 second delay opens Maictivity2 and finishes
 * itself. On API 23 and later, if neither storage permission is held, it first asks for both. It
 * moves on once any answer to that request arrives, whether granted or not.
 */
package com.renrano.bestvideodownloader.Views;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.renrano.bestvideodownloader.R;

public class SplashActivity extends AppCompatActivity {

    /**
     * Tags the storage request so onRequestPermissionsResult can match its answer.
     */
    private final int permissionRequestCode = 100;
    private final int marshmallowSdk = 23;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actity_splash);

        // Devices below API 23 have no runtime permission prompt, so they go straight on.
        if (Build.VERSION.SDK_INT >= marshmallowSdk) {

            // Either storage permission already held is enough to skip the request.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openMainActivity();
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);

        } else {
            openMainActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Opens the main screen for any result of this request; grantResults is not checked, so a
        // denial moves on too.
        if (requestCode == permissionRequestCode) {
            openMainActivity();

        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    private void openMainActivity() {

        //We using runnable class for waiting 2 seconds before opening the main screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent i = new Intent(SplashActivity.this, Maictivity2.class);
                startActivity(i);
                // Finishing removes the splash, so back from the main screen does not return here.
                finish();
            }
        }, 2000);// 2 seconds
    }
}
