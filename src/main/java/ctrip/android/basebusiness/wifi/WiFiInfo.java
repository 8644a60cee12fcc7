/*
 * Holds one scanned access point as plain strings that the constructor sets once and the getters
 * only read.
 */
package ctrip.android.basebusiness.wifi;

/**
 * One access point from a Wi-Fi scan, as it is handed to pages (as JSON through its getters) and
 * back to connectWifi. The encryption is the scan's capabilities string, such as "[WPA2-PSK-CCMP]".
 */
public class WiFiInfo {
    private final String ssid;
    private final String bssid;
    private final String level;
    private final String encryption;
    private final String frequency;
    /**
     * Always empty: no constructor or setter fills it, so getPassword returns an empty string for
     * every instance.
     */
    private final String password = "";

    public WiFiInfo(String ssid, String bssid, String level, String encryption, String frequency) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.level = level;
        this.encryption = encryption;
        this.frequency = frequency;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getLevel() {
        return level;
    }

    public String getEncryption() {
        return encryption;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getPassword() {
        return password;
    }
}
