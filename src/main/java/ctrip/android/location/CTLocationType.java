/*
 * A plain enum without fields; code compares the constants directly.
 */
package ctrip.android.location;

/**
 * How a location request may ask for the permission: Default, Force (ask again), Manual (only when
 * the user starts it), or Unsetted.
 */
public enum CTLocationType {
    Unsetted,
    Default,
    Force,
    Manual
}
