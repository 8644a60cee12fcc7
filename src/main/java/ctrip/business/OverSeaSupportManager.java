/*
 * Holds one process-wide flag for whether the overseas URL is in use, reached through a single
 * lazily created instance.
 */
package ctrip.business;

public class OverSeaSupportManager {
    private static final String tag = "OverSeaSupportManager";
    private boolean usingOverSeaUrl = false;

    /**
     * The holder class loads only on the first getInstance call, so INSTANCE is built then and
     * only once.
     */
    private static class OverSeaSupportManagerHolder {
        private static OverSeaSupportManager INSTANCE = new OverSeaSupportManager();
    }

    public static OverSeaSupportManager getInstance() {
        return OverSeaSupportManagerHolder.INSTANCE;
    }

    public boolean isUsingOverSeaUrl() {
        return this.usingOverSeaUrl;
    }

    public void setUsingOverSeaUrl(boolean usingOverSeaUrl) {
        this.usingOverSeaUrl = usingOverSeaUrl;
    }
}
