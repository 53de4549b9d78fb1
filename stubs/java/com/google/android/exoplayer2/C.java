/* Small stand-in for ExoPlayer r2.1, written for this project because that release is not served
 * from any registry; only the members the app calls. */
package com.google.android.exoplayer2;

public final class C {
    /** An unknown or unset time. */
    public static final long TIME_UNSET = Long.MIN_VALUE;
    /** An unset index. */
    public static final int INDEX_UNSET = -1;

    private C() {
    }
}
