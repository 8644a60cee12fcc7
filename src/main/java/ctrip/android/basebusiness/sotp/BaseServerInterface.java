package ctrip.android.basebusiness.sotp;

/**
 * A screen's handler for the answer of one service request; screens hand these to the exchange
 * model by request token.
 */
public interface BaseServerInterface {
}
