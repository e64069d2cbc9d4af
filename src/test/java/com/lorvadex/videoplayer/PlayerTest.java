/*
 * Tests the player activity against Robolectric's ShadowMediaPlayer. setUp collects each player's
 * shadow as it is created, gives it a 1280x720 video size and adds three 10 s videos a, b and c.
 * play builds the activity and runs every surfaceCreated callback on the fake holder so playback
 * can begin. Tests then drive the controls, key events and surface swipes and read player state,
 * labels and view sizes, with last() as the newest player.
 */
package com.lorvadex.videoplayer;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static com.lorvadex.videoplayer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.app.Activity;
import android.content.*;
import android.media.AudioManager;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvadex.videoplayer.SXX_Video_Player_ui.SXX_Video_Player_VideoPlayerActivity;
import com.lorvadex.videoplayer.SXX_Video_Player_view.VideoControllerView;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * One shadow per MediaPlayer created, in creation order; its size counts how many players the
     * controls made.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Uri[] uris = new Uri[3];
    private Activity a;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setCreateListener((p, s) -> {
            players.add(s);
            s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            // Fields set by reflection so every player reports a 16:9 video size, which the
            // surface sizes in the screen-size test follow.
            ReflectionHelpers.setField(s, "videoWidth", 1280);
            ReflectionHelpers.setField(s, "videoHeight", 720);
        });
        // Each video lasts 10000 ms: the seek and completion checks depend on that length.
        for (int i = 0; i < 3; i++) uris[i] = addVideo("Movies/A", (char) ('a' + i) + ".mp4", new byte[]{1}, 10000);
    }

    /**
     * Starts the tabs, opens the Videos tab, taps the given row and returns the intent that tap
     * started.
     */
    private Intent tapRow(int row) throws Exception {
        Activity tabs = startTabs();
        tabs.findViewById(R.id.ll_video).performClick();
        idle();
        RecyclerView list = tabs.findViewById(R.id.rv_videos);
        touch(list, row(list, row), false);
        return shadowOf(tabs).getNextStartedActivity();
    }

    private void play(Intent intent) {
        a = Robolectric.buildActivity(SXX_Video_Player_VideoPlayerActivity.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) v(R.id.videoSurface)).getFakeSurfaceHolder();
        // A copy is iterated so a callback that changes the holder's list cannot disturb the loop.
        for (SurfaceHolder.Callback c : new ArrayList<>(h.getCallbacks())) c.surfaceCreated(h);
        idle();
    }

    private View v(int id) { return a.findViewById(id); }
    private String text(int id) { return ((TextView) v(id)).getText().toString(); }
    private String desc(int id) { return String.valueOf(v(id).getContentDescription()); }
    private ShadowMediaPlayer last() { return players.get(players.size() - 1); }
    /**
     * Sends a Back key down (action 0) then up (action 1), as a real key press does.
     */
    private void back() { for (int k : new int[]{0, 1}) a.dispatchKeyEvent(new KeyEvent(k, KeyEvent.KEYCODE_BACK)); }
    private void click(int id) { v(id).performClick(); idle(); }

    @Test
    public void tapOnRowPlaysThatVideo() throws Exception {
        Intent intent = tapRow(1);
        assertNotNull(intent.getBundleExtra("video_info"));
        play(intent);
        assertEquals(DataSource.toDataSource(ctx, uris[1]), last().getDataSource());
        assertEquals(STARTED, last().getState());
        assertEquals(View.GONE, v(R.id.loading).getVisibility());
        assertEquals("b", text(R.id.tv_title));
        assertEquals("Pause", desc(R.id.btn_play_pause));
    }

    @Test
    public void viewIntentPlaysItsUriAloneAndExitCloses() {
        play(new Intent(Intent.ACTION_VIEW, uris[2]));
        assertEquals(DataSource.toDataSource(ctx, uris[2]), last().getDataSource());
        assertEquals(STARTED, last().getState());
        assertEquals("Pause", desc(R.id.btn_play_pause));
        // With a single VIEW URI there is no list, so next and previous make no new player.
        click(R.id.btn_next);
        click(R.id.btn_prev);
        assertEquals(1, players.size());
        click(R.id.btn_exit);
        assertTrue(a.isFinishing());
        // Exit finishes the activity and releases the player, putting it in END.
        assertEquals(END, last().getState());
        Uri gone = Uri.parse("file:///gone.mp4");
        // Setting this data source now throws FileNotFoundException; the activity must finish,
        // release the player and show the toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(ctx, gone), new java.io.FileNotFoundException());
        play(new Intent(Intent.ACTION_VIEW, gone));
        assertTrue(a.isFinishing());
        assertEquals(END, last().getState());
        assertEquals("Can't play this video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void controlsPlayPauseSeekNextPreviousAndCompletion() throws Exception {
        play(tapRow(0));
        click(R.id.btn_play_pause);
        assertEquals(PAUSED, last().getState());
        assertEquals("Play", desc(R.id.btn_play_pause));
        click(R.id.btn_play_pause);
        assertEquals(STARTED, last().getState());
        assertEquals("Pause", desc(R.id.btn_play_pause));
        View bar = v(R.id.seekbar);
        long t = SystemClock.uptimeMillis();
        // A tap at the bar's middle should seek near half of 10 s, checked as 4.5 to 6 s.
        float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        int pos = last().getCurrentPositionRaw();
        assertTrue("seeked to " + pos, pos > 4500 && pos < 6000);
        // Previous on the first video stays on a without a new player.
        click(R.id.btn_prev);
        assertEquals("a", text(R.id.tv_title));
        // Next goes to b then c, and on the last video stays on c, so three players exist in all:
        // one each for a, b and c.
        for (String title : new String[]{"b", "c", "c"}) {
            click(R.id.btn_next);
            assertEquals(title, text(R.id.tv_title));
            assertEquals(STARTED, last().getState());
        }
        assertEquals(DataSource.toDataSource(ctx, uris[2]), last().getDataSource());
        assertEquals(3, players.size());
        // Moving the clock 11 s passes the 10 s length, so completion fires: the button returns to
        // Play and the bottom controls show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("Play", desc(R.id.btn_play_pause));
        assertEquals(View.VISIBLE, v(R.id.controller_bottom).getVisibility());
    }

    @Test
    public void screenSizeCyclesAndZoomStaysInBounds() {
        play(new Intent(Intent.ACTION_VIEW, uris[0]));
        View s = v(R.id.videoSurface);
        String[] modes = {"Crop", "Stretch", "Fit Screen"};
        // The surface box is 320x470 and the video 16:9: Crop fills the height, 470 x 16/9 = about
        // 836 wide; Stretch takes the whole box; Fit Screen fits the width, 320 x 9/16 = 180 high.
        int[][] sizes = {{836, 470}, {320, 470}, {320, 180}};
        for (int i = 0; i < 3; i++) {
            click(R.id.btn_screen_size);
            assertEquals(modes[i], text(R.id.tv_info));
            assertArrayEquals(sizes[i], new int[]{s.getWidth(), s.getHeight()});
        }
        click(R.id.btn_zoom_in);
        assertEquals("110%", text(R.id.tv_info));
        // Zoom is applied to the Fit Screen size: 110% of 320x180 is 352x198.
        assertArrayEquals(new int[]{352, 198}, new int[]{s.getWidth(), s.getHeight()});
        click(R.id.btn_zoom_out);
        assertEquals("100%", text(R.id.tv_info));
        // Twenty-five 10% steps would reach 350%, so zoom is held at 300%: 960x540.
        for (int i = 0; i < 25; i++) v(R.id.btn_zoom_in).performClick();
        idle();
        assertEquals("300%", text(R.id.tv_info));
        assertArrayEquals(new int[]{960, 540}, new int[]{s.getWidth(), s.getHeight()});
        // Thirty steps down would pass zero, so zoom stops at 50%: 160x90.
        for (int i = 0; i < 30; i++) v(R.id.btn_zoom_out).performClick();
        idle();
        assertEquals("50%", text(R.id.tv_info));
        assertArrayEquals(new int[]{160, 90}, new int[]{s.getWidth(), s.getHeight()});
    }

    @Test
    public void lockBlocksBackRotateFlipsBackCloses() {
        play(new Intent(Intent.ACTION_VIEW, uris[0]));
        VideoControllerView c = (VideoControllerView) v(R.id.btn_lock).getParent();
        // Locking hides both control bars but leaves the lock button visible, which the unlock
        // below relies on.
        click(R.id.btn_lock);
        assertTrue(c.isLocked());
        assertEquals(View.GONE, v(R.id.controller_top).getVisibility());
        assertEquals(View.GONE, v(R.id.controller_bottom).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.btn_lock).getVisibility());
        // Back is ignored while locked: the activity keeps running and the video keeps playing.
        back();
        assertFalse(a.isFinishing());
        assertEquals(STARTED, last().getState());
        click(R.id.btn_lock);
        assertFalse(c.isLocked());
        assertEquals(View.VISIBLE, v(R.id.controller_top).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.controller_bottom).getVisibility());
        // The player opens in landscape, and each rotate tap swaps landscape and portrait.
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        click(R.id.btn_rotate);
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        click(R.id.btn_rotate);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // Unlocked, Back finishes the activity and releases the player.
        back();
        assertTrue(a.isFinishing());
        assertEquals(END, last().getState());
    }

    /**
     * One swipe on the surface: down, a single move to the end point 20 ms later, then up.
     */
    private void swipe(float x0, float y0, float x1, float y1) {
        View s = v(R.id.videoSurface);
        long t = SystemClock.uptimeMillis();
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void swipesChangeBrightnessVolumeAndPositionUnlessLocked() {
        play(new Intent(Intent.ACTION_VIEW, uris[0]));
        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        int vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // An upward swipe at x 50 raises window brightness above 0.5; the info label shows it as a
        // rounded percent.
        swipe(50, 300, 50, 200);
        float b = a.getWindow().getAttributes().screenBrightness;
        assertTrue(b > 0.5f);
        assertEquals("Brightness " + Math.round(b * 100) + "%", text(R.id.tv_info));
        // The same swipe at x 270 raises the music stream volume, and the label shows the new
        // level.
        swipe(270, 300, 270, 200);
        int vol2 = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(vol2 > vol);
        assertEquals("Volume " + vol2, text(R.id.tv_info));
        int pos = last().getCurrentPositionRaw();
        // A 160 px swipe to the right seeks 5 s ahead and the label shows the target, for example
        // from 1200 ms it reads 00:06.
        swipe(80, 200, 240, 200);
        assertEquals(String.format("00:%02d", (pos + 5000) / 1000), text(R.id.tv_info));
        idle();
        // The label appears at once; the seek itself is checked only after the looper runs.
        assertTrue(last().getCurrentPositionRaw() >= pos + 5000);
        click(R.id.btn_lock);
        // While locked, a larger brightness swipe leaves brightness exactly as it was.
        swipe(50, 300, 50, 100);
        assertEquals(b, a.getWindow().getAttributes().screenBrightness, 0);
    }
}
