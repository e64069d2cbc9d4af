/*
 * Builds a control overlay from a layout and routes every button, seek-bar and swipe action to a
 * MediaPlayerControlListener, which does the actual playback. Builder.build removes any earlier
 * controller from the anchor, constructs this view and adds it full size, and the constructor
 * wires the widgets and shows the bars at once. Visibility follows mShowing and mLocked: while
 * locked the bars stay hidden and swipes are ignored. mProgressUpdater polls the listener once a
 * second while the controls show and playback runs, and each show or play toggle restarts it,
 * removing any pending copy first so only one loop runs.
 */
package com.lorvadex.videoplayer.SXX_Video_Player_view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvadex.videoplayer.R;

import java.util.Locale;

/**
 * Playback controls drawn over the video: a top bar (exit, title), a bottom bar (seek bar and
 * times, previous, play/pause, next, rotate, screen size, zoom) and a lock button. On the video
 * surface a tap toggles the controls, a horizontal swipe seeks, and a vertical swipe changes the
 * brightness (left half) or the volume (right half). Built with {@link Builder}.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * Milliseconds between progress refreshes; INFO_DURATION below is how long a showInfo text
     * stays visible.
     */
    private static final int PROGRESS_INTERVAL = 1000;
    private static final int INFO_DURATION = 1500;
    /**
     * Cycled in order by the screen-size button; "Crop" and "Stretch" are the exact strings
     * ResizeSurfaceView.applySize checks, and any other name fits the video.
     */
    private static final String[] SCREEN_SIZES = {"Fit Screen", "Crop", "Stretch"};

    /**
     * Positions and durations are treated as milliseconds, since formatTime divides them by 1000.
     */
    public interface MediaPlayerControlListener {
        void start();
        void pause();
        int getDuration();
        int getCurrentPosition();
        void seek(int position);
        boolean isPlaying();
        boolean isComplete();
        int getBufferPercentage();
        boolean isLandscape();
        void toggleRotateScreen();
        void changeScreenSize(String screenSize);
        void zoomVideo(String zoomType);
        void exit();
        void loadNextVideo();
        void loadPreviousVideo();
    }

    private final Activity mActivity;
    private final MediaPlayerControlListener mListener;
    private final Builder mOptions;
    private final AudioManager mAudioManager;

    private final View mTopBar, mBottomBar;
    private final ImageButton mPlayPause, mLock;
    private final SeekBar mSeekBar;
    private final TextView mTitle, mCurrentTime, mTotalTime, mInfo;

    private boolean mShowing, mLocked;
    /**
     * Index into SCREEN_SIZES of the mode last chosen; it starts at 0, so the first press selects
     * "Crop".
     */
    private int mScreenSizeIndex;
    // Volume as a float during a swipe, so small moves add up.
    private float mSwipeVolume;

    /**
     * Refreshes the seek bar now and reschedules itself only while the controls show and playback
     * runs; pausing or hiding ends the loop until show or togglePausePlay posts it again.
     */
    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mShowing && mListener.isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private final Runnable mHideInfo = new Runnable() {
        @Override
        public void run() {
            mInfo.setVisibility(GONE);
        }
    };

    private VideoControllerView(Builder builder) {
        super(builder.activity);
        mActivity = builder.activity;
        mListener = builder.listener;
        mOptions = builder;
        mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        // Inflating with this view as root and attached makes the layout's widgets descendants
        // here, so the findViewById calls below find them.
        LayoutInflater.from(mActivity).inflate(R.layout.sxx_video_player_media_controller, this, true);

        mTopBar = findViewById(R.id.controller_top);
        mBottomBar = findViewById(R.id.controller_bottom);
        mPlayPause = findViewById(R.id.btn_play_pause);
        mLock = findViewById(R.id.btn_lock);
        mSeekBar = findViewById(R.id.seekbar);
        mTitle = findViewById(R.id.tv_title);
        mCurrentTime = findViewById(R.id.tv_current_time);
        mTotalTime = findViewById(R.id.tv_total_time);
        mInfo = findViewById(R.id.tv_info);

        findViewById(R.id.btn_exit).setOnClickListener(v -> mListener.exit());
        findViewById(R.id.btn_prev).setOnClickListener(v -> mListener.loadPreviousVideo());
        findViewById(R.id.btn_next).setOnClickListener(v -> mListener.loadNextVideo());
        findViewById(R.id.btn_rotate).setOnClickListener(v -> mListener.toggleRotateScreen());
        findViewById(R.id.btn_zoom_in).setOnClickListener(v -> mListener.zoomVideo(ResizeSurfaceView.ZOOM_IN));
        findViewById(R.id.btn_zoom_out).setOnClickListener(v -> mListener.zoomVideo(ResizeSurfaceView.ZOOM_OUT));
        findViewById(R.id.btn_screen_size).setOnClickListener(v -> {
            // The modulo wraps the cycle: index 2 ("Stretch") plus one becomes 0 ("Fit Screen").
            // The listener is told first, then the name flashes over the video.
            mScreenSizeIndex = (mScreenSizeIndex + 1) % SCREEN_SIZES.length;
            mListener.changeScreenSize(SCREEN_SIZES[mScreenSizeIndex]);
            showInfo(SCREEN_SIZES[mScreenSizeIndex]);
        });
        // The listener's state is read before acting, and togglePausePlay reads it again
        // afterwards, so the icon follows what the player reports.
        mPlayPause.setOnClickListener(v -> {
            if (mListener.isPlaying()) {
                mListener.pause();
            } else {
                mListener.start();
            }
            togglePausePlay();
        });
        mLock.setOnClickListener(v -> setLocked(!mLocked));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the setProgress calls from updateProgress, which would
                // otherwise call seek on every refresh.
                if (fromUser) {
                    mListener.seek(progress);
                    mCurrentTime.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // No updates from the player while the user drags.
                removeCallbacks(mProgressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Restarts the refresh loop after a drag; it stops again by itself if playback is
                // paused or the controls are hidden.
                post(mProgressUpdater);
            }
        });

        setVideoTitle(builder.title);
        if (builder.surfaceView != null) {
            attachGestures(builder.surfaceView);
        }
        // Controls start visible, which also starts the progress loop.
        show();
    }

    /** Shows the controls if hidden, hides them if shown. Locked, only the lock button toggles. */
    public void toggleControllerView() {
        // While locked the bars stay hidden; a tap only shows or hides the lock button, which is
        // the way to unlock.
        if (mLocked) {
            mLock.setVisibility(mLock.getVisibility() == VISIBLE ? GONE : VISIBLE);
        } else if (mShowing) {
            hide();
        } else {
            show();
        }
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void setVideoTitle(String title) {
        mTitle.setText(title);
    }

    /** Sets the play/pause button from listener.isPlaying(): "Pause" while playing, else "Play". */
    public void togglePausePlay() {
        setPlayIcon(mListener.isPlaying());
        // Removing before posting keeps at most one updater pending, so repeated toggles never run
        // parallel loops.
        removeCallbacks(mProgressUpdater);
        post(mProgressUpdater);
    }

    /** Shows a short text over the video for about 1.5 seconds. */
    public void showInfo(String text) {
        mInfo.setText(text);
        mInfo.setVisibility(VISIBLE);
        removeCallbacks(mHideInfo);
        postDelayed(mHideInfo, INFO_DURATION);
    }

    /** At completion: the play icon and the controls show. */
    public void resetMediaController() {
        // Sets the play icon directly instead of asking the listener whether it is playing.
        setPlayIcon(false);
        show();
    }

    private void setPlayIcon(boolean playing) {
        mPlayPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        mPlayPause.setContentDescription(playing ? "Pause" : "Play");
    }

    /**
     * mShowing is set even while locked, so the progress loop keeps running then, though only the
     * lock button becomes visible.
     */
    private void show() {
        mShowing = true;
        if (!mLocked) {
            mTopBar.setVisibility(VISIBLE);
            mBottomBar.setVisibility(VISIBLE);
        }
        mLock.setVisibility(VISIBLE);
        removeCallbacks(mProgressUpdater);
        post(mProgressUpdater);
    }

    private void hide() {
        mShowing = false;
        mTopBar.setVisibility(GONE);
        mBottomBar.setVisibility(GONE);
        mLock.setVisibility(GONE);
        removeCallbacks(mProgressUpdater);
    }

    /** Locked, only the lock button shows; unlocking brings the bars back. */
    private void setLocked(boolean locked) {
        mLocked = locked;
        mLock.setImageResource(locked ? android.R.drawable.ic_lock_lock : android.R.drawable.ic_lock_idle_lock);
        mLock.setContentDescription(locked ? "Unlock" : "Lock");
        if (locked) {
            mTopBar.setVisibility(GONE);
            mBottomBar.setVisibility(GONE);
        } else {
            // Unlocking calls show, so the bars return and the progress loop restarts whatever the
            // visibility was before.
            show();
        }
    }

    private void updateProgress() {
        int duration = mListener.getDuration();
        int position = mListener.getCurrentPosition();
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(position);
        // Dividing before multiplying keeps the product within int range. Example: 250,000 ms at
        // 40% buffered gives 2,500 * 40 = 100,000.
        mSeekBar.setSecondaryProgress(duration / 100 * mListener.getBufferPercentage());
        mCurrentTime.setText(formatTime(position));
        mTotalTime.setText(formatTime(duration));
    }

    /**
     * Minutes do not roll over into hours: 3,723,000 ms is 3723 s, shown as "62:03".
     */
    private static String formatTime(int millis) {
        int seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void attachGestures(final SurfaceView surface) {
        final GestureDetector detector = new GestureDetector(mActivity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Each touch starts from the real stream volume, so changes made elsewhere between
                // swipes are picked up.
                mSwipeVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                toggleControllerView();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // e1 can be null when the gesture's down event was not delivered; returning false
                // leaves the event unhandled.
                if (mLocked || e1 == null) {
                    return false;
                }
                // Clamped to 1 so a surface not yet measured never divides by zero.
                int width = Math.max(1, surface.getWidth());
                int height = Math.max(1, surface.getHeight());
                // The larger component of the total movement since the down event picks the
                // gesture, while the amount applied comes from this event's incremental distance.
                if (Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
                    if (mOptions.canSeek) {
                        // distanceX is the previous x minus the current x, so its negation is
                        // positive for a rightward move; a drag across the full width seeks by the
                        // whole duration.
                        seekBy(-distanceX / width);
                    }
                } else if (e1.getX() < width / 2f) {
                    if (mOptions.canBrightness) {
                        changeBrightness(distanceY / height);
                    }
                } else if (mOptions.canVolume) {
                    changeVolume(distanceY / height);
                }
                return true;
            }
        });
        surface.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
    }

    /** Moves the position by a fraction of the duration. */
    private void seekBy(float fraction) {
        int duration = mListener.getDuration();
        // Example: duration 600,000 ms, position 100,000 and fraction 0.05 give 100,000 + 30,000 =
        // 130,000, then the result is clamped into 0..duration.
        int position = mListener.getCurrentPosition() + (int) (fraction * duration);
        position = Math.max(0, Math.min(duration, position));
        mListener.seek(position);
        showInfo(formatTime(position));
    }

    private void changeBrightness(float delta) {
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        // A negative screenBrightness means the window follows the system setting; 0.5 is used as
        // the starting point then, and the result is kept within 0.01..1.
        float brightness = params.screenBrightness < 0 ? 0.5f : params.screenBrightness;
        params.screenBrightness = Math.max(0.01f, Math.min(1f, brightness + delta));
        mActivity.getWindow().setAttributes(params);
        showInfo("Brightness " + Math.round(params.screenBrightness * 100) + "%");
    }

    private void changeVolume(float delta) {
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A full-height swipe spans the whole volume range. With a maximum of 15, a 0.02 move adds
        // 0.3, so about four such events cross one step, and only the rounded value is set.
        mSwipeVolume = Math.max(0, Math.min(max, mSwipeVolume + delta * max));
        // Flags 0 changes the volume without showing the system volume panel; the overlay's own
        // info text reports it instead.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(mSwipeVolume), 0);
        showInfo("Volume " + Math.round(mSwipeVolume));
    }

    /** Collects the options; build() adds the controller to the anchor. */
    public static class Builder {
        private final Activity activity;
        private final MediaPlayerControlListener listener;
        private String title;
        private SurfaceView surfaceView;
        /**
         * All three gesture options default to false, so swipes do nothing unless enabled; taps
         * still toggle the controls when a surface is given.
         */
        private boolean canBrightness, canVolume, canSeek;

        public Builder(Activity activity, MediaPlayerControlListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public Builder withVideoTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withVideoSurfaceView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public Builder canControlBrightness(boolean can) {
            this.canBrightness = can;
            return this;
        }

        public Builder canControlVolume(boolean can) {
            this.canVolume = can;
            return this;
        }

        public Builder canSeekVideo(boolean can) {
            this.canSeek = can;
            return this;
        }

        /** Creates the controller and adds it over the anchor, replacing an earlier one. */
        public VideoControllerView build(FrameLayout anchor) {
            // Walks backwards so removing a child does not shift the indices still to be checked.
            for (int i = anchor.getChildCount() - 1; i >= 0; i--) {
                if (anchor.getChildAt(i) instanceof VideoControllerView) {
                    anchor.removeViewAt(i);
                }
            }
            // The controller keeps this builder as its options and reads the can* flags at each
            // swipe.
            VideoControllerView controller = new VideoControllerView(this);
            anchor.addView(controller, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return controller;
        }
    }
}
