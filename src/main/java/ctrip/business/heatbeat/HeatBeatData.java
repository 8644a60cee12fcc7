/*
 * Holds one heartbeat: its id number and the raw data bytes that carry it.
 */
package ctrip.business.heatbeat;

/** One heartbeat: its id and the 6 bytes sent after the 8-digit length "00000006". */
public class HeatBeatData {
    public int heatBeatId;
    public byte[] data;
}
