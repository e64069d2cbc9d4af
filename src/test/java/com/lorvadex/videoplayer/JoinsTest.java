/*
 * Checks how the lists join with the action bar and the ad rows: the action bar title for each
 * list, selection mode on the Videos tab where a banner row shifts adapter positions, and the
 * banner row's own content and tap. videosTab seeds one folder with v0, v1 and onward and opens
 * the Videos tab.
 */
package com.lorvadex.videoplayer;

import static com.lorvadex.videoplayer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvadex.videoplayer.SXX_Video_Player_ui.SXX_Video_Player_TabActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoinsTest {
    SXX_Video_Player_TabActivity a;

    String title() {
        return a.getSupportActionBar().getTitle().toString();
    }

    void tab(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    RecyclerView videosTab(int n) throws Exception {
        for (int i = 0; i < n; i++) addVideo("Movies/A", "v" + i + ".mp4", new byte[10], 1000);
        a = startTabs();
        tab(R.id.ll_video);
        return a.findViewById(R.id.rv_videos);
    }

    /**
     * True when the row's background was inflated from the selected_item drawable, which marks a
     * selected row.
     */
    static boolean lit(View row) {
        return shadowOf(row.findViewById(R.id.video_item_layout).getBackground()).getCreatedFromResId() == R.drawable.selected_item;
    }

    @Test
    public void actionBarTitleNamesTheListShown() throws Exception {
        addVideo("Movies/Trip", "a.mp4", new byte[10], 1000);
        a = startTabs();
        assertEquals("Folders", title());
        RecyclerView l = a.findViewById(R.id.rv_folders);
        touch(l, row(l, 0), false);
        assertEquals("Trip", title());
        tab(R.id.ll_video);
        assertEquals("All Videos", title());
        tab(R.id.ll_recent);
        assertEquals("History", title());
        tab(R.id.ll_folder);
        assertEquals("Folders", title());
    }

    @Test
    public void selectionPastBannerHighlightsAndDeletesTappedVideos() throws Exception {
        RecyclerView l = videosTab(8);
        touch(l, row(l, 1), true);
        assertTrue(lit(row(l, 1)));
        // With a banner at position 5, position 7 holds v6, not v7; the delete below leaves v1 and
        // v6 gone.
        touch(l, row(l, 7), false);
        assertTrue(lit(l.findViewHolderForAdapterPosition(7).itemView));
        // Position 6 holds v5, which was not tapped and must stay unlit.
        assertFalse(lit(l.findViewHolderForAdapterPosition(6).itemView));
        assertEquals("2 selected", shown(a.getWindow().getDecorView(), androidx.appcompat.R.id.action_bar_title));
        a.findViewById(R.id.menu_delete).performClick();
        idle();
        confirmDelete(a);
        StringBuilder s = new StringBuilder();
        // Reads every remaining video title from the media store in title order.
        try (Cursor c = a.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"title"}, null, null, "title")) {
            while (c.moveToNext()) s.append(c.getString(0)).append(' ');
        }
        assertEquals("v0 v2 v3 v4 v5 v7 ", s.toString());
    }

    @Test
    public void bannerRowShowsNativeAdAndTapOpensNothing() throws Exception {
        RecyclerView l = videosTab(6);
        // With six videos, position 5 is the banner row rather than a video.
        View b = row(l, 5);
        assertEquals("Stand-in ad", shown(b, R.id.native_ad_title));
        assertEquals("A stand-in native ad: no ad network is called.", shown(b, R.id.native_ad_body));
        touch(l, b, false);
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
