/*
 * Generic over the router type, so each engine's router arrives with its own type.
 */
package ctrip.android.map;

/** Result of a route search (success and the router) and taps on the drawn route. */
public interface CMapRouterCallback<T> {
    void onMapRouterCallback(boolean success, T router);

    void onMapRouterClickCallback(T router);
}
