package com.lorvadex.videoplayer.SXX_Video_Player_util;

import android.content.Context;

import com.lorvadex.videoplayer.SXX_Video_Player_model.SXX_Video_Player_Video;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Recently played videos, newest first, kept as a serialized ArrayList in the app's files dir.
 */
public class SXX_Video_Player_RecentUtil {

    private static final String FILE_NAME = "recent_history.ser";

    /** Puts the video at the top; an earlier entry for the same video is removed. */
    public static synchronized void addItem(Context context, SXX_Video_Player_Video video) {
        ArrayList<SXX_Video_Player_Video> history = getHistory(context);
        if (history == null) {
            history = new ArrayList<>();
        }
        Iterator<SXX_Video_Player_Video> it = history.iterator();
        while (it.hasNext()) {
            if (isSameVideo(it.next(), video)) {
                it.remove();
            }
        }
        history.add(0, video);
        save(context, history);
    }

    /** The played videos, newest first, or null when nothing was ever played. */
    @SuppressWarnings("unchecked")
    public static synchronized ArrayList<SXX_Video_Player_Video> getHistory(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (ArrayList<SXX_Video_Player_Video>) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Removes the entry at position; an out-of-range position does nothing. */
    public static synchronized void removeItemAt(Context context, int position) {
        ArrayList<SXX_Video_Player_Video> history = getHistory(context);
        if (history == null || position < 0 || position >= history.size()) {
            return;
        }
        history.remove(position);
        save(context, history);
    }

    // MediaStore ids identify a video across lists; the path covers a re-indexed file.
    private static boolean isSameVideo(SXX_Video_Player_Video a, SXX_Video_Player_Video b) {
        return a.get_ID() == b.get_ID() || (a.getData() != null && a.getData().equals(b.getData()));
    }

    private static void save(Context context, ArrayList<SXX_Video_Player_Video> history) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(history);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
