/*
 * Stores one named value as a pair of Strings plus a Long id, and does no parsing or validation of
 * either String.
 */
package ctrip.android.imlib.nodb.sdk.db.entity;

public class SyncFlag {

    private Long id;
    private String syncFlagName;
    private String syncFlagValue;

    /**
     * The arguments are the id, then the name, then the value, in that order.
     */
    public SyncFlag(Long id,String syncFlagName,String syncFlagValue) {
        this.id = id;
        this.syncFlagName = syncFlagName;
        this.syncFlagValue = syncFlagValue;
    }

    /**
     * Leaves all three fields null until the setters run.
     */
    public SyncFlag() {
    }

    public Long getId() {
        return id;
    }

    public String getSyncFlagName() {
        return syncFlagName;
    }

    public String getSyncFlagValue() {
        return syncFlagValue;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSyncFlagName(String syncFlagName) {
        this.syncFlagName = syncFlagName;
    }

    public void setSyncFlagValue(String syncFlagValue) {
        this.syncFlagValue = syncFlagValue;
    }
}
