/*
 * A string can sit in three places: memValues for memOnly strings, the domain's preferences file
 * for persisted values, and a companion expiry record. containsStringKey, getStringValueFromMMKV
 * and getAllStringValue check memory first, then delete an expired persisted value before reading.
 * The plain typed getters and setters go straight to the preferences file and ignore memory,
 * hashing and expiry. Every call for a key must pass the same isSecure flag, since the flag
 * decides whether the hashed key is used.
 */
package ctrip.foundation.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.MD5;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按domain分区的KV存储，每个domain一个SharedPreferences文件。
 * 加密的值以key的MD5为键、EncodeUtil编码后Base64保存；有期限的值另存"__expire__"+key，
 * 内容为"秒数_写入毫秒"，读取时过期即删除。
 */
public class CTKVStorage {

    private static final String EXPIRE_PREFIX = "__expire__";
    /**
     * volatile together with the double check in getInstance ensures that only one instance is
     * created and that no thread sees it half-built.
     */
    private static volatile CTKVStorage instance;

    /**
     * 只保存在内存中的值，domain -> key -> value
     */
    private final Map<String, Map<String, String>> memValues = new ConcurrentHashMap<>();

    private CTKVStorage() {
    }

    public static CTKVStorage getInstance() {
        if (instance == null) {
            synchronized (CTKVStorage.class) {
                if (instance == null) {
                    instance = new CTKVStorage();
                }
            }
        }
        return instance;
    }

    private SharedPreferences sp(String domain) {
        // The domain is the preferences file name; this needs the context set through
        // FoundationLibConfig.init.
        return FoundationContextHolder.getContext().getSharedPreferences(domain, Context.MODE_PRIVATE);
    }

    public String getString(String domain, String key, String defaultValue) {
        return sp(domain).getString(key, defaultValue);
    }

    public void setString(String domain, String key, String value) {
        sp(domain).edit().putString(key, value).apply();
    }

    /**
     * @param expire 有效秒数，-1表示永久
     */
    public boolean setString(String domain, String key, String value, long expire, boolean isSecure, boolean memOnly) {
        // When StringUtil.isEmpty(key) holds, nothing is written and false is returned.
        if (StringUtil.isEmpty(key)) {
            return false;
        }
        String realKey = isSecure ? MD5.hex(key) : key;
        // Memory-only values are kept unencoded and without a lifetime. They never reach disk and
        // vanish with the process, and null becomes "".
        if (memOnly) {
            Map<String, String> values = memValues.get(domain);
            if (values == null) {
                values = new ConcurrentHashMap<>();
                memValues.put(domain, values);
            }
            values.put(realKey, value == null ? "" : value);
            return true;
        }
        // A persisted write drops any memory copy, because reads check memory first and would keep
        // returning the older memory value.
        Map<String, String> memOnlyValues = memValues.get(domain);
        if (memOnlyValues != null) {
            memOnlyValues.remove(realKey);
        }
        SharedPreferences.Editor editor = sp(domain).edit();
        // Null is stored as "", so a later read returns "" rather than the default.
        String storedValue = value == null ? "" : value;
        // Empty strings are stored unencoded, and reading skips decoding for them.
        if (isSecure && storedValue.length() > 0) {
            storedValue = Base64.encodeToString(EncodeUtil.Encode(storedValue.getBytes()), Base64.NO_WRAP);
        }
        editor.putString(realKey, storedValue);
        if (expire != -1) {
            // Any expire other than -1 is recorded, so a lifetime of 60 written at 1000000 ms is
            // saved as "60_1000000".
            editor.putString(EXPIRE_PREFIX + realKey, expire + "_" + System.currentTimeMillis());
        } else {
            // Dropping an old expiry record stops an earlier lifetime from deleting a value now
            // meant to be permanent.
            editor.remove(EXPIRE_PREFIX + realKey);
        }
        // commit writes synchronously, so the result reports whether the write reached disk.
        return editor.commit();
    }

    public boolean containsStringKey(String domain, String key, boolean isSecure) {
        String realKey = isSecure ? MD5.hex(key) : key;
        Map<String, String> values = memValues.get(domain);
        if (values != null && values.containsKey(realKey)) {
            return true;
        }
        // Pruning first makes an expired key report false.
        removeIfOutOfDate(domain, realKey);
        return sp(domain).contains(realKey);
    }

    public String getStringValueFromMMKV(String domain, String key, String defaultValue, boolean isSecure) {
        String realKey = isSecure ? MD5.hex(key) : key;
        Map<String, String> values = memValues.get(domain);
        if (values != null && values.containsKey(realKey)) {
            // A memory value is returned as stored, with no decoding even for secure keys.
            return values.get(realKey);
        }
        removeIfOutOfDate(domain, realKey);
        String value = sp(domain).getString(realKey, null);
        if (value == null) {
            return defaultValue;
        }
        if (isSecure && value.length() > 0) {
            byte[] decoded = EncodeUtil.Decode(Base64.decode(value, Base64.NO_WRAP));
            // When EncodeUtil.Decode gives null, the default is returned.
            return decoded == null ? defaultValue : new String(decoded);
        }
        return value;
    }

