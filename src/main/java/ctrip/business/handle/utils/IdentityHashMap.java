package ctrip.business.handle.utils;

/**
 * Lookups use reference identity (==) and System.identityHashCode, never equals(); two equal but
 * distinct keys are separate entries. The table never grows, so chains only lengthen as entries
 * are added.
 */
public class IdentityHashMap<K, V>
{
  public static final int DEFAULT_TABLE_SIZE = 1024;
  private final int indexMask;
  private final Entry<K, V>[] buckets;

  /**
   *
   * Return value associated with specific key. Note that this works
   * only if input key has same identity as the one used with put().
   */
  @SuppressWarnings("unchecked")
  public final V get(K key)
  {
    // The mask keeps the low bits as the bucket index; with 1024 buckets, a hash of 5000 gives
    // index 5000 & 1023 = 904.
    int index = System.identityHashCode(key) & indexMask;
    Entry<K,V> curr = buckets[index];
    while (curr != null) {
      if (key == curr.key) {
        return curr.value;
      }
      curr = curr.next;
    }
    return null;
  }

  /**
   * Returns true if an existing entry for the key was replaced.
   */
  @SuppressWarnings("unchecked")
  public boolean put(K key, V val)
  {
    int hash = System.identityHashCode(key);
    int index = hash & indexMask;
    // First, see if we have a match...
    Entry<K,V> curr = buckets[index];
    while (curr != null) {
      if (key == curr.key) { // match!
        curr.value = val; // replace it
        return true;
      }
      curr = curr.next; // nope, let's just keep looking
    }
    // The new entry is pushed onto the head of the chain, since next is final and entries cannot
    // be appended in place.
    Entry<K,V> newEntry = new Entry<K,V>(key, val, hash, buckets[index]);
    buckets[index] = newEntry;
    return false;
  }

  public int size() {
    int count = 0;
    // No count is stored, so size walks every bucket and chain and costs O(buckets + entries).
    for (int k = 0, m = buckets.length; k < m; ++k) {
      Entry<K,V> curr = buckets[k];
      while (curr != null) {
        ++count;
        curr = curr.next;
      }
    }
    return count;
  }

  public IdentityHashMap() {
    this(DEFAULT_TABLE_SIZE);
  }

  // size must be a power of two, since it is used as a bit mask
  @SuppressWarnings("unchecked")
  public IdentityHashMap(int size)
  {
    // A size that is not a power of two leaves gaps in the mask, so some buckets are never used; a
    // size of 0 gives mask -1 and an empty array, which makes get and put fail.
    indexMask = size-1;
    buckets = new Entry[size];
  }

  /**
   * Key/value entry class.
   */
  protected final static class Entry<K,V>
  {
    public final K key;
    public V value;
    public final Entry<K,V> next;
    public final int hashCode;

    public Entry(K key, V value, int h, Entry<K,V> next)
    {
      this.key = key;
      this.value = value;
      this.next = next;
      hashCode = h;
    }
  }
}
