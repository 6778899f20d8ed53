/*
 * Implements a custom media-controller panel for a MediaPlayer: it inflates its own layout, wires
 * play/pause, previous/next, lock, fullscreen and back controls, and turns drags on the panel into
 * seeking, window brightness and music-volume changes. The anchor view must be set first so
 * makeControllerView and onFinishInflate find the child views, and setToolbar must come before
 * that for the title to show. setMediaPlayer comes after and needs a prepared player. A runnable
 * on a shared static handler then polls the player every 100 ms, and gesture baselines live in
 * fields reset when a touch ends.
 */
package com.renrano.bestvideodownloader.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.Views.Videotivity;
import com.renrano.bestvideodownloader.adapters.VideoAdapter;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class VideoPlayerController2 extends MediaController implements GestureDetector.OnGestureListener {
    public RelativeLayout screenLayout;
    /**
     * Static, so one handler is shared by every instance; progressUpdater is posted to it, and
     * because it updates views it needs to run on the UI thread.
     */
    private static Handler progressHandler = new Handler();
    View centerLayout;
    LinearLayout centerContainer;
    private ImageView centerBackground;
    private ProgressBar centerProgress;
    ImageButton pauseButton;
    ImageButton forwardButton;
    ImageButton lockButton;
    ImageButton backButton;
    ImageButton fullscreenButton;
    SeekBar seekBar;
    AudioManager audioManager;
    TextView currentTimeView;
    TextView totalTimeView;
    TextView titleView;
    View rootView;
    String toolbarTitle;
    LinearLayout seekBarContainer;
    Toolbar toolbar;
    MediaPlayer mediaPlayer;
    private int maxVolume;
    private boolean volumeGestureEnabled = true;
    private boolean brightnessGestureEnabled = true;
    /**
     * -1 marks that no baseline has been captured for the current swipe; the first brightness or
     * volume step reads the live value, and ACTION_UP puts -1 back.
     */
    float originalBrightness = -1.0f;
    int originalVolume = -1;
    /**
     * Seek-bar progress in milliseconds at touch-down; every horizontal scroll event of the same
     * drag measures from it.
     */
    int seekOffset = 0;
    private MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
    HashMap<String, String> headerMap = new HashMap<>();
    /**
     * Flipped only by lockListener, which shows or hides the controls as a group.
     */
    Boolean controlsVisible = Boolean.TRUE;
    Activity activity;
    private Activity hostActivity;
    private boolean initialized = true;
    GestureDetector gestureDetector;
    /**
     * Position in VideoAdapter.videos; previous/next move it one step and keep it inside the list.
     */
    private int playlistIndex;
    private OnClickListener playPauseListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Every tap re-posts progressUpdater through togglePlayPause, so the clock keeps
            // moving after a resume.
            VideoPlayerController2.this.togglePlayPause();
        }
    };
    // Refreshes the seek bar and elapsed time every 100 ms while a player is attached
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            try {
                if (VideoPlayerController2.this.mediaPlayer != null) {
                    VideoPlayerController2.this.seekBar.setProgress(VideoPlayerController2.this.mediaPlayer.getCurrentPosition());
                    // Re-posting comes before the text update, so the chain continues while a
                    // player is attached and ends only once mediaPlayer is null.
                    progressHandler.postDelayed(this, 100L);
                    // Minutes are the whole minutes and seconds the remainder: 125000 ms gives
                    // 02:05. Minutes are not wrapped at 60, so 3725000 ms gives 62:05.
                    VideoPlayerController2.this.currentTimeView.setText(String.format("%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes((long) VideoPlayerController2.this.mediaPlayer.getCurrentPosition())), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds((long) VideoPlayerController2.this.mediaPlayer.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) VideoPlayerController2.this.mediaPlayer.getCurrentPosition())))}));
                    // This compares the mm:ss text once playback has stopped, so the last displayed
                    // second plays out before it fires. Playback then rewinds to the start and
                    // stays paused.
                    if (!VideoPlayerController2.this.mediaPlayer.isPlaying() && VideoPlayerController2.this.currentTimeView.getText().equals(VideoPlayerController2.this.totalTimeView.getText())) {
                        VideoPlayerController2.this.mediaPlayer.seekTo(0);
                        VideoPlayerController2.this.mediaPlayer.pause();
                        VideoPlayerController2.this.pauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    }
                }
            } catch (IllegalStateException e) {
                // IllegalStateException means the player was called in a state that does not allow
                // it; the player is released and dropped, which also ends the polling chain above.
                e.printStackTrace();
                if (VideoPlayerController2.this.mediaPlayer != null) {
                    VideoPlayerController2.this.mediaPlayer.release();
                }
                VideoPlayerController2.this.mediaPlayer = null;
                // Detached so a later seek-bar drag does not reach onStopTrackingTouch and call
                // seekTo on a null player.
                VideoPlayerController2.this.seekBar.setOnSeekBarChangeListener(null);
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            // Seeking happens only when the finger lifts; onProgressChanged does nothing, so the
            // updater's own setProgress calls never trigger a seek.
            VideoPlayerController2.this.mediaPlayer.seekTo(seekBar.getProgress());
        }
    };
    private OnClickListener fullscreenListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Portrait switches to landscape. Any other requested orientation switches to
            // portrait.
            if (VideoPlayerController2.this.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                // Changing the requested orientation may make the activity rebuild its views,
                // which the activity has to handle.
                VideoPlayerController2.this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                VideoPlayerController2.this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    };
    private OnClickListener rewindListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Stepping back from index 0 gives -1, which fails the check, so the index returns to
            // 0 and no message is sent.
            VideoPlayerController2.this.playlistIndex = VideoPlayerController2.this.playlistIndex - 1;
            if (VideoPlayerController2.this.playlistIndex >= 0) {
                Message message = new Message();
                message.obj = Integer.valueOf(VideoPlayerController2.this.playlistIndex);
                message.what = 111;
                // Message code 111 with the new index as obj; the activity's handler is expected
                // to switch to that video.
                Videotivity.handler.sendMessage(message);
                return;
            }
            VideoPlayerController2.this.playlistIndex = 0;
        }
    };
    private OnClickListener fastForwardListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            // With five videos, index 4 becomes 5, which is past the last slot 4, so it is set
            // back to 4 and nothing is sent. With an empty list the index ends at -1.
            VideoPlayerController2.this.playlistIndex = VideoPlayerController2.this.playlistIndex + 1;
            if (VideoPlayerController2.this.playlistIndex <= VideoAdapter.videos.size() - 1) {
                Message message = new Message();
                message.obj = Integer.valueOf(VideoPlayerController2.this.playlistIndex);
                message.what = 111;
                Videotivity.handler.sendMessage(message);
                return;
            }
            VideoPlayerController2.this.playlistIndex = VideoAdapter.videos.size() - 1;
        }
    };
    private OnClickListener lockListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            // The lock button itself is never hidden, so it stays available to bring the controls
            // back.
            if (VideoPlayerController2.this.controlsVisible.booleanValue()) {
                // The seek-bar container and the toolbar are hidden along with the buttons, so a
                // locked screen shows only the lock button.
                VideoPlayerController2.this.forwardButton.setVisibility(View.GONE);
                VideoPlayerController2.this.pauseButton.setVisibility(View.GONE);
                VideoPlayerController2.this.backButton.setVisibility(View.GONE);
                VideoPlayerController2.this.fullscreenButton.setVisibility(View.GONE);
                VideoPlayerController2.this.seekBarContainer.setVisibility(View.GONE);
                VideoPlayerController2.this.toolbar.setVisibility(View.GONE);
                VideoPlayerController2.this.controlsVisible = Boolean.FALSE;
                return;
            }
            VideoPlayerController2.this.forwardButton.setVisibility(View.VISIBLE);
            VideoPlayerController2.this.pauseButton.setVisibility(View.VISIBLE);
            VideoPlayerController2.this.backButton.setVisibility(View.VISIBLE);
            VideoPlayerController2.this.fullscreenButton.setVisibility(View.VISIBLE);
            VideoPlayerController2.this.toolbar.setVisibility(View.VISIBLE);
            VideoPlayerController2.this.seekBarContainer.setVisibility(View.VISIBLE);
            VideoPlayerController2.this.controlsVisible = Boolean.TRUE;
        }
    };

    /**
     * index is the starting playlist position used by the previous and next buttons.
     */
    public VideoPlayerController2(Activity activity, int index) {
        // MediaController only needs a Context; the activity is also kept for orientation changes,
        // back navigation, the window and the audio service.
        super(activity);
        this.activity = activity;
        this.hostActivity = activity;
        this.playlistIndex = index;
        // The detector calls back into onDown and onScroll of this class, fed by the touch
        // listener set on rootView.
        this.gestureDetector = new GestureDetector(activity, this);
    }

    // MediaController.setAnchorView adds the panel this returns; the set-up below needs rootView.
    @Override
    protected View makeControllerView() {
        // Inflated with no parent, so MediaController owns attaching the returned panel.
        this.rootView = LayoutInflater.from(getContext()).inflate(R.layout.media_controller, null);
        // Called by hand because the inflated layout is not this view; the method finds its child
        // views through rootView.
        onFinishInflate();
        return this.rootView;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        this.rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // onScroll returns true for vertical drags and for horizontal moves under 60 px,
                // so those events end here.
                if (VideoPlayerController2.this.gestureDetector.onTouchEvent(motionEvent)) {
                    return true;
                }
                // ACTION_DOWN reaches this branch because onDown returns false: a new touch hides
                // the brightness/volume overlay left from the last swipe and shows the center
                // buttons again.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    VideoPlayerController2.this.centerLayout.setVisibility(View.GONE);
                    VideoPlayerController2.this.centerContainer.setVisibility(View.VISIBLE);
                    if (VideoPlayerController2.this.gestureDetector != null) {
                        VideoPlayerController2.this.gestureDetector.onTouchEvent(motionEvent);
                    }
                } else {
                    // The up event usually lands here, since onSingleTapUp and onFling both return
                    // false; clearing the baselines makes the next swipe start from the current
                    // volume and brightness.
                    VideoPlayerController2.this.originalVolume = -1;
                    VideoPlayerController2.this.originalBrightness = -1.0f;
                }
                return true;
            }
        });
        this.toolbar = (Toolbar) this.rootView.findViewById(R.id.my_toolbar);
        this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back1);
        this.toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The toolbar's back arrow acts like the system back key.
                VideoPlayerController2.this.activity.onBackPressed();
            }
        });

        this.titleView = (TextView) this.rootView.findViewById(R.id.videoname);

        // The title is read only here, so setToolbar has an effect only if it runs before the
        // panel is inflated.
        this.titleView.setText(this.toolbarTitle);
        this.seekBarContainer = (LinearLayout) this.rootView.findViewById(R.id.seekbar);
        screenLayout = (RelativeLayout) this.rootView.findViewById(R.id.screen1);
        this.pauseButton = (ImageButton) this.rootView.findViewById(R.id.pause);
        if (this.pauseButton != null) {
            // pauseButton, lockButton and fullscreenButton each request focus in turn, so the last
            // one found holds it.
            this.pauseButton.requestFocus();
            this.pauseButton.setImageResource(R.drawable.ic_pause_black_24dp);
            this.pauseButton.setOnClickListener(this.playPauseListener);
        }
        this.backButton = (ImageButton) this.rootView.findViewById(R.id.backb);
        if (this.backButton != null) {
            this.backButton.setOnClickListener(this.rewindListener);
        }
        this.forwardButton = (ImageButton) this.rootView.findViewById(R.id.ffwd);
        if (this.forwardButton != null) {
            this.forwardButton.setOnClickListener(this.fastForwardListener);
        }
        this.lockButton = (ImageButton) this.rootView.findViewById(R.id.lockscreen);
        if (this.lockButton != null) {
            this.lockButton.requestFocus();
            this.lockButton.setOnClickListener(this.lockListener);
        }
        this.fullscreenButton = (ImageButton) this.rootView.findViewById(R.id.fullscreen);
        if (this.fullscreenButton != null) {
            this.fullscreenButton.requestFocus();
            this.fullscreenButton.setOnClickListener(this.fullscreenListener);
        }
        this.seekBar = (SeekBar) this.rootView.findViewById(R.id.mediacontroller_progress);
        this.centerLayout = this.rootView.findViewById(R.id.layout_center);
        this.centerContainer = (LinearLayout) this.rootView.findViewById(R.id.center);
        // The overlay stays hidden until a vertical swipe shows it.
        this.centerLayout.setVisibility(View.GONE);
        this.centerBackground = (ImageView) this.rootView.findViewById(R.id.image_center_bg);
        this.centerProgress = (ProgressBar) this.rootView.findViewById(R.id.progress_center);
        this.audioManager = (AudioManager) this.hostActivity.getSystemService(Context.AUDIO_SERVICE);
        // The same stream that volume swipes change.
        this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // onStopTrackingTouch uses mediaPlayer without a check, so a user seek before
        // setMediaPlayer has no player to act on.
        this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.currentTimeView = (TextView) this.rootView.findViewById(R.id.time_current);
        this.totalTimeView = (TextView) this.rootView.findViewById(R.id.time);
    }

    /**
     * Needs the views from onFinishInflate and a prepared player, since getDuration sets the
     * seek-bar range in milliseconds.
     */
    public final void setMediaPlayer(MediaPlayer player) {
        this.mediaPlayer = player;
        // Starts a player that is not playing; one that is already playing gets paused.
        togglePlayPause();
        this.seekBar.setMax(this.mediaPlayer.getDuration());
        this.seekBar.setProgress(this.mediaPlayer.getCurrentPosition());
        // Same mm:ss format as the running clock, so progressUpdater can detect the end by
        // comparing the two texts.
        this.totalTimeView.setText(String.format("%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes((long) this.mediaPlayer.getDuration())), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds((long) this.mediaPlayer.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) this.mediaPlayer.getDuration())))}));
        progressHandler.postDelayed(this.progressUpdater, 100L);
    }

    public final void setToolbar(String title) {
        this.toolbarTitle = title;
    }

    /**
     * Requires a non-null mediaPlayer; the icon shows the action the next tap will take, play
     * while paused and pause while playing.
     */
    public final void togglePlayPause() {
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.pauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        } else {
            this.mediaPlayer.start();
            this.pauseButton.setImageResource(R.drawable.ic_pause_black_24dp);
        }
        // Updates the bar and clock at once so a pause shows the exact stop position without
        // waiting for the next poll.
        this.seekBar.setProgress(this.mediaPlayer.getCurrentPosition());
        this.currentTimeView.setText(String.format("%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes((long) this.mediaPlayer.getCurrentPosition())), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds((long) this.mediaPlayer.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) this.mediaPlayer.getCurrentPosition())))}));
        progressHandler.postDelayed(this.progressUpdater, 100);
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        // A horizontal drag seeks from the progress at touch-down.
        this.seekOffset = this.seekBar.getProgress();
        // Returning false leaves ACTION_DOWN unconsumed, so the touch listener's reset branch runs
        // for it.
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        // Returning false lets ACTION_UP fall through to the baseline reset in the touch listener.
        return false;
    }

    // Horizontal swipes seek; vertical swipes adjust brightness (left part of the screen) or volume (right part)
    @Override
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        // Both differences are start minus current, so rawY is positive when the finger moves up,
        // and an upward swipe raises brightness or volume.
        float rawX = motionEvent.getRawX() - motionEvent2.getRawX();
        float rawY = motionEvent.getRawY() - motionEvent2.getRawY();
        // The axis that moved more decides the gesture; nothing happens until that axis passes 60
        // px.
        if (Math.abs(rawX) > Math.abs(rawY)) {
            if (Math.abs(rawX) > 60.0f) {
                // The offset is measured from where the gesture began, not from the previous
                // event, and both branches below reduce to progress + x because x / max * max is
                // x. So it is added to the progress at touch-down: a 200 px drag to the right
                // ends about 200 ms after where it began, however many scroll events it makes.
                int x = (int) (motionEvent2.getX() - motionEvent.getX());
                float progress = (float) this.seekOffset;
                float max = (float) this.seekBar.getMax();
                float newProgress;
                if (x < 0) {
                    newProgress = progress - -(x / max * max);
                } else {
                    newProgress = progress + x / max * max;
                }
                // SeekBar clamps progress to 0..max, so a drag past either end stops at the start
                // or end of the video.
                this.seekBar.setProgress((int) newProgress);
                // Seeks to the clamped bar value rather than to newProgress, so the player never
                // gets a position outside the video.
                this.mediaPlayer.seekTo(this.seekBar.getProgress());
                this.centerLayout.setVisibility(View.GONE);
                this.centerContainer.setVisibility(View.VISIBLE);
                // Returning false for a seek step marks it as not consumed, so the touch listener
                // also runs its non-UP branch for that event.
                return false;
            }
        } else if (Math.abs(rawY) > 60.0f) {
            // The split is at two fifths of the screen width, tested with the x where the drag
            // began: on a 1080 px screen, a start below 432 px controls brightness and one above
            // it controls volume.
            if (((double) motionEvent.getX()) < (((double) SwipeGestureListener.getScreenWidth(getContext())) * 2.0d) / 5.0d) {
                // The swipe is turned into a fraction of the screen height: 600 px up on a 2000 px
                // screen gives 0.3.
                handleVerticalSwipe(rawY / ((float) SwipeGestureListener.getScreenHeight(getContext())), 1);
            } else {
                if (((double) motionEvent.getX()) > (((double) SwipeGestureListener.getScreenWidth(getContext())) * 2.0d) / 5.0d) {
                    // A start exactly on the 432 px boundary matches neither test, so that swipe
                    // changes nothing.
                    handleVerticalSwipe(rawY / ((float) SwipeGestureListener.getScreenHeight(getContext())), 2);
                }
            }
        }
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * side 1 means brightness and any other value means volume; each has its own enable flag and
     * overlay image.
     */
    private void handleVerticalSwipe(float percent, int side) {
        if (side == 1) {
            if (this.brightnessGestureEnabled) {
                this.centerBackground.setImageResource(R.drawable.video_bright_bg);
                adjustBrightness(percent);
            }
            return;
        }
        if (this.volumeGestureEnabled) {
            this.centerBackground.setImageResource(R.drawable.video_volume_bg);
            adjustVolume(percent);
        }
    }

    private void adjustVolume(float percent) {
        // The overlay replaces the center buttons while the level is being changed.
        this.centerContainer.setVisibility(View.GONE);
        this.centerLayout.setVisibility(View.VISIBLE);
        // Captured once per swipe; later scroll events in the same swipe add the whole swipe
        // fraction to this fixed baseline instead of stacking changes.
        if (this.originalVolume == -1) {
            this.originalVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (this.originalVolume < 0) {
                this.originalVolume = 0;
            }
        }
        int max = this.maxVolume;
        // The swipe fraction scales the full volume range, is truncated, and is added to the
        // baseline, then clamped to 0..maxVolume. With maxVolume 15, baseline 7 and percent 0.3,
        // the result is 7 + 4 = 11, shown as 73.
        int index = this.originalVolume + ((int) (max * percent));
        if (index > max) {
            index = max;
        }
        if (index < 0) {
            index = 0;
        }
        // Flag 0 changes the stream without showing the system volume panel.
        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        // The overlay bar is a 0..100 percentage of the stream's maximum.
        this.centerProgress.setProgress((index * 100) / this.maxVolume);
    }

    private void adjustBrightness(float percent) {
        // A window with no override reports -1, which the 0.01 floor lifts, so such a swipe starts
        // from almost dark.
        if (this.originalBrightness == -1.0f) {
            this.originalBrightness = this.hostActivity.getWindow().getAttributes().screenBrightness;
            if (this.originalBrightness <= 0.01f) {
                this.originalBrightness = 0.01f;
            }
        }
        this.centerContainer.setVisibility(View.GONE);
        this.centerLayout.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams attributes = this.hostActivity.getWindow().getAttributes();
        // With baseline 0.01 and percent 0.3 the value is 0.31, which falls inside the limits and
        // shows 31 on the overlay.
        attributes.screenBrightness = this.originalBrightness + percent;
        // Kept between 0.01 and 1.0, so a swipe never switches the window back to the system
        // brightness.
        if (attributes.screenBrightness >= 1.0f) {
            attributes.screenBrightness = 1.0f;
        } else if (attributes.screenBrightness <= 0.01f) {
            attributes.screenBrightness = 0.01f;
        }
        // Only this window's brightness is overridden; the system setting stays as it was.
        this.hostActivity.getWindow().setAttributes(attributes);
        this.centerProgress.setProgress((int) (attributes.screenBrightness * 100.0f));
    }
}
