/*
 * Drives a video through a custom control panel that replaces MediaController's own layout, and
 * maps touch gestures on that panel to seeking, window brightness and music-stream volume.
 * makeControllerView inflates the panel and binds its views, so it has to run before
 * setMediaPlayer, which reads the seek bar, labels and pause button. setToolbar must come earlier
 * still, because the title is copied into the panel while it is bound. Once a player is set, a
 * self-reposting Runnable on a shared static Handler polls its position every 100 ms to move the
 * seek bar, update the mm:ss label and rewind at the end. The previous and next buttons post a
 * message to Statusctivity.handler, and the toolbar menu shares or copies the file at
 * Statusctivity.videoUrl.
 */
package com.renrano.bestvideodownloader.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import android.widget.Toast;

import com.renrano.bestvideodownloader.R;
import com.renrano.bestvideodownloader.Views.Statusctivity;
import com.renrano.bestvideodownloader.core.FileCopier;
import com.renrano.bestvideodownloader.fragments.VideoListFragment;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class VideoPlayerController extends MediaController implements GestureDetector.OnGestureListener {

    /**
     * Seek bar progress in ms captured by onDown; onScroll offsets a horizontal drag from this
     * value rather than from the live progress.
     */
    int seekOffset=0;

    GestureDetector gestureDetector;
    View rootView, centerLayout;
    ImageButton pauseButton,backButton,forwardButton,lockButton,fullscreenButton;
    Toolbar toolbar;
    TextView titleText,currentTimeText,totalTimeText;
    LinearLayout seekBarLayout,centerContainer;
    /**
     * Flipped by lockListener; true while the playback buttons, toolbar and seek bar are shown.
     */
    Boolean controlsVisible=true;
    MediaPlayer mediaPlayer;


    private int currentIndex;
    public RelativeLayout screenLayout;
    /**
     * Static, so every controller instance schedules progressUpdater on the same Handler.
     */
    private static Handler handler = new Handler();

    /**
     * Both gates are only read in adjustForSide; nothing shown here sets them to false.
     */
    private boolean volumeEnabled = true;
    private boolean brightnessEnabled = true;
    /**
     * -1 means no baseline has been taken for the current drag; the touch listener resets both on
     * ACTION_UP, so each vertical drag measures from the level at its own start.
     */
    float originalBrightness = -1;
    int originalVolume = -1;
    /**
     * Read once while the panel is bound; scales drag fractions to volume steps.
     */
    private int maxVolume;


    private ImageView centerImage;
    private ProgressBar centerProgress;
    SeekBar seekBar;
    private Activity hostActivity;
    AudioManager audioManager;

    private MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
    HashMap<String, String> metadata = new HashMap<>();

    private boolean active=true;
    /**
     * Set by setToolbar and copied into titleText during onFinishInflate, so a later change does
     * not reach the panel.
     */
    String title;

    /**
     * index is the current video's position, which the previous and next buttons step and report
     * to Statusctivity.handler.
     */
    public VideoPlayerController(Activity activity,int index) {
        super(activity);
        this.activity=activity;
        hostActivity = activity;
        currentIndex=index;
        this.gestureDetector = new GestureDetector(activity, this);
    }

    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayPause();
        }
    };

    /**
     * Steps back one position. From index 2 it sends what=111 with obj=1; from index 0 it goes to
     * -1, fails the check and is put back to 0 without sending anything.
     */
    private View.OnClickListener rewindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            currentIndex--;
            if(currentIndex>=0) {
                Message msg = new Message();
                msg.obj = currentIndex;
                msg.what = 111;
                Statusctivity.handler.sendMessage(msg);
            } else
            {
                currentIndex=0;
            }
        }
    };

    /**
     * Mirrors rewindListener. With 5 videos, a tap at index 3 sends 4, while a tap at index 4
     * makes 5 and falls back to 4.
     */
    private View.OnClickListener forwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            currentIndex++;
            // The upper bound is the last position in Statusctivity.videos. Past it, the index
            // stays there and no message is sent.
            if (currentIndex<=Statusctivity.videos.size()-1) {
                Message msg=new Message();
                msg.obj=currentIndex;
                msg.what=111;
                Statusctivity.handler.sendMessage(msg);
            } else
            {
                currentIndex=Statusctivity.videos.size()-1;
            }
        }
    };

    /**
     * Hides or shows the other buttons, the seek bar row and the toolbar together. The lock button
     * is left visible, so the same button can bring them back; GONE also releases their layout
     * space.
     */
    private View.OnClickListener lockListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(controlsVisible) {
                forwardButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                fullscreenButton.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
                controlsVisible=false;
            } else {
                forwardButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                fullscreenButton.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                seekBarLayout.setVisibility(View.VISIBLE);
                controlsVisible=true;
            }
        }
    };

    /**
     * Same Activity as hostActivity; used by the toolbar, the menu and the orientation toggle.
     */
    Activity activity;


    // MediaController.setAnchorView adds the panel this returns; the set-up below needs rootView.
    @Override
    protected View makeControllerView() {
        // A null parent means the layout's root params are not resolved here; calling
        // onFinishInflate right after binds every child view and listener on rootView before it is
        // returned.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.media_controller, null);
        onFinishInflate();
        return rootView;
    }

    /**
     * Needs rootView already inflated. Only the five buttons are null-checked; the toolbar, seek
     * bar, center views and labels are used as if the layout always contains them.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // onDown returns false, so ACTION_DOWN falls to the last branch and hides the
        // brightness/volume overlay. onSingleTapUp and onFling also return false, so ACTION_UP
        // reaches the baseline reset. Only vertical scrolls past the dead zone are consumed
        // outright. Returning true in every case keeps the whole gesture coming to this panel.
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(gestureDetector.onTouchEvent(event))
                {
                    return true;
                }
                else if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    originalVolume=-1;
                    originalBrightness=-1;
                }
                else {
                    centerLayout.setVisibility(View.GONE);
                    centerContainer.setVisibility(View.VISIBLE);
                    if(gestureDetector != null)
                    {
                        gestureDetector.onTouchEvent(event);
                    }
                }
                return true;
            }
        });

        toolbar = (Toolbar)rootView.findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back1);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back arrow behaves like the system back key for the host activity.
                activity.onBackPressed();
            }
        });

        toolbar.inflateMenu(R.menu.staddddtusvideoplay);
        toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id=item.getItemId();
                        switch (id) {
                            case R.id.item_share:
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                final File video = new File(Statusctivity.videoUrl);
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.fromFile(video));
                                activity.startActivity(
                                        Intent.createChooser(shareIntent, "Share Video..!!"));
                                return true;
                            // Despite its id, this item copies the current video and deletes
                            // nothing; the first toast appears before the copy, so a failure shows
                            // both toasts.
                            case R.id.item_delete:
                                Toast.makeText(activity, "Download Video", Toast.LENGTH_SHORT).show();
                                String copyFilePath = Statusctivity.videoUrl;
                                File sourceLocation = new File(copyFilePath);
                                String name=sourceLocation.getName();
                                // The copy keeps the source's file name, so a source named
                                // clip.mp4 lands at VideoListFragment.folderPath + "/clip.mp4".
                                String destinationPath=VideoListFragment.folderPath+"/"+name;
                                File targetLocation = new File(destinationPath);
                                try {
                                    FileCopier.copy(sourceLocation,targetLocation);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(activity, "Failed to Download", Toast
                                            .LENGTH_SHORT).show();
                                }
                                return true;
                        }
                        // Unknown items return false, leaving them unhandled.
                        return false;
                    }

                });

        titleText = (TextView)rootView.findViewById(R.id.videoname);
        titleText.setText(title);
        // Selection lets a marquee ellipsize, if the layout sets one, scroll the long title.
        titleText.setSelected(true);

        seekBarLayout = (LinearLayout)rootView.findViewById(R.id.seekbar);
        screenLayout = (RelativeLayout)rootView.findViewById(R.id.screen1);
        pauseButton=(ImageButton) rootView.findViewById(R.id.pause);
        if(pauseButton!=null)
        {
            pauseButton.requestFocus();
            pauseButton.setImageResource(R.drawable.ic_pause_black_24dp);
            pauseButton.setOnClickListener(playPauseListener);
        }

        backButton=(ImageButton) rootView.findViewById(R.id.backb);
        if(backButton!=null) {
            backButton.setOnClickListener(rewindListener);
        }

        forwardButton=(ImageButton) rootView.findViewById(R.id.ffwd);
        if(forwardButton!=null) {
            forwardButton.setOnClickListener(forwardListener);
        }

        lockButton=(ImageButton) rootView.findViewById(R.id.lockscreen);
        if(lockButton!=null) {
            lockButton.requestFocus();
            lockButton.setOnClickListener(lockListener);
        }


        fullscreenButton=(ImageButton) rootView.findViewById(R.id.fullscreen);
        if(fullscreenButton!=null) {
            fullscreenButton.requestFocus();
            fullscreenButton.setOnClickListener(orientationListener);
        }
        seekBar=(SeekBar) rootView.findViewById(R.id.mediacontroller_progress);

        centerLayout = rootView.findViewById(R.id.layout_center);
        centerContainer=(LinearLayout)rootView.findViewById(R.id.center);
        // The overlay for brightness and volume starts hidden; the gesture code swaps it with
        // centerContainer.
        centerLayout.setVisibility(View.GONE);
        centerImage = (ImageView) rootView.findViewById(R.id.image_center_bg);
        centerProgress = (ProgressBar) rootView.findViewById(R.id.progress_center);

        audioManager = (AudioManager) hostActivity.getSystemService(Context.AUDIO_SERVICE);
        // Max index of STREAM_MUSIC, the stream every volume gesture changes.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Set SeekBar listener
        seekBar.setOnSeekBarChangeListener(seekListener);

        currentTimeText=(TextView)rootView.findViewById(R.id.time_current);
        totalTimeText=(TextView)rootView.findViewById(R.id.time);
    }

    /**
     * Needs the panel already bound. The first togglePlayPause starts a paused player. Setting the
     * seek bar max to the duration makes one progress unit equal one millisecond.
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer)
    {
        this.mediaPlayer=mediaPlayer;
        togglePlayPause();
        seekBar.setMax(mediaPlayer.getDuration());
        seekBar.setProgress(mediaPlayer.getCurrentPosition());

        // Minutes are not wrapped into hours. 125400 ms gives 2 minutes and 125 - 120 = 5 seconds,
        // shown as "02:05"; 3723000 ms shows "62:03".
        totalTimeText.setText(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes((long) mediaPlayer.getDuration()),
                TimeUnit.MILLISECONDS.toSeconds((long) mediaPlayer.getDuration()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) mediaPlayer
                                .getDuration()))
        ));

        // progressUpdater reposts itself every 100 ms for as long as mediaPlayer is non-null.
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * The player is seeked once, on release of the thumb, to the progress in ms; dragging the
     * thumb does not seek live.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener(){

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mediaPlayer.seekTo(seekBar.getProgress());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
        }

    };
    /**
     * Only stores the title; call it before the panel is made, since binding reads it once.
     */
    public void setToolbar(String title)
    {
        this.title=title;
    }

    /**
     * Requires mediaPlayer to be set. It updates the seek bar and current-time label immediately,
     * so the panel reflects the new state without waiting for the next poll.
     */
    public void togglePlayPause()
    {
        if(mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        } else {
            mediaPlayer.start();
            pauseButton.setImageResource(R.drawable.ic_pause_black_24dp);
        }

        seekBar.setProgress(mediaPlayer.getCurrentPosition());
        currentTimeText.setText(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes((long) mediaPlayer.getCurrentPosition()),
                TimeUnit.MILLISECONDS.toSeconds((long) mediaPlayer.getCurrentPosition()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) mediaPlayer
                                .getCurrentPosition()))
        ));
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Attached to the fullscreen button.
     */
    private View.OnClickListener orientationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Portrait switches to landscape. Any other requested orientation, such as
            // unspecified, switches to portrait.
            if(activity.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    };

    /**
     * On IllegalStateException the player is released and dropped and the seek listener detached.
     * The repost made before the failing call then finds mediaPlayer null and the chain stops.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    // Reposted before the label update, so a failure further down still leaves one
                    // run scheduled.
                    handler.postDelayed(this, 100);
                    currentTimeText.setText(String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes((long) mediaPlayer.getCurrentPosition()),
                            TimeUnit.MILLISECONDS.toSeconds((long) mediaPlayer.getCurrentPosition()) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long)
                                            mediaPlayer.getCurrentPosition()))
                    ));

                    // The end is found by comparing the two mm:ss strings once playback has
                    // stopped, so the last displayed second plays out and a clip under a second
                    // (00:00 of 00:00) plays. For example, a duration of 125400 and a position of
                    // 125000 both show 02:05.
                    if(!mediaPlayer.isPlaying() && currentTimeText.getText().equals(totalTimeText.getText()))
                    {
                        // Rewinding and showing the play icon lets the next tap on the pause
                        // button restart from the beginning.
                        mediaPlayer.seekTo(0);
                        mediaPlayer.pause();
                        pauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    }

                }
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
                if(mediaPlayer != null)
                    mediaPlayer.release();
                mediaPlayer = null;
                seekBar.setOnSeekBarChangeListener(null);
            }
        }
    };

    @Override
    public boolean onDown(MotionEvent e) {
        // A horizontal drag seeks from the progress at touch-down.
        seekOffset=seekBar.getProgress();
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {


    }

    /**
     * Returning false lets ACTION_UP reach the baseline reset in the touch listener.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }


    /**
     * Distances run from the drag's start event e1 to the current event e2, not step by step. The
     * axis with the larger raw movement chooses the action, and 60 px is the dead zone. A
     * horizontal seek returns false, so the touch listener hides the overlay; a vertical
     * adjustment returns true and keeps it.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float mOldX = e1.getRawX(), mOldY = e1.getRawY();
        float diffX = mOldX - e2.getRawX();
        float diffY = mOldY - e2.getRawY();

        if(Math.abs(diffX) > Math.abs(diffY))
        {
            if(Math.abs(diffX) > 60.0F)
            {
                int distance = (int) (e2.getX() - e1.getX());
                float currentPos=seekOffset;
                int max=seekBar.getMax();
                float newPos=0;

                if(distance<0)
                {
                    // The fraction cancels, so both branches move by the finger's horizontal
                    // distance in pixels, taken as milliseconds, from the progress at touch-down:
                    // dragging 300 px right from 10000 gives 10300, and 300 px left gives 9700.
                    newPos=currentPos-(-(distance/(float )max)*max);
                } else
                {
                    newPos=currentPos+(distance/(float )max)*max;
                }
                // The seek bar clamps progress to 0..max before the player is seeked to it. A drag
                // 3000 px left from 1000 gives -2000, which becomes 0.
                seekBar.setProgress((int)newPos);
                mediaPlayer.seekTo(seekBar.getProgress());
                centerLayout.setVisibility(View.GONE);
                centerContainer.setVisibility(View.VISIBLE);
                return false;
            }
        } else if(Math.abs(diffY) > 60.0F)
        {
            // left two fifths of the screen control brightness, the rest volume
            if(e1.getX() < 2.0*SwipeGestureListener.getScreenWidth(getContext()) / 5)
            {
                float mOldY1 = e1.getRawY();
                float mCurY1 = e2.getRawY();
                float deltaY1 = mOldY1 - mCurY1;
                int height1 = SwipeGestureListener.getScreenHeight(getContext());
                // Upward drags are positive; a drag up by half the screen height gives 0.5.
                float percent1 = deltaY1 / height1;
                adjustForSide(percent1,1);
            }
            else if(e1.getX() > 2.0*SwipeGestureListener.getScreenWidth(getContext()) / 5)
            {
                mOldY = e1.getRawY();
                float mCurY = e2.getRawY();
                float deltaY = mOldY - mCurY;
                int height = SwipeGestureListener.getScreenHeight(getContext());
                float percent = deltaY / height;
                adjustForSide(percent,2);
            }
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }



    /**
     * from 1 selects brightness; any other value selects volume.
     */
    private void adjustForSide(float percent,int from) {
        if (from == 1) {
            if (brightnessEnabled) {
                centerImage.setImageResource(R.drawable.video_bright_bg);
                adjustBrightness(percent);
            }
        } else {
            if (volumeEnabled) {
                centerImage.setImageResource(R.drawable.video_volume_bg);
                adjustVolume(percent);
            }
        }
    }

    /**
     * The baseline is taken once per drag. With maxVolume 15, baseline 5 and percent 0.5, the
     * index is 7 + 5 = 12, clamped to 0..15, and the overlay shows 12 * 100 / 15 = 80.
     */
    private void adjustVolume(float percent) {
        centerContainer.setVisibility(View.GONE);
        centerLayout.setVisibility(View.VISIBLE);
        int index;
        if (originalVolume == -1) {
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (originalVolume < 0) originalVolume = 0;
        }

        index = (int) (percent * maxVolume) + originalVolume;
        if (index > maxVolume) index = maxVolume;
        if (index < 0) index = 0;

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        index = index * 100 / maxVolume;
        centerProgress.setProgress(index);
    }

    private void adjustBrightness(float percent) {
        if (originalBrightness == -1) {
            // A negative window brightness means the system default applies, so the floor turns it
            // into 0.01 as a starting point.
            originalBrightness = hostActivity.getWindow().getAttributes().screenBrightness;
            if (originalBrightness <= 0.01f) originalBrightness = 0.01f;
        }
        centerContainer.setVisibility(View.GONE);
        centerLayout.setVisibility(View.VISIBLE);

        WindowManager.LayoutParams wl = hostActivity.getWindow().getAttributes();
        // Drag fraction adds directly to brightness. From baseline 0.01, a drag up by 0.3 of the
        // screen gives 0.31; the result is held within 0.01..1.0.
        wl.screenBrightness = originalBrightness + percent;
        if (wl.screenBrightness >= 1.0f) {
            wl.screenBrightness = 1.0f;
        } else if (wl.screenBrightness <= 0.01f) {
            wl.screenBrightness = 0.01f;
        }
        hostActivity.getWindow().setAttributes(wl);

        // Shown as a percentage, so 0.31 displays as 31.
        float level = wl.screenBrightness * 100;
        centerProgress.setProgress((int) level);
    }
}
