/* Small stand-in for ExoPlayer r2.1, written for this project because that release is not served
 * from any registry; only the members the app calls. */
package com.google.android.exoplayer2.trackselection;

/**
 * A track selector that maps tracks to renderers.
 */
public abstract class MappingTrackSelector extends TrackSelector {

    /**
     * Always null here: the stand-in's MediaPlayer maps tracks by itself, so no mapping is ever
     * made.
     */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return null;
    }

    /**
     * How the tracks of a source map to renderers.
     */
    public abstract static class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;

        /** How well the renderers of a track type (C.TRACK_TYPE_*) support their tracks. */
        public abstract int getTrackTypeRendererSupport(int trackType);
    }
}
