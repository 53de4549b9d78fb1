/* Small stand-in for ExoPlayer r2.1, written for this project because that release is not served
 * from any registry; only the members the app calls. */
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {
}
