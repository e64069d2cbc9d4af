package com.lorvadex.videoplayer.SXX_Video_Player_util;

import java.util.Locale;

/**
 * Small shared helpers.
 */
public class SXX_Video_Player_TheUtility {

    /**
     * Formats a byte count with one decimal, e.g. "999 B", "1.5 KiB" (si=false, steps of 1024)
     * or "1.5 kB" (si=true, steps of 1000).
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        String prefixes = si ? "kMGTPE" : "KMGTPE";
        double value = bytes;
        int exp = 0;
        while (value >= unit && exp < prefixes.length()) {
            value /= unit;
            exp++;
        }
        String prefix = prefixes.charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", value, prefix);
    }
}
