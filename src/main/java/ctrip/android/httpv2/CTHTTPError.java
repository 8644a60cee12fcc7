package ctrip.android.httpv2;

public class CTHTTPError<M> {
    /** -1 while no HTTP status is known. */
    public int statusCode = -1;
    public CTHTTPException exception;
    public boolean fromOnRoad;

    @Override
    public String toString() {
        return "CTHTTPError{statusCode=" + statusCode + ", exception=" + exception + "}";
    }
}
