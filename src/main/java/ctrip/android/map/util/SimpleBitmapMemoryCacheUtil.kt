/*
 * Holds bitmaps in one shared LRU cache keyed by string, weighing each entry in kilobytes against
 * a budget of an eighth of the heap.
 */
package ctrip.android.map.util

import android.graphics.Bitmap
import android.util.LruCache

object SimpleBitmapMemoryCacheUtil {
    private val cacheSize = (Runtime.getRuntime().maxMemory() / 1024/8).toInt()

    private var mMemoryCache: LruCache<String, Bitmap> = object :LruCache<String, Bitmap>(cacheSize) {
        override fun sizeOf(key: String?, bitmap: Bitmap?): Int {
            if (bitmap == null) {
                return 0
            }
            return bitmap.byteCount / 1024
        }
    }

    fun addBitmapToCache(key:String, bitmap: Bitmap) {
        // A key that is already cached keeps its first bitmap, so the new bitmap is dropped rather
        // than swapped in.
        if (getBitmapFromCache(key) == null) {
            mMemoryCache.put(key, bitmap)
        }
    }

    fun getBitmapFromCache(key:String): Bitmap? {
        return mMemoryCache.get(key)
    }
}
