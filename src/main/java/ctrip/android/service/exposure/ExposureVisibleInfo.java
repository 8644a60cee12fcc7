/*
 * Pairs a view's exposure info, fixed at construction, with a mutable visibility flag that callers
 * overwrite after each check.
 */
package ctrip.android.service.exposure;

/** A watched view's exposure info and whether the view was visible at the last check. */
public class ExposureVisibleInfo {
    public boolean oldVisible;
    public final ExposureViewInfo exposureViewInfo;

    public ExposureVisibleInfo(boolean oldVisible, ExposureViewInfo exposureViewInfo) {
        this.oldVisible = oldVisible;
        this.exposureViewInfo = exposureViewInfo;
    }
}
