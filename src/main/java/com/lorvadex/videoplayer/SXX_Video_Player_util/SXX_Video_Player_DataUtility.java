package com.lorvadex.videoplayer.SXX_Video_Player_util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorvadex.videoplayer.SXX_Video_Player_model.SXX_Video_Player_Folder;
import com.lorvadex.videoplayer.SXX_Video_Player_model.SXX_Video_Player_Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads and deletes videos through MediaStore. Values always go in as selection arguments.
 * Videos are ordered by display name, then id, so lists are stable.
 */
public class SXX_Video_Player_DataUtility {

    private static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final String[] PROJECTION = {
            "_id", "title", "_display_name", "_data", "date_added",
            "mime_type", "resolution", "duration", "_size"
    };
    private static final String SORT_ORDER = "_display_name ASC, _id ASC";

    private final ContentResolver resolver;

    public SXX_Video_Player_DataUtility(Context context) {
        this.resolver = context.getContentResolver();
    }

    public ArrayList<SXX_Video_Player_Video> fetchAllVideos() {
        return query(null, null);
    }

    /**
     * One folder per directory that directly holds videos, ordered by path.
     */
    public ArrayList<SXX_Video_Player_Folder> fetchAllFolders() {
        // path -> {count, size}
        Map<String, long[]> stats = new TreeMap<>();
        for (SXX_Video_Player_Video video : fetchAllVideos()) {
            String parent = new File(video.getData()).getParent();
            long[] s = stats.get(parent);
            if (s == null) {
                s = new long[2];
                stats.put(parent, s);
            }
            s[0]++;
            s[1] += video.getSize();
        }
        ArrayList<SXX_Video_Player_Folder> folders = new ArrayList<>();
        for (Map.Entry<String, long[]> e : stats.entrySet()) {
            folders.add(new SXX_Video_Player_Folder(new File(e.getKey()).getName(), e.getKey(),
                    (int) e.getValue()[0], e.getValue()[1]));
        }
        return folders;
    }

    /**
     * Videos directly in folderPath; videos in its subfolders are left out.
     */
    public ArrayList<SXX_Video_Player_Video> fetchVideosByFolder(String folderPath) {
        ArrayList<SXX_Video_Player_Video> result = new ArrayList<>();
        String folder = new File(folderPath).getPath();
        // LIKE narrows the query; the exact parent check below drops subfolders and wildcard hits.
        for (SXX_Video_Player_Video video : query("_data LIKE ?", new String[]{folder + "/%"})) {
            if (folder.equals(new File(video.getData()).getParent())) {
                result.add(video);
            }
        }
        return result;
    }

    /**
     * Deletes each video's file and its MediaStore row.
     */
    public void deleteVideos(List<Long> ids) {
        for (Long id : ids) {
            String[] args = {String.valueOf(id)};
            String path = null;
            try (Cursor c = resolver.query(VIDEO_URI, new String[]{"_data"}, "_id = ?", args, null)) {
                if (c != null && c.moveToFirst()) {
                    path = c.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The row is named by its item Uri; MediaStore refuses some bulk deletes.
                resolver.delete(ContentUris.withAppendedId(VIDEO_URI, id), null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (path != null) {
                // The provider may keep the file, so it is removed here too.
                new File(path).delete();
            }
        }
    }

    /**
     * Deletes the videos directly in each folder (files and rows).
     */
    public void deleteFolders(List<String> folderPaths) {
        List<Long> ids = new ArrayList<>();
        for (String folderPath : folderPaths) {
            for (SXX_Video_Player_Video video : fetchVideosByFolder(folderPath)) {
                ids.add(video.get_ID());
            }
        }
        deleteVideos(ids);
    }

    private ArrayList<SXX_Video_Player_Video> query(String selection, String[] args) {
        ArrayList<SXX_Video_Player_Video> videos = new ArrayList<>();
        try (Cursor c = resolver.query(VIDEO_URI, PROJECTION, selection, args, SORT_ORDER)) {
            if (c == null) {
                return videos;
            }
            while (c.moveToNext()) {
                videos.add(new SXX_Video_Player_Video(
                        getLong(c, "_id"),
                        getString(c, "title"),
                        getString(c, "_display_name"),
                        getString(c, "_data"),
                        getLong(c, "date_added"),
                        getString(c, "mime_type"),
                        getString(c, "resolution"),
                        getLong(c, "duration"),
                        getLong(c, "_size")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }

    private static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    private static long getLong(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getLong(i);
    }
}
