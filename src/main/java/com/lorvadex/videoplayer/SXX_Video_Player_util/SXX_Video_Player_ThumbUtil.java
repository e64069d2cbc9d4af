package com.lorvadex.videoplayer.SXX_Video_Player_util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Looks up video content Uris and makes cached thumbnail images.
 */
public class SXX_Video_Player_ThumbUtil {

    /**
     * The video's MediaStore content Uri found by its path, else a file Uri so the player can
     * still try it.
     */
    public static Uri getVideoContentUri(Context context, File file) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = context.getContentResolver().query(uri, new String[]{"_id"}, "_data = ?",
                new String[]{file.getAbsolutePath()}, null)) {
            if (c != null && c.moveToFirst()) {
                return ContentUris.withAppendedId(uri, c.getLong(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Uri.fromFile(file);
    }

    /**
     * Path of a thumbnail for the video at uri: its first frame saved once as a JPEG in the
     * cache dir and reused afterwards. Null when no frame can be had.
     */
    public static String getThumbnailPathForLocalFile(Context context, Uri uri) {
        File thumb = new File(context.getCacheDir(),
                "thumb_" + Integer.toHexString(uri.toString().hashCode()) + ".jpg");
        if (thumb.exists()) {
            return thumb.getAbsolutePath();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            // Time 0 with the (long, int) form: the first frame on a device, and the exact key
            // Robolectric's shadow looks up.
            Bitmap frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return null;
            }
            try (FileOutputStream out = new FileOutputStream(thumb)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return thumb.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
