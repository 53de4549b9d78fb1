/* Small stand-in for ExoPlayer r2.1, written for this project because that release is not served
 * from any registry; only the members the app calls. */
package com.google.android.exoplayer2.metadata;

public abstract class MetadataRenderer {
    /**
     * Receives metadata. The stand-in has no renderers of its own, so it reports none.
     */
    public interface Output {
    }
}
