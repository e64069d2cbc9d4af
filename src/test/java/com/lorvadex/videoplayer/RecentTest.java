/*
 * Tests the History tab: it starts empty, lists played videos newest first with no repeats, and
 * keeps its order for a new tab activity. It also checks that a video deleted from History leaves
 * it, while deleting an unplayed video from its folder leaves History as it was. folder seeds
 * three videos in one folder and opens it; play taps a row and creates the player activity from
 * the intent that tap started.
 */
package com.lorvadex.videoplayer;

import static com.lorvadex.videoplayer.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvadex.videoplayer.SXX_Video_Player_ui.SXX_Video_Player_VideoPlayerActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// At 600dp the action mode shows Delete as a button rather than in its overflow.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp")
public class RecentTest {
    Activity a;

    RecyclerView folder() throws Exception {
        for (String n : new String[]{"a", "b", "c"}) addVideo("Movies/F", n + ".mp4", new byte[10], 5000);
        a = startTabs();
        RecyclerView l = a.findViewById(R.id.rv_folders);
        touch(l, row(l, 0), false);
        return a.findViewById(R.id.rv_videos);
    }

    Activity play(RecyclerView l, int pos) {
        touch(l, row(l, pos), false);
        // The player is only created, not resumed; the delete test expects History entries from
        // creation alone.
        return Robolectric.buildActivity(SXX_Video_Player_VideoPlayerActivity.class, shadowOf(a).getNextStartedActivity()).create().get();
    }

    /**
     * Switches to History and returns its titles top to bottom.
     */
    List<String> recent() {
        a.findViewById(R.id.ll_recent).performClick();
        idle();
        RecyclerView l = a.findViewById(R.id.rv_videos);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getItemCount(); i++) r.add(((TextView) row(l, i).findViewById(R.id.tv_title)).getText().toString());
        return r;
    }

    void delete(int pos) throws Exception {
        RecyclerView l = a.findViewById(R.id.rv_videos);
        touch(l, row(l, pos), true);
        a.findViewById(R.id.menu_delete).performClick();
        idle();
        confirmDelete(a);
    }

    @Test
    public void nothingPlayedShowsEmptyRecentList() throws Exception {
        a = startTabs();
        assertEquals(asList(), recent());
    }

    @Test
    public void playedAndNextPrevGoOnTopNewestFirstAndSurviveRecreate() throws Exception {
        Activity p = play(folder(), 2);
        SurfaceView s = p.findViewById(R.id.videoSurface);
        for (SurfaceHolder.Callback c : shadowOf(s).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(s.getHolder());
        idle();
        assertEquals(asList("c"), recent());
        // From c, previous goes to b and then a, and next back to b; b moves to the top again
        // instead of repeating, giving b, a, c.
        for (int id : new int[]{R.id.btn_prev, R.id.btn_prev, R.id.btn_next}) {
            p.findViewById(id).performClick();
            idle();
        }
        assertEquals(asList("b", "a", "c"), recent());
        // A fresh tab activity reads the same order, so History is kept outside the activity.
        a = startTabs();
        assertEquals(asList("b", "a", "c"), recent());
    }

    @Test
    public void deleteFromRecentRemovesItAndFromFolderKeepsOthers() throws Exception {
        RecyclerView l = folder();
        play(l, 1);
        play(l, 2);
        // Row 0 of the folder list is a, which was never played, so History still holds c and b.
        delete(0);
        assertEquals(asList("c", "b"), recent());
        // Now on History, row 0 is c, so only b remains.
        delete(0);
        assertEquals(asList("b"), recent());
        a = startTabs();
        assertEquals(asList("b"), recent());
    }
}