    private void removeIfOutOfDate(String domain, String realKey) {
        String expireValue = sp(domain).getString(EXPIRE_PREFIX + realKey, null);
        if (expireValue == null) {
            return;
        }
        String[] parts = expireValue.split("_");
        try {
            // "60_1000000" expires once the clock reaches 60 * 1000 + 1000000 = 1060000 ms; an
            // expire of 0 is already out of date on the next read.
            if (parts.length == 2 && Long.parseLong(parts[0]) * 1000 + Long.parseLong(parts[1]) <= System.currentTimeMillis()) {
                // commit makes the removal synchronous, so the read that follows no longer sees
                // the value.
                sp(domain).edit().remove(realKey).remove(EXPIRE_PREFIX + realKey).commit();
            }
        } catch (NumberFormatException e) {
            // 格式不对时按未过期处理
        }
    }

    public boolean getBoolean(String domain, String key, boolean defaultValue) {
        return sp(domain).getBoolean(key, defaultValue);
    }

    public void setBoolean(String domain, String key, boolean value) {
        sp(domain).edit().putBoolean(key, value).apply();
    }

    public int getInt(String domain, String key, int defaultValue) {
        return sp(domain).getInt(key, defaultValue);
    }

    public void setInt(String domain, String key, int value) {
        sp(domain).edit().putInt(key, value).apply();
    }

    public long getLong(String domain, String key, long defaultValue) {
        return sp(domain).getLong(key, defaultValue);
    }

    public void setLong(String domain, String key, long value) {
        sp(domain).edit().putLong(key, value).apply();
    }

    public Set<String> getStringSet(String domain, String key, Set<String> defaultValue) {
        return sp(domain).getStringSet(key, defaultValue);
    }

    public void setStringSet(String domain, String key, Set<String> value) {
        sp(domain).edit().putStringSet(key, value).apply();
    }

    /**
     * Takes the stored key as it is and also drops its expiry record; a secure key must be hashed
     * first, as onlyRemoveKeyFromMMKV does.
     */
    public void remove(String domain, String key) {
        Map<String, String> values = memValues.get(domain);
        if (values != null) {
            values.remove(key);
        }
        sp(domain).edit().remove(key).remove(EXPIRE_PREFIX + key).apply();
    }

    public void onlyRemoveKeyFromMMKV(String domain, String key, boolean isSecure) {
        remove(domain, isSecure ? MD5.hex(key) : key);
    }

    public void removeAllKeysByDomain(String domain) {
        onlyRemoveAllKeyByDomainFromMMKV(domain);
    }

    /**
     * @return 删除的key个数
     */
    public int onlyRemoveAllKeyByDomainFromMMKV(String domain) {
        Map<String, String> values = memValues.remove(domain);
        // Every stored key counts, expiry records included: one persisted value with a lifetime
        // plus one memory value gives 3.
        int count = values == null ? 0 : values.size();
        SharedPreferences sp = sp(domain);
        count += sp.getAll().size();
        sp.edit().clear().commit();
        return count;
    }

    public boolean isMMKVContainsDomain(String domain) {
        // A domain whose memory map exists counts even when that map is empty.
        return memValues.containsKey(domain) || !sp(domain).getAll().isEmpty();
    }

    /**
     * domain下所有字符串值，不含期限记录
     */
    public Map<String, String> getAllStringValue(String domain) {
        Map<String, String> result = new HashMap<>();
        // This first pass only deletes expired values; getAll is read again afterwards so that
        // pruned keys are missing from the result.
        for (String key : sp(domain).getAll().keySet()) {
            if (!key.startsWith(EXPIRE_PREFIX)) {
                removeIfOutOfDate(domain, key);
            }
        }
        for (Map.Entry<String, ?> entry : sp(domain).getAll().entrySet()) {
            // Only String values are kept, so ints, booleans and sets written through the typed
            // setters are left out; secure entries appear under their hashed key with the encoded
            // value.
            if (entry.getValue() instanceof String && !entry.getKey().startsWith(EXPIRE_PREFIX)) {
                result.put(entry.getKey(), (String) entry.getValue());
            }
        }
        Map<String, String> values = memValues.get(domain);
        if (values != null) {
            // Memory values are added last and win over a persisted value under the same key.
            result.putAll(values);
        }
        return result;
    }

    public Map<String, String> getAllStringValueFromMMKV(String domain) {
        return getAllStringValue(domain);
    }

    public Map<String, String> getSharedPreferencesAllKV(String domain) {
        return getAllStringValue(domain);
    }
}
