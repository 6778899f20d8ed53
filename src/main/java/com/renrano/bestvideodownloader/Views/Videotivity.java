/*
 * Full-screen player for a downloaded video in a VideoView driven by VideoPlayerController2. The
 * url, list position and name come from the intent's "map" HashMap, and url, title and position
 * are kept in static fields. Message 111 on the static handler switches to the entry of
 * VideoAdapter.videos at the index in msg.obj. The playback point is recorded in onPause, saved
 * with the url in onSaveInstanceState, restored in onCreate, and sought back to in onStart.
 */
package com.renrano.bestvideodownloader.Views;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.adapters.VideoAdapter;
import com.renrano.bestvideodownloader.gesture.VideoPlayerController2;

import java.util.HashMap;

public class Videotivity extends AppCompatActivity {

    /**
     * Static, so each onCreate replaces it and senders reach the latest instance's VideoView.
     */
    public static Handler handler;
    public static String videoUrl;
    public static String title;
    /**
     * Static list index from the intent, passed to the controller on creation; message 111 leaves
     * it unchanged.
     */
    public static int position;
    public VideoView videoView;
    RelativeLayout screenLayout;
    VideoPlayerController2 playerController;
    MediaPlayer mediaPlayer;
    Intent intent;
    /**
     * -1 means nothing to restore, and onStart then skips the seek.
     */
    int savedPosition = -1;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videtivity);
        this.videoView = (VideoView) findViewById(R.id.vv);
        screenLayout = (RelativeLayout) findViewById(R.id.screen);
        intent = getIntent();
        videoUrl = (String) ((HashMap) this.intent.getSerializableExtra("map")).get("url");
        // The "position" entry must be a decimal string, or parseInt throws NumberFormatException.
        position = Integer.parseInt((String) ((HashMap) this.intent.getSerializableExtra("map")).get("position"));
        title = (String) ((HashMap) this.intent.getSerializableExtra("map")).get("name");

        // After recreation, the saved url and playback point replace the intent's url. The title
        // still comes from the intent.
        if (savedInstanceState != null) {
            videoUrl = savedInstanceState.getString("url");
            savedPosition = savedInstanceState.getInt("current");
        }

        playerController = new VideoPlayerController2(this, position);
        playerController.setToolbar(title);
        playerController.setAnchorView(this.videoView);
        Uri uri = Uri.parse(videoUrl);

        videoView.setMediaController(playerController);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Any exception from handing the MediaPlayer to the controller is printed and
                // swallowed, and then mediaPlayer is left unset.
                try {
                    playerController.setMediaPlayer(mp);
                    mediaPlayer = mp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                if (msg.what == 111) {

                    // msg.obj must be an Integer index into VideoAdapter.videos, whose entries
                    // hold "Path" and "Title". An index outside the list throws.
                    videoUrl = VideoAdapter.videos.get((Integer) msg.obj).get("Path");
                    title = VideoAdapter.videos.get((Integer) msg.obj).get("Title");
                    playerController.setToolbar(title);
                    Uri uri = Uri.parse(videoUrl);

                    videoView.setMediaController(playerController);
                    videoView.setVideoURI(uri);
                    videoView.requestFocus();
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }

    public void onPause() {

        super.onPause();
        // Records the playback point in milliseconds before the activity leaves the foreground.
        savedPosition = videoView.getCurrentPosition();
    }

    public void onResume() {

        super.onResume();

        videoView.resume();
    }

    public void onSaveInstanceState(Bundle savedInstance) {

        savedInstance.putString("url", videoUrl);
        savedInstance.putInt("current", savedPosition);
        super.onSaveInstanceState(savedInstance);
    }

    public void onStart() {

        super.onStart();
        videoView.start();
        if (savedPosition != -1) {
            // Resumes 3 seconds early, so 40000 ms saved seeks to 37000 ms and 2000 ms seeks
            // to the start.
            videoView.seekTo(Math.max(0, savedPosition - 3000));
        }
    }

    public void onBackPressed() {
        super.onBackPressed();

    }

}
