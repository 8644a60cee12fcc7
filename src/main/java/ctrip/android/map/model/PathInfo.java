/*
 * Public float fields, so the values can be read or overwritten directly after construction.
 */
package ctrip.android.map.model;

/** Length (metres) and travel time (seconds) of a searched route. */
public class PathInfo {
    public float distance;
    public float duration;

    public PathInfo(float distance, float duration) {
        this.distance = distance;
        this.duration = duration;
    }
}
