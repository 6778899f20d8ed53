/*
 * Shows the activin_video layout as a screen, with no logic beyond setting it as the content at
 * creation.
 */
package com.renrano.bestvideodownloader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MainActivity_video extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activin_video);
    }
}
