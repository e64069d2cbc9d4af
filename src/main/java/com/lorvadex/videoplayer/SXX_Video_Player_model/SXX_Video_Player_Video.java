package com.lorvadex.videoplayer.SXX_Video_Player_model;

import com.lorvadex.videoplayer.SXX_Video_Player_util.SXX_Video_Player_TheUtility;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One MediaStore video row. Serializable because lists of videos travel in Intents and are
 * stored as recent history. Date and duration are formatted once, at construction.
 */
public class SXX_Video_Player_Video implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final String title;
    private final String name;
    private final String data;
    private final String dateAdded;
    private final String mime;
    private final String resolution;
    private final String duration;
    private final long size;

    /**
     * @param dateAddedSeconds MediaStore date_added, seconds since the epoch
     * @param durationMs       MediaStore duration, milliseconds
     */
    public SXX_Video_Player_Video(long id, String title, String name, String data, long dateAddedSeconds,
                                  String mime, String resolution, long durationMs, long size) {
        this.id = id;
        // A missing title falls back to the display name.
        this.title = title != null ? title : name;
        this.name = name;
        this.data = data;
        this.dateAdded = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.US).format(new Date(dateAddedSeconds * 1000L));
        this.mime = mime;
        this.resolution = resolution;
        this.duration = formatDuration(durationMs);
        this.size = size;
    }

    /** "01:23" under an hour, "1:02:03" from an hour on. */
    private static String formatDuration(long ms) {
        long totalSeconds = Math.max(ms, 0) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public long get_ID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getMime() {
        return mime;
    }

    public String getResolution() {
        return resolution;
    }

    public String getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public String getSizeReadable() {
        return SXX_Video_Player_TheUtility.humanReadableByteCount(size, false);
    }
}
