/*
 * A full-screen video player fed in one of two ways: a bundle holding a serializable video list
 * plus an index, or a plain data Uri. Playback uses a MediaPlayer drawing on a ResizeSurfaceView,
 * and a VideoControllerView drives it through the control-listener methods here. Control flows
 * from surfaceCreated to setupMediaPlayer, then a synchronous prepare, then onPrepared, which
 * picks the orientation and starts playback. onCompletion marks the end. Next and previous move
 * the index within the list and rebuild the player. A null mMediaPlayer or mController means that
 * object has been released.
 */
package com.lorvadex.videoplayer.SXX_Video_Player_ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorvadex.videoplayer.R;
import com.lorvadex.videoplayer.SXX_Video_Player_model.SXX_Video_Player_Video;
import com.lorvadex.videoplayer.SXX_Video_Player_util.SXX_Video_Player_RecentUtil;
import com.lorvadex.videoplayer.SXX_Video_Player_util.SXX_Video_Player_ScreenUtil;
import com.lorvadex.videoplayer.SXX_Video_Player_util.SXX_Video_Player_ThumbUtil;
import com.lorvadex.videoplayer.SXX_Video_Player_view.ResizeSurfaceView;
import com.lorvadex.videoplayer.SXX_Video_Player_view.VideoControllerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SXX_Video_Player_VideoPlayerActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        VideoControllerView.MediaPlayerControlListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener{

    private String mVideoPath;
    /**
     * The Uri the player actually opens. mVideoPath is set only in list mode.
     */
    private Uri mVideoUri;

    /**
     * Zero until onPrepared fills them in. The resize methods skip work while either is zero.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    MediaPlayer mMediaPlayer;
    /**
     * Set to null by onBackPressed. surfaceDestroyed uses that to decide between releasing the
     * player and only pausing it.
     */
    VideoControllerView mController;

    ResizeSurfaceView mVideoSurface;
    private View mContentView, mLoadingView;
    private boolean mIsComplete;

    /**
     * The fit mode passed to adjustSize and zoomVideo; changeScreenSize replaces it.
     */
    private String mScreenSize = "Fit Screen";

    /**
     * Stays empty in Uri mode, so next and previous do nothing there. For example, with size 0 and
     * index 0, 0+1<0 is false and 0-1>=0 is false.
     */
    private List<SXX_Video_Player_Video> videos = new ArrayList<>();
    private int videoIndex;
    private String mVideoTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sxx_video_player_videoplayer);


            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);

        Bundle videoData = getIntent().getBundleExtra("video_info");
        if (videoData != null) {
            // The bundle holds the list as a Serializable, so this cast is unchecked.
            videos = (List<SXX_Video_Player_Video>) videoData.getSerializable("video_list");
            videoIndex = videoData.getInt("video_index");
            // The item is added to recents before its path is checked, so an item with an empty
            // path is still recorded.
            SXX_Video_Player_RecentUtil.addItem(this, videos.get(videoIndex));
            mVideoPath = videos.get(videoIndex).getData();
            mVideoTitle = videos.get(videoIndex).getTitle();

            if (mVideoPath != null && !mVideoPath.isEmpty()) {
                mVideoUri = SXX_Video_Player_ThumbUtil.getVideoContentUri(this, new File(mVideoPath));
            } else {
                // finish() does not stop onCreate, so the lines below still run.
                finish();
            }

        } else {
            // In Uri mode there is no title and nothing is added to recents.
            mVideoUri = getIntent().getData();
        }

        mVideoSurface = findViewById(R.id.videoSurface);
        mContentView = findViewById(R.id.video_container);
        mLoadingView = findViewById(R.id.loading);

        // The player is not built here. surfaceCreated builds it once the surface exists.
        mVideoSurface.getHolder().addCallback(this);
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mController exists only after setupMediaPlayer has run from surfaceCreated.
                mController.toggleControllerView();
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means touches that reach the activity are never consumed here.
        return false;
    }

    @Override
    public void onBackPressed() {
        // While the controller is locked, back does nothing. Once the fields are nulled,
        // surfaceDestroyed and onDestroy find nothing left to free.
        if (mController != null && !mController.isLocked()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mController = null;
            super.onBackPressed();
        }
    }

    /**
     * Drops any old player, then builds a new player and controller. Source errors are logged,
     * and setup continues to prepare, which then fails: the user is told and the player closes.
     */
    private void setupMediaPlayer() {
        resetPlayer();
        mVideoSurface.getHolder().addCallback(this);

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        // A new controller is built on each call and attached to the surface container.
        mController = new VideoControllerView.Builder(this, this)
                .withVideoTitle(mVideoTitle)
                .withVideoSurfaceView(mVideoSurface)
                .canControlBrightness(true)
                .canControlVolume(true)
                .canSeekVideo(true)
                .build(findViewById(R.id.videoSurfaceContainer));

        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mMediaPlayer.setDataSource(this, mVideoUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
            try {
                // This is a synchronous prepare, so it blocks the calling thread until the media
                // is ready. It throws IllegalStateException when the source could not be set.
                mMediaPlayer.prepare();
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
                Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
                exit();
            }
        }
    }

    public void loadNextVideo(){
        // For example, with 3 videos at index 2, 3<3 is false, so the index stays at the last
        // video.
        if (videoIndex + 1 < videos.size()){

            videoIndex = videoIndex + 1;

            loadVideo();

        }
    }

    public void loadPreviousVideo(){

        if (videoIndex - 1 >= 0){

            videoIndex = videoIndex - 1;

            loadVideo();

        }

    }

    /**
     * Records the item, updates the path, title and Uri for the new index, then rebuilds the
     * player for it.
     */
    private void loadVideo(){

        SXX_Video_Player_RecentUtil.addItem(this, videos.get(videoIndex));

        mVideoPath = videos.get(videoIndex).getData();
        mVideoTitle = videos.get(videoIndex).getTitle();
        mVideoUri = SXX_Video_Player_ThumbUtil.getVideoContentUri(this, new File(mVideoPath));
        mController.setVideoTitle(mVideoTitle);
        setupMediaPlayer();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Uses the size saved by onPrepared as a gate, then fits the player's current size with
        // "Fit Screen", whatever mScreenSize holds.
        if (mVideoHeight > 0 && mVideoWidth > 0) {
            mVideoSurface.adjustSize(mContentView.getWidth(), mContentView.getHeight(), mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), "Fit Screen");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On rotation, refits to the new device size using the surface's current size and the
        // chosen mode.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            mVideoSurface.adjustSize(SXX_Video_Player_ScreenUtil.getDeviceWidth(this, "pixel"),
                    SXX_Video_Player_ScreenUtil.getDeviceHeight(this, "pixel"), mVideoSurface.getWidth(), mVideoSurface.getHeight(), this.mScreenSize);
        }
    }

    /**
     * Reset, then release, then null, so every later null check sees that no player exists.
     */
    private void resetPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Width of the default display in pixels, read from its metrics.
     */
    public static int getDeviceWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // The first surface builds the player. A later surface, for example after returning to the
        // app, reattaches the paused player and resumes it.
        if (mMediaPlayer == null){
            setupMediaPlayer();
        } else {
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
            mMediaPlayer.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the controller gone (after back), the player is released. Otherwise it is only
        // paused, so surfaceCreated can resume it.
        if (mController == null){
            resetPlayer();
        } else {
            if (mMediaPlayer != null){
                mMediaPlayer.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // However the activity ends, the player is freed; back and exit have freed it already.
        resetPlayer();
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        mLoadingView.setVisibility(View.GONE);
        mVideoSurface.setVisibility(View.VISIBLE);
        mIsComplete = false;

        // The orientation follows the video's shape. For example, 1920x1080 gives landscape, while
        // a square 720x720 is not wider, so it gives portrait.
        mVideoHeight = mp.getVideoHeight();
        mVideoWidth = mp.getVideoWidth();
        if (mVideoWidth > mVideoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mMediaPlayer.start();

        mController.togglePausePlay();
    }


    @Override
    public int getCurrentPosition() {
        if (mMediaPlayer != null){
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (mMediaPlayer != null){
            return mMediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (mMediaPlayer != null){
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isComplete() {
        return mIsComplete;
    }

    @Override
    public int getBufferPercentage() {
        // Always reports 0 percent buffered.
        return 0;
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
        }
    }

    @Override
    public void seek(int progress) {
        if (mMediaPlayer != null){
            mMediaPlayer.seekTo(progress);
        }
    }

    @Override
    public void start() {
        if (mMediaPlayer != null){
            mMediaPlayer.start();
            // Starting again clears the completion flag set by onCompletion.
            mIsComplete = false;
        }
    }

    @Override
    public boolean isLandscape() {
        // Compares the requested orientation, not the device's actual one.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public void toggleRotateScreen() {
        if (isLandscape()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void changeScreenSize(String screenSize) {
        this.mScreenSize = screenSize;
        // Uses the video size saved by onPrepared, so before that the size passed is 0x0.
        mVideoSurface.adjustSize(SXX_Video_Player_ScreenUtil.getDeviceWidth(this, "pixel"),
                SXX_Video_Player_ScreenUtil.getDeviceHeight(this, "pixel"), mVideoWidth, mVideoHeight, mScreenSize);
    }

    @Override
    public void zoomVideo(String zoomType) {
        if (mMediaPlayer != null){
            mVideoSurface.zoomVideo(SXX_Video_Player_ScreenUtil.getDeviceWidth(this, "pixel"), SXX_Video_Player_ScreenUtil.getDeviceHeight(this, "pixel"),
                     mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), mScreenSize, zoomType);
            // Shows the surface's new zoom level as a percentage.
            mController.showInfo(mVideoSurface.getZoomPercentage() + "%");
        }
    }

    @Override
    public void exit() {
        resetPlayer();
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // isComplete reports this flag until start or onPrepared clears it.
        mIsComplete = true;
        mController.resetMediaController();
    }
}
