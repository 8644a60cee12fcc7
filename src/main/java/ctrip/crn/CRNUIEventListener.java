/*
 * A one-method callback, called with no arguments after a view update.
 */
package ctrip.crn;

/**
 * Told when the views of a CRN page have been updated.
 */
public interface CRNUIEventListener {
    void onViewUpdated();
}
