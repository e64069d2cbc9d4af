package com.lorvadex.videoplayer.SXX_Video_Player_model;

/**
 * A directory that directly holds videos, with their count and summed size.
 */
public class SXX_Video_Player_Folder {

    private final String name;
    private final String path;
    private final int totalVideos;
    private final long totalSize;

    public SXX_Video_Player_Folder(String name, String path, int totalVideos, long totalSize) {
        this.name = name;
        this.path = path;
        this.totalVideos = totalVideos;
        this.totalSize = totalSize;
    }

    /** The folder's own name, e.g. "Movies". */
    public String getName() {
        return name;
    }

    /** The full path, e.g. "/storage/emulated/0/Movies". */
    public String getPath() {
        return path;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
