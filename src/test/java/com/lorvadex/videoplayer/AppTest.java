/*
 * Exercises the tab activity under Robolectric: tests seed videos with addVideo, start the tabs
 * and read rows through texts, which joins one view's text across a list. One test holds loading
 * on a paused executor to watch the loading bar across a stop and restart. Another switches tabs
 * with tab, which also checks the label colours, and expects a dialog on each switch to Videos or
 * History. The rest read the folders screen's native ad and StartApp's printed output.
 */
package com.lorvadex.videoplayer;

import static com.lorvadex.videoplayer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvadex.videoplayer.SXX_Video_Player_ui.SXX_Video_Player_TabActivity;
import com.lorvadex.videoplayer.SXX_Video_Player_util.SXX_Video_Player_RecentUtil;
import java.io.*;
import java.nio.file.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    SXX_Video_Player_TabActivity a;

    /**
     * Rows are read in adapter order and joined by single spaces, so rows A and B give "A B"; an
     * empty list gives an empty string.
     */
    String texts(int list, int id) {
        RecyclerView l = a.findViewById(list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getItemCount(); i++) s.append(shown(row(l, i), id)).append(' ');
        return s.toString().trim();
    }

    void tab(int id) {
        a.findViewById(id).performClick();
        idle();
        for (int l : new int[]{R.id.ll_folder, R.id.ll_video, R.id.ll_recent})
            assertEquals(l == id ? Color.BLACK : Color.WHITE, ((TextView) a.findViewById(l)).getCurrentTextColor());
    }

    @Test
    public void startsOnFoldersWithLoadingBarUntilListsLoad() throws Exception {
        addVideo("Movies/Start", "a.mp4", new byte[10], 1000);
        // Tasks handed to AsyncTask wait on this executor until runAll, so the loading bar can be
        // seen while the lists are still unloaded.
        PausedExecutorService ex = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(ex);
        // Only created and started, not resumed, so the Videos tap below lands before the screen
        // is resumed.
        ActivityController<SXX_Video_Player_TabActivity> c = Robolectric.buildActivity(SXX_Video_Player_TabActivity.class).create().start();
        a = c.get();
        assertEquals(Color.BLACK, ((TextView) a.findViewById(R.id.ll_folder)).getCurrentTextColor());
        // Videos is tapped before the folder list's ad has come, and the screen is left before the load ends.
        a.findViewById(R.id.ll_video).performClick();
        a.getFragmentManager().executePendingTransactions();
        c.resume().visible();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.loading).getVisibility());
        // The screen is stopped and its state saved before the held loading runs, so the load
        // finishes while the activity is stopped.
        c.pause().stop().saveInstanceState(new Bundle());
        ex.runAll();
        waitFor(() -> a.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        c.restart().resume();
        idle();
        // After the restart the folder list is expected to show the single folder and its count.
        assertEquals("Start", texts(R.id.rv_folders, R.id.tv_folder_name));
        assertEquals("1 Videos", texts(R.id.rv_folders, R.id.tv_total_videos));
    }

    @Test
    public void tabsSwitchListsLabelsAndShowInterstitials() throws Exception {
        addVideo("Movies/A", "a.mp4", new byte[10], 1000);
        addVideo("Movies/B", "b.mp4", new byte[10], 1000);
        addVideo("Movies/B", "c.mp4", new byte[10], 1000);
        a = startTabs();
        // Index 2 is c, the third video added, so History later lists only c.
        SXX_Video_Player_RecentUtil.addItem(a, SXX_Video_Player_TabActivity.videos.get(2));
        tab(R.id.ll_video);
        assertEquals("a b c", texts(R.id.rv_videos, R.id.tv_title));
        // Switching to Videos is expected to show a dialog; it is dismissed so the next switch's
        // dialog can be told apart by instance.
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        assertEquals("Stand-in interstitial ad", shadowOf(ad).getMessage());
        ad.dismiss();
        tab(R.id.ll_recent);
        assertEquals("c", texts(R.id.rv_videos, R.id.tv_title));
        AlertDialog ad2 = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad2 != ad && ad2.isShowing());
        assertEquals("Stand-in interstitial ad", shadowOf(ad2).getMessage());
        ad2.dismiss();
        tab(R.id.ll_folder);
        assertEquals("A B", texts(R.id.rv_folders, R.id.tv_folder_name));
        assertNull(a.findViewById(R.id.rv_videos));
    }

    @Test
    public void foldersScreenShowsNativeAd() throws Exception {
        a = startTabs();
        View c = a.findViewById(R.id.native_ad_container);
        assertEquals("Stand-in ad", shown(c, R.id.native_ad_title));
        assertEquals("A stand-in native ad: no ad network is called.", shown(c, R.id.native_ad_body));
        assertTrue(c.findViewById(R.id.native_ad_call_to_action).isShown());
    }

    @Test
    public void startCommandPrintsFoldersWithCounts() throws Exception {
        Path root = Files.createTempDirectory("videos");
        for (String f : new String[]{"Trips/a.mp4", "Trips/b.mp4", "Pets/c.mp4"}) {
            Path p = root.resolve(f);
            Files.createDirectories(p.getParent());
            Files.write(p, new byte[10]);
        }
        System.setProperty("videos", root.toString());
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Output is captured with autoflush, and System.out is restored in finally so a failing
        // run still puts it back.
        System.setOut(new PrintStream(buf, true));
        try {
            new StartApp().start();
        } finally {
            System.setOut(out);
        }
        String s = buf.toString();
        // Pets comes before Trips, so folders print in name order, each with its file count; the
        // whole output is the failure message.
        assertTrue(s, s.contains("Pets - 1 Videos\nTrips - 2 Videos\n"));
    }
}
