/*
 * One query match: a start index and an exclusive end index in the display text.
 */
package ctrip.android.imlib.nodb.sdk.search;

public class IMRecordHitInfo {
    public int start;
    public int end;

    public IMRecordHitInfo(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
