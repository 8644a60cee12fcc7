/*
 * Every method is empty, so a callback that isn't overridden does nothing. Failures come in two
 * forms, one without and one with a DiagnosticMessageModel, and a subclass gets only the form its
 * caller invokes.
 */
package ctrip.android.location;

/**
 * Callbacks of a location request; a caller overrides the steps it needs.
 */
public class CTLocationListener {

    public void onCoordinateSuccess(CTCoordinate2D coordinate) {
    }

    public void onGeoAddressSuccess(CTGeoAddress geoAddress) {
    }

    public void onLocationCtripCity(CTCtripCity ctripCity) {
    }

    public void onLocationGeoAddressAndCtripCity(CTGeoAddress geoAddress, CTCtripCity ctripCity) {
    }

    public void onLocationFail(CTLocation.CTLocationFailType failType) {
    }

    public void onLocationFail(CTLocation.CTLocationFailType failType, DiagnosticMessageModel diagnosticMessageModel) {
    }
}
