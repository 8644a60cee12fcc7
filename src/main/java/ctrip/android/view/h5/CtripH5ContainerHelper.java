/*
 * A process-wide singleton that maps container hash codes to H5 fragments. Add and remove are
 * synchronized on the instance, so calls from different threads do not interleave on the map.
 */
package ctrip.android.view.h5;

import android.util.SparseArray;

import ctrip.android.view.h5.view.H5Fragment;

/**
 * Keeps the H5 fragment of each open H5 container, by the container's hash code.
 */
public class CtripH5ContainerHelper {

    private static final CtripH5ContainerHelper INSTANCE = new CtripH5ContainerHelper();

    private final SparseArray<H5Fragment> cache = new SparseArray<>();

    public static CtripH5ContainerHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A second add with the same hash replaces the earlier fragment.
     */
    public synchronized void addToCache(int containerHash, H5Fragment fragment) {
        cache.put(containerHash, fragment);
    }

    /**
     * Removing a hash that is not present does nothing.
     */
    public synchronized void removeFromCache(int containerHash) {
        cache.remove(containerHash);
    }
}
