/* Small stand-in for ExoPlayer r2.1, written for this project because that release is not served
 * from any registry; only the members the app calls. */
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {
    private MediaCodecUtil() {
    }

    /**
     * The device's decoders could not be queried.
     */
    public static class DecoderQueryException extends Exception {
    }
}
