/*
 * A plain holder for the parts of a request frame.
 */
package ctrip.business.comm;

/** One SOTP request frame as ProcoltolHandle builds it. */
public class RequestDataBean {
    public byte[] head;
    public byte[] body;
    /**
     * Chooses how the head and body are processed before headAndBody is made.
     */
    public int dataHandleType;
    public byte[] headPrefix;
    /** The head and body after compression (and encoding). */
    public byte[] headAndBody;
    /** The whole frame: prefix, then headAndBody. */
    public byte[] totelData;
    /**
     * The charset used to encode the frame's strings.
     */
    public String charsetName;
}
