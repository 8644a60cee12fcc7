/*
 * Value object of a product name and an access time, whose natural order runs by descending time.
 */
package ctrip.android.pkg;

/**
 * A work folder that may be cleaned. Sorted by last access, the most recent first, so the cache
 * cleaner keeps the first ones and removes the oldest.
 */
public class DeleteShareWorkFileInfo implements Comparable<DeleteShareWorkFileInfo> {
    private final String productName;
    private final long lastAccessTime;

    public DeleteShareWorkFileInfo(String productName, long lastAccessTime) {
        this.productName = productName;
        this.lastAccessTime = lastAccessTime;
    }

    public String getProductName() {
        return productName;
    }

    @Override
    public int compareTo(DeleteShareWorkFileInfo other) {
        // The arguments are swapped to get descending order: with times 200 and 100, compare(100,
        // 200) is negative, so the 200 entry sorts first. Long.compare avoids the overflow a
        // subtraction could hit.
        return Long.compare(other.lastAccessTime, lastAccessTime);
    }
}
