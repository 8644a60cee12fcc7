/*
 * Creates outgoing heartbeats with rolling ids and recognises replies. It also reads the heartbeat
 * switch and interval from the SOTP switch provider in CommConfig. newHeatBeat is the only method
 * that uses state; the rest are static checks.
 */
package ctrip.business.heatbeat;

import ctrip.business.comm.CommConfig;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Makes and reads heartbeat frames. The 6 data bytes are the heartbeat id as 6 ASCII digits; the
 * server sends them back unchanged, and a reply is known by its 6-byte length.
 */
public class HeatBeatDataManager {
    private static final int MAX_ID = 1000000;
    /**
     * The next id to hand out, always between 0 and 999999.
     */
    private int nextId;

    public synchronized HeatBeatData newHeatBeat() {
        HeatBeatData data = new HeatBeatData();
        data.heatBeatId = nextId;
        // Wraps at MAX_ID so the id always fits in six digits: after 999999 comes 0.
        nextId = (nextId + 1) % MAX_ID;
        // Zero-padded with an English locale so the digits are ASCII: id 42 gives "000042".
        data.data = String.format(Locale.ENGLISH, "%06d", data.heatBeatId).getBytes(StandardCharsets.US_ASCII);
        return data;
    }

    /** The heartbeat these 6 bytes carry, or null when they are not a heartbeat. */
    public static HeatBeatData parseHeatBeatData(byte[] response) {
        if (response == null || response.length != 6) {
            return null;
        }
        for (byte b : response) {
            // Any six ASCII digits count as a heartbeat.
            if (b < '0' || b > '9') {
                return null;
            }
        }
        HeatBeatData data = new HeatBeatData();
        data.data = response;
        data.heatBeatId = Integer.parseInt(new String(response, StandardCharsets.US_ASCII));
        return data;
    }

    public static boolean heatBeatEnable() {
        CommConfig.SOTPSwitchProvider provider = CommConfig.getInstance().getSOTPSwitchProvider();
        // Needs a provider, the switch turned on and an interval above 0.
        return provider != null && provider.isHeatBeatOpen() && provider.heatBeatInteval() > 0;
    }

    /** Milliseconds of idle time between heartbeats; -1 when none is set. */
    public static long heatBeatInteval() {
        CommConfig.SOTPSwitchProvider provider = CommConfig.getInstance().getSOTPSwitchProvider();
        return provider == null ? -1 : provider.heatBeatInteval();
    }
}
