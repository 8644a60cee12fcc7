/*
 * CTSystemLocationClient calls exactly one of these per startLocating call.
 */
package ctrip.android.location;

/**
 * Result of a single fix from the system location client.
 */
public interface SimpleLocationListener {
    void onLocationSuccess(CTCoordinate2D coordinate);

    void onLocationFailed();
}
