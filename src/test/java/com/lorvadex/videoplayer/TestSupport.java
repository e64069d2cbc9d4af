package com.lorvadex.videoplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvadex.videoplayer.SXX_Video_Player_ui.SXX_Video_Player_TabActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Setup the tests (and the start) share: videos in the host's media store, waiting, touches. */
public final class TestSupport {

    /** Adds a video file and its row under relativePath ("Movies/Trips"), as the media scanner would. */
    public static Uri addVideo(String relativePath, String name, byte[] data, int durationMs) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, name.replaceFirst("\\.[^.]*$", ""));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.SIZE, data.length);
        values.put(MediaStore.MediaColumns.DURATION, durationMs);
        values.put(MediaStore.MediaColumns.RESOLUTION, "1280x720");
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(data);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return uri;
    }

    /** Runs the main looper (and lets background tasks run) until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Starts the launcher activity and waits for its first load of videos and folders. */
    public static SXX_Video_Player_TabActivity startTabs() throws InterruptedException {
        SXX_Video_Player_TabActivity activity = Robolectric.buildActivity(SXX_Video_Player_TabActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The row of the list at an adapter position, scrolled to the top (banners above it load first). */
    public static View row(RecyclerView list, int position) {
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap (long or not) at a row's centre, through the list's touch stream as a finger gives it. */
    public static void touch(RecyclerView list, View row, boolean longPress) {
        long down = SystemClock.uptimeMillis();
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Confirms the open delete dialog, goes to the Recent tab while the delete still runs, and waits
     * for the tab activity's reload to put a new folder list up.
     */
    public static void confirmDelete(Activity activity) throws InterruptedException {
        Fragment old = activity.getFragmentManager().findFragmentByTag("folders");
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        activity.findViewById(R.id.ll_recent).performClick();
        idle();
        ShadowPausedAsyncTask.overrideExecutor(null);
        tasks.runAll();
        waitFor(() -> {
            Fragment now = activity.getFragmentManager().findFragmentByTag("folders");
            return now != null && now != old && now.getView() != null;
        });
        idle();
    }

    /** The texts of the views with these ids inside v, joined with "|". */
    public static String shown(View v, int... ids) {
        String s = "";
        for (int id : ids) s += (s.isEmpty() ? "" : "|") + ((TextView) v.findViewById(id)).getText();
        return s;
    }
}
