/*
 * Receives each connection status code, 0 to 3, that IMConnectManager forwards.
 */
package ctrip.android.imlib.nodb.sdk.listener;

public interface IMConnectionStatusListener {
    public void onChanged(int status);
}
