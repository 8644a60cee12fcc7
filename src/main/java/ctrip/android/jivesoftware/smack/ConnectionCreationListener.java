/*
 * Callback that receives an XMPPConnection when one is created.
 */
package ctrip.android.jivesoftware.smack;

public interface ConnectionCreationListener {
    void connectionCreated(XMPPConnection connection);
}
