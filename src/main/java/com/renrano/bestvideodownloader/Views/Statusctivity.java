/*
 * Plays one status video in a VideoView driven by a VideoPlayerController. The url, list position
 * and name come from a HashMap extra named "map". A static Handler switches the video when sent
 * message 111 with an index into the static videos list. The playback point survives leaving and
 * returning: onPause records it, onSaveInstanceState stores it with the url, onCreate restores
 * both, and onStart seeks back.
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
import com.renrano.bestvideodownloader.gesture.VideoPlayerController;

import java.util.ArrayList;
import java.util.HashMap;

public class Statusctivity extends AppCompatActivity {

    public static Handler handler;
    /**
     * Static url of the clip now playing. Message 111 replaces it, and it is saved in and restored
     * from instance state.
     */
    public static String videoUrl;
    /**
     * The status videos that Previous and Next walk: the list the player is opened from, set by
     * its adapter before the start.
     */
    public static ArrayList<HashMap<String, String>> videos;
    public VideoView videoView;
    RelativeLayout screenLayout;
    VideoPlayerController playerController;
    MediaPlayer mediaPlayer;
    Intent intent;
    String title;
    /**
     * -1 means no position to restore, so onStart does not seek.
     */
    int savedPosition = -1;
    /**
     * Index of the opened video in its list, from the intent's "position" entry and passed to the
     * controller.
     */
    int position;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.videtivity);
        videoView = (VideoView) findViewById(R.id.vv);
        screenLayout = (RelativeLayout) findViewById(R.id.screen);
        intent = getIntent();
        // The "map" extra must be a HashMap of Strings with "url", "position" and "name".
        // "position" must parse as a decimal integer, or parseInt throws NumberFormatException.
        videoUrl = (String) ((HashMap) this.intent.getSerializableExtra("map")).get("url");
        position = Integer.parseInt((String) ((HashMap) this.intent.getSerializableExtra("map")).get("position"));
        title = (String) ((HashMap) this.intent.getSerializableExtra("map")).get("name");
        // After recreation, the saved url and playback point override the intent's url. Title and
        // position still come from the intent.
        if (savedInstanceState != null) {
            videoUrl = savedInstanceState.getString("url");
            savedPosition = savedInstanceState.getInt("current");
        }

        // The controller gets the title and is anchored to the VideoView before the URI is set.
        playerController = new VideoPlayerController(this, position);
        playerController.setToolbar(title);
        playerController.setAnchorView(videoView);
        Uri uri = Uri.parse(videoUrl);
        videoView.setMediaController(playerController);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        // The MediaPlayer exists only once the video is prepared, so it is handed to the
        // controller here and kept in mediaPlayer.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {

                playerController.setMediaPlayer(mp);
                mediaPlayer = mp;

            }
        });
        // Static, so it always points at the latest instance. msg.obj must be an Integer index
        // into videos, whose entries hold "Path" and "Title".
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // Other message codes are ignored. Returning false lets the Handler's own
                // handleMessage run as well.
                if (msg.what == 111) {

                    // fetch the URL which want
                    // to play
                    videoUrl = videos.get((Integer) msg.obj).get("Path");
                    // Only the title and url change here. The position field and the controller's
                    // position stay as they were at creation.
                    title = videos.get((Integer) msg.obj).get("Title");
                    playerController.setToolbar(title);
                    Uri uri = Uri.parse(videoUrl);

                    // set the uri of the video
                    // to be played
                    videoView.setMediaController(playerController);
                    videoView.setVideoURI(uri);
                    videoView.requestFocus();
                }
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
        // Current playback point in milliseconds, saved for onStart and onSaveInstanceState.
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
        // Playback starts first, then jumps back to the saved point if one exists.
        videoView.start();
        if (savedPosition != -1) {
            // Rewinds 3 seconds on return, so a pause at 65000 ms resumes at 62000 ms and one
            // before 3000 ms at the start.
            videoView.seekTo(Math.max(0, savedPosition - 3000));
        }
    }

    public void onBackPressed() {
        super.onBackPressed();

    }

}
