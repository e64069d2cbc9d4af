package com.lorvadex.videoplayer.SXX_Video_Player_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * A SurfaceView that sizes itself for a video. Modes: "Fit Screen" (whole video visible, aspect
 * kept), "Crop" (surface covered, aspect kept) and "Stretch" (surface filled). A zoom percentage,
 * 100 at the mode's own size, scales that size between 50% and 300%.
 */
public class ResizeSurfaceView extends SurfaceView {

    public static final String ZOOM_IN = "in";
    public static final String ZOOM_OUT = "out";
    private static final int MIN_ZOOM = 50;
    private static final int MAX_ZOOM = 300;
    private static final int ZOOM_STEP = 10;

    private int mZoom = 100;

    public ResizeSurfaceView(Context context) {
        super(context);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sizes the view for the mode at 100% zoom. A zero video size changes nothing. */
    public void adjustSize(int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight, String screenSize) {
        applySize(surfaceWidth, surfaceHeight, videoWidth, videoHeight, screenSize, 100);
    }

    /** Zooms one step in ("in") or out ("out") from the current zoom, within 50..300%. */
    public void zoomVideo(int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight, String screenSize, String zoomType) {
        int zoom = mZoom;
        if (ZOOM_IN.equals(zoomType)) {
            zoom = Math.min(MAX_ZOOM, zoom + ZOOM_STEP);
        } else if (ZOOM_OUT.equals(zoomType)) {
            zoom = Math.max(MIN_ZOOM, zoom - ZOOM_STEP);
        }
        applySize(surfaceWidth, surfaceHeight, videoWidth, videoHeight, screenSize, zoom);
    }

    public int getZoomPercentage() {
        return mZoom;
    }

    private void applySize(int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight, String screenSize, int zoom) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int width = surfaceWidth;
        int height = surfaceHeight;
        if (!"Stretch".equals(screenSize)) {
            float scaleX = (float) surfaceWidth / videoWidth;
            float scaleY = (float) surfaceHeight / videoHeight;
            // Crop covers the surface; anything else fits inside it.
            float scale = "Crop".equals(screenSize) ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            width = Math.round(videoWidth * scale);
            height = Math.round(videoHeight * scale);
        }
        mZoom = zoom;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, 0);
        }
        params.width = width * zoom / 100;
        params.height = height * zoom / 100;
        setLayoutParams(params);
    }
}
