/*
 * Tests the folder and video lists against the media store: folder sorting and counts, taps that
 * miss every row, opening a folder and going Back, banner slots in the Videos tab, and
 * multi-select with Details and Delete for folders and videos. path reads a row's _data column, so
 * a null result shows the row was deleted, and gone shows its files left the disk. title reads the
 * action mode title and is null while no selection mode is shown.
 */
package com.lorvadex.videoplayer;

import static com.lorvadex.videoplayer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.*;
import androidx.recyclerview.widget.*;
import com.lorvadex.videoplayer.SXX_Video_Player_model.SXX_Video_Player_Video;
import com.lorvadex.videoplayer.SXX_Video_Player_ui.SXX_Video_Player_VideoPlayerActivity;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    Activity a;
    // The framework Back (Robolectric shadows it with finish()): pops the fragment back stack.
    @ForType(Activity.class) interface Back { @Direct void onBackPressed(); }
    static Application app() { return RuntimeEnvironment.getApplication(); }
    static String path(Uri u) {
        try (Cursor c = app().getContentResolver().query(u, new String[]{"_data"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
    /**
     * True only when no given path exists on disk; with no paths it is true.
     */
    static boolean gone(String... paths) {
        for (String p : paths) if (new File(p).exists()) return false;
        return true;
    }
    RecyclerView list(int id) { return a.findViewById(id); }
    String title() {
        View v = a.findViewById(androidx.appcompat.R.id.action_context_bar);
        return v == null || !v.isShown() ? null : shown(v, androidx.appcompat.R.id.action_bar_title);
    }
    View dialog() { return ShadowDialog.getLatestDialog().getWindow().getDecorView(); }
    void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }
    /**
     * Each added video lasts 2000 ms, shown as 00:02 in the video details.
     */
    static Uri add(String dir, String name, int bytes) throws Exception { return addVideo(dir, name, new byte[bytes], 2000); }
    @Test
    public void folderListSortedOnceWithCounts() throws Exception {
        // Alpha is used twice and DCIM/Mid sits outside Movies; the list must hold one Alpha row
        // with 2 Videos, in name order.
        String[] d = {"Movies/Zoo", "Movies/Alpha", "DCIM/Mid", "Movies/Alpha"};
        for (int i = 0; i < 4; i++) add(d[i], i + ".mp4", 1);
        a = startTabs();
        RecyclerView l = list(R.id.rv_folders);
        String s = "";
        for (int i = 0; i < l.getAdapter().getItemCount(); i++) s += shown(row(l, i), R.id.tv_folder_name, R.id.tv_total_videos) + ";";
        assertEquals("Alpha|2 Videos;Mid|1 Videos;Zoo|1 Videos;", s);
    }
    @Test
    public void tapOffAnyRowDoesNothing() throws Exception {
        add("Movies/A", "a.mp4", 1);
        a = startTabs();
        for (int id : new int[]{R.id.rv_folders, R.id.rv_videos}) {
            if (id == R.id.rv_videos) click(R.id.ll_video);
            RecyclerView l = list(id);
            Fragment f = a.getFragmentManager().findFragmentById(R.id.flyt_show_frag);
            // A bare view laid out 10 px below the first row, used as a touch point that hits no
            // row, for both a tap and a long press.
            View off = new View(a);
            int y = row(l, 0).getBottom() + 10;
            off.layout(0, y, l.getWidth(), y + 10);
            touch(l, off, false);
            touch(l, off, true);
            // The same fragment stays shown, no selection mode opens and no activity starts.
            assertSame(f, a.getFragmentManager().findFragmentById(R.id.flyt_show_frag));
            assertNull(title());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }
    @Test
    public void openFolderShowsItsVideosAndBackReturns() throws Exception {
        // Trip/Sub is its own folder named Sub, which sorts before Trip, so Trip is row 1 and
        // lists only a and b.
        add("Movies/Trip/Sub", "c.mp4", 1);
        addVideo("Movies/Trip", "b.mp4", new byte[1536], 3723000);
        Uri f = addVideo("Movies/Trip", "a.mp4", new byte[1572864], 83000);
        // Only a gets a 40x30 frame, so its thumbnail is 40 wide; b is expected to end with an 8
        // px wide bitmap.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(app(), f), 0L, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        a = startTabs();
        RecyclerView l = list(R.id.rv_folders);
        touch(l, row(l, 1), false);
        RecyclerView v = list(R.id.rv_videos);
        assertEquals(2, v.getAdapter().getItemCount());
        View r0 = row(v, 0), r1 = row(v, 1);
        // 1572864 bytes is 1.5 x 1048576, shown as 1.50 Mb; 83000 ms is 1 min 23 s, shown as
        // 01:23.
        assertEquals("a|01:23|1.50 Mb", shown(r0, R.id.tv_title, R.id.tv_duration, R.id.tv_resolution));
        // 1536 bytes is 1.5 x 1024, shown as 1.50 Kb; 3723000 ms is 1 h 2 min 3 s, so hours appear
        // as 1:02:03.
        assertEquals("b|1:02:03|1.50 Kb", shown(r1, R.id.tv_title, R.id.tv_duration, R.id.tv_resolution));
        waitFor(() -> w(r0) == 40 && w(r1) == 8);
        reflector(Back.class, a).onBackPressed();
        idle();
        assertNull(a.findViewById(R.id.rv_videos));
        assertEquals("Trip", shown(row(list(R.id.rv_folders), 1), R.id.tv_folder_name));
    }
    /**
     * Width of the row's thumbnail bitmap, or -1 while it shows no BitmapDrawable.
     */
    static int w(View row) {
        ImageView i = row.findViewById(R.id.iv_video_thumb);
        return i.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) i.getDrawable()).getBitmap().getWidth() : -1;
    }
    @Test
    public void videosTabListsAllWithBannerSlots() throws Exception {
        // Fourteen videos va to vn alternate between two folders; all appear in the Videos tab in
        // the order va to vn.
        for (int i = 0; i < 14; i++) add(i % 2 == 0 ? "Movies/E" : "DCIM/O", "v" + (char) ('a' + i) + ".mp4", 1);
        a = startTabs();
        click(R.id.ll_video);
        RecyclerView l = list(R.id.rv_videos);
        // 14 videos plus banner rows at positions 5, 10 and 15 make 17 items; banners have view
        // type 1.
        assertEquals(17, l.getAdapter().getItemCount());
        String s = "";
        for (int p = 0; p < 17; p++) {
            boolean banner = p == 5 || p == 10 || p == 15;
            assertEquals(banner ? 1 : 0, l.getAdapter().getItemViewType(p));
            if (!banner) s += shown(row(l, p), R.id.tv_title);
        }
        assertEquals("vavbvcvdvevfvgvhvivjvkvlvmvn", s);
        // Row 16 is vn; the bundle's index into video_list must point at vn, not count the three
        // banners.
        touch(l, row(l, 16), false);
        Bundle b = shadowOf(a).getNextStartedActivity().getBundleExtra("video_info");
        assertEquals("vn", ((List<SXX_Video_Player_Video>) b.getSerializable("video_list")).get(b.getInt("video_index")).getTitle());
    }
    @Test
    public void folderMultiSelect() throws Exception {
        // Sizes give A 3072 bytes over two videos, B 1024 and C 10; folder rows sort A, B, C.
        Uri a1 = add("Movies/A", "1.mp4", 1536), a2 = add("Movies/A", "2.mp4", 1536), b = add("Movies/B", "3.mp4", 1024), c = add("Movies/C", "4.mp4", 10);
        String p1 = path(a1), p2 = path(a2), pc = path(c);
        a = startTabs();
        RecyclerView l = list(R.id.rv_folders);
        touch(l, row(l, 0), true);
        assertEquals("1 selected", title());
        touch(l, row(l, 1), false);
        assertEquals("2 selected", title());
        click(R.id.menu_details);
        // A and B together are 3072 + 1024 = 4096 bytes, shown as 4.0 KiB.
        assertEquals("2|4.0 KiB", shown(dialog(), R.id.total_selected, R.id.video_size));
        // Tapping B again unselects it, leaving only A.
        touch(l, row(l, 1), false);
        assertEquals("1 selected", title());
        click(R.id.menu_details);
        // One selected folder shows its name, the directory holding its files, its count and 3072
        // bytes as 3.0 KiB.
        assertEquals("A|" + new File(p1).getParent() + "|2|3.0 KiB", shown(dialog(), R.id.folder_name, R.id.folder_path, R.id.total_videos, R.id.size));
        click(R.id.menu_delete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // After the negative button nothing is deleted and A stays selected.
        assertEquals(3, l.getAdapter().getItemCount());
        assertTrue(path(a1) != null && !gone(p1));
        assertEquals("1 selected", title());
        // Adds C to the selection; confirming deletes the files and rows of both A videos and of
        // C, keeps B, and closes selection mode.
        touch(l, row(l, 2), false);
        click(R.id.menu_delete);
        confirmDelete(a);
        assertEquals(1, l.getAdapter().getItemCount());
        assertNull(title());
        assertTrue(gone(p1, p2, pc) && path(a1) == null && path(a2) == null && path(c) == null && !gone(path(b)));
        l = list(R.id.rv_folders);
        assertEquals("B|1 Videos", shown(row(l, 0), R.id.tv_folder_name, R.id.tv_total_videos));
        assertEquals(1, l.getAdapter().getItemCount());
        // A long press selects the last folder and a tap on it again unselects it, which ends
        // selection mode.
        touch(l, row(l, 0), true);
        assertEquals("1 selected", title());
        touch(l, row(l, 0), false);
        assertNull(title());
    }
    // At 320dp Delete and Details sit in the action mode's overflow; 600dp shows all three as buttons.
    @Test
    @Config(qualifiers = "w600dp")
    public void videoMultiSelect() throws Exception {
        Uri[] u = new Uri[7];
        // Sizes run from 1 KiB for v0 to 7 KiB for v6.
        for (int i = 0; i < 7; i++) u[i] = add("Movies/V", "v" + i + ".mp4", 1024 * (i + 1));
        String p0 = path(u[0]), p5 = path(u[5]);
        a = startTabs();
        click(R.id.ll_video);
        RecyclerView l = list(R.id.rv_videos);
        // Position 6 follows the banner at 5, so it holds v5, 6 KiB.
        touch(l, row(l, 6), true);
        assertEquals("1 selected", title());
        click(R.id.menu_details);
        assertEquals("v5|v5.mp4|" + p5 + "|video/mp4|1280x720|00:02|6.0 KiB", shown(dialog(), R.id.video_title, R.id.video_name, R.id.video_path, R.id.video_mime, R.id.video_resolution, R.id.video_duration, R.id.video_size));
        // Date added is shown as two-digit day, three-letter month, year and time.
        assertTrue(shown(dialog(), R.id.video_date_added).matches("\\d\\d \\w{3} \\d{4}, \\d\\d:\\d\\d"));
        assertTrue(a.findViewById(R.id.menu_play).isShown());
        click(R.id.menu_play);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SXX_Video_Player_VideoPlayerActivity.class.getName(), i.getComponent().getClassName());
        Bundle b = i.getBundleExtra("video_info");
        assertEquals(p5, ((List<SXX_Video_Player_Video>) b.getSerializable("video_list")).get(b.getInt("video_index")).getData());
        touch(l, row(l, 0), false);
        assertEquals("2 selected", title());
        View play = a.findViewById(R.id.menu_play);
        // With two selected, Play is hidden or absent.
        assertTrue(play == null || !play.isShown());
        click(R.id.menu_details);
        // v5 and v0 are 6 KiB + 1 KiB, shown as 7.0 KiB.
        assertEquals("2|7.0 KiB", shown(dialog(), R.id.total_selected, R.id.video_size));
        click(R.id.menu_delete);
        confirmDelete(a);
        assertTrue(gone(p0, p5) && path(u[0]) == null && path(u[5]) == null && path(u[6]) != null);
        // Seven videos less the two deleted leave 5 in folder V.
        assertEquals("V|5 Videos", shown(row(list(R.id.rv_folders), 0), R.id.tv_folder_name, R.id.tv_total_videos));
    }
}
