/*
 * Stores string key-value pairs grouped by domain, routing each call either to an MMKV store
 * through CTKVStorage or to the SQLite table CtripKeyValueStorage. The CTStorageConfig mobile
 * config picks the store on every call, and MMKV is used when that config is absent or unreadable.
 * In the database path a domain is folded into the key as domain_key, and an optional expiry lives
 * in a companion row named __expire__ plus that key. Secure entries get an MD5 key and an encoded,
 * Base64 value. An in-memory map caches database values and expiry rows and is checked before each
 * database read. In MMKV mode, reads fall back to the database when MMKV lacks the key, and
 * removals clear both stores.
 */
package ctrip.android.basebusiness.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.MD5;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One shared instance comes from getInstance, so every caller shares one cache map and one
 * database supplier.
 */
public class CTStorage {
    /**
     * Prefix of the companion row that holds a key's expiry; rows starting with it are left out of
     * the bulk listings.
     */
    private static final String EXPIRE_PREFIX = "__expire__";
    /**
     * Separator inside an expiry value, which is written as lifetimeSeconds_insertMillis, for
     * example 60_1000000.
     */
    private static final String EXPIRE_VALUE_STR = "_";
    /**
     * Domain used when the caller passes an empty domain, both in database keys and in MMKV domain
     * names.
     */
    private static final String DEFAULT_DOMAIN = "common";
    private static final String MMKV_DOMAIN_PREFIX = "_ctstorage_";
    private static CTStorage instance = null;
    /**
     * Supplies the SQLite database; ensureDatabase on it must succeed before most database
     * operations here run.
     */
    private CRNKeyValueDatebaseSupplier mReactDatabaseSupplier = null;

    /**
     * This map is reached from background tasks and from callers' threads, so it is wrapped with
     * Collections.synchronizedMap.
     */
    private Map<String, String> keyValueCache = Collections.synchronizedMap(new HashMap<String, String>());

    private CTStorage() {
        mReactDatabaseSupplier = CRNKeyValueDatebaseSupplier.getInstance(FoundationContextHolder.context);
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards; the constructor
     * binds the database supplier to the context from FoundationContextHolder.
     */
    public static CTStorage getInstance() {
        if (instance == null) {
            instance = new CTStorage();
        }
        return instance;
    }

    public interface ResultCallback {
        /**
         * 异步结果回调接口
         *
         * @param result
         */
        void onResult(String result);
    }

    /**
     * Non-secure read: the key is not hashed and the value is not decoded.
     */
    public String get(String domain, String key, String defalutValue) {
        return get(domain, key, defalutValue, false);
    }

    /**
     * 异步获取所有key值，获取结果回调
     *
     * @param resultCallback 结果回调
     */
    public void getAllKeysAsync(String domain, final ResultAllKeysCallback resultCallback) {
        // The lookup runs on a background thread and the callback is invoked from that same
        // thread, not from the caller's thread.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // In MMKV mode the result is MMKV's whole domain if MMKV has it, otherwise the
                // database rows for that domain, with no merging of the two. An empty domain maps
                // to the common MMKV domain here, but in database mode it lists every domain.
                if (isUsingMMKVConfig()) {
                    Map<String, Map<String, String>> keyValuePairs = new HashMap<>();
                    if (CTKVStorage.getInstance().isMMKVContainsDomain(generateMMKVDomain(domain))) {
                        Map<String, String> mmkvvalues = CTKVStorage.getInstance().getAllStringValueFromMMKV(generateMMKVDomain(domain));
                        // A null MMKV result is passed on as a null map, whereas the database path
                        // yields an empty map when the database cannot be opened.
                        if (mmkvvalues == null) {
                            resultCallback.onResult(null);
                            return;
                        }
                        keyValuePairs.put(domain, mmkvvalues);
                        resultCallback.onResult(keyValuePairs);
                    } else {
                        resultCallback.onResult(getAllKeysByDomainFromDB(domain));
                    }
                } else {
                    if (TextUtils.isEmpty(domain)) {
                        // getAllKeys hands back null when the database is unavailable or the scan
                        // throws.
                        resultCallback.onResult(getAllKeys());
                    } else {
                        resultCallback.onResult(getAllKeysByDomainFromDB(domain));
                    }
                }
            }
        });
    }


    /**
     * Synchronous single-domain listing with the same MMKV-first choice as getAllKeysAsync. It
     * returns the inner key-to-value map directly, or null when the database is unavailable or the
     * query fails.
     */
    public Map<String,String> getAllKeysByDomain(String domain){
        if(isUsingMMKVConfig() && CTKVStorage.getInstance().isMMKVContainsDomain(generateMMKVDomain(domain))){
            return CTKVStorage.getInstance().getAllStringValueFromMMKV(generateMMKVDomain(domain));
        }else{
            return innerGetAllKeysByDomainFromDB(domain);
        }
    }

    public interface ResultAllKeysCallback {
        /**
         * 异步结果回调接口
         *
         * @param result 结果
         */
        void onResult(Map<String, Map<String, String>> result);
    }

    /**
     * 获取指定key的值
     *
     * @param key 需要获取的key
     */
    public void getAsync(String domain, final String key, final String defaultValue, final ResultCallback resultCallback) {
        // Non-secure lookup; the callback receives defaultValue when nothing is stored under the
        // key.
        getAsync(key, domain, defaultValue, false, resultCallback);
    }

    /***
     * 删除指定key
     *
     * @param key 需要删除的key
     */
    public void remove(String domain, String key) {
        // Removal goes through multiRemove, so the key is cleared from MMKV in MMKV mode and, in
        // every mode, from the database together with its expiry row.
        multiRemove(Arrays.asList(key), domain);
    }

    /**
     * 清空所有KV
     */
    public void clear() {
        // Runs asynchronously and touches only the database and keyValueCache; if the database
        // cannot be opened, the cache is left intact as well.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (!mReactDatabaseSupplier.ensureDatabase()) {
                    return;
                }
                // The cache is emptied before the database so that reads arriving meanwhile go to
                // the database rather than serving cached values.
                keyValueCache.clear();
                try {
                    mReactDatabaseSupplier.clear();
                } catch (Exception e) {
                    LogUtil.e("CTStorage", e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Returns the number of deleted rows, or -1 when the database is unavailable, the domain is
     * empty or the delete throws.
     */
    private int removeAllKeysByDomainFromDB(String domain) {
        if (!ensureDatabase()) {
            return -1;
        }
        if (TextUtils.isEmpty(domain)) {
            return -1;
        }
        int delete = -1;
        try {
            mReactDatabaseSupplier.get().beginTransaction();
            // If the delete throws, the error is logged and delete stays -1, yet the cache entries
            // below are still dropped.
            delete = mReactDatabaseSupplier.get().delete("CtripKeyValueStorage", "key like ?", new String[]{domain + "_%"});

            mReactDatabaseSupplier.get().setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e("CTStorage", e.getMessage(), e);
        } finally {
            try {
                mReactDatabaseSupplier.get().endTransaction();
            } catch (Exception e) {
                LogUtil.e("CTStorage", e.getMessage(), e);
            }
        }
        // Cache keys are either domain_key or __expire__domain_key, so both prefixes are checked.
        // The loop holds the map's own lock because a synchronizedMap does not guard its iterators
        // by itself.
        String cachePrefix = domain + "_";
        synchronized (keyValueCache) {
            Iterator<String> iterator = keyValueCache.keySet().iterator();
            while (iterator.hasNext()) {
                String cachedKey = iterator.next();
                if (cachedKey.startsWith(cachePrefix) || cachedKey.startsWith(getExpirePrefixKey(cachePrefix))) {
                    iterator.remove();
                }
            }
        }
        return delete;
    }

    /**
     * Lists up to 4000 non-expiry rows grouped by domain. Values are returned without an expiry
     * check.
     */
    private Map<String, Map<String, String>> getAllKeys() {
        if (!ensureDatabase()) {
            return null;
        }
        Map<String, Map<String, String>> allKeyValuePairs;
        final String[] sColumns = {"key", "value"};
        Cursor cursor = mReactDatabaseSupplier.get().query("CtripKeyValueStorage", sColumns, "key not like '" + EXPIRE_PREFIX + "%'", null, null, null, null, "4000");
        try {
            allKeyValuePairs = new HashMap<>();
            while (cursor.moveToNext()) {
                // Rows whose key has no underscore fail to parse and are skipped.
                Pair<String, String> domainAndKey = parseDomainAndKey(cursor.getString(0));
                if (domainAndKey == null) {
                    continue;
                }
                Map<String, String> keyValuePairs = allKeyValuePairs.get(domainAndKey.first);
                if (keyValuePairs == null) {
                    keyValuePairs = new HashMap<>();
                    allKeyValuePairs.put(domainAndKey.first, keyValuePairs);
                }
                keyValuePairs.put(domainAndKey.second, cursor.getString(1));
            }
        } catch (Exception e) {
            LogUtil.e("CTStorage", e.getMessage(), e);
            return null;
        } finally {
            // The finally block closes the cursor on every path, including the null return from
            // the catch.
            cursor.close();
        }
        return allKeyValuePairs;
    }

    /**
     * Splits at the first underscore, so common_a_b gives domain common and key a_b. With no
     * underscore, indexOf returns -1, substring throws, and null is returned.
     */
    private Pair<String, String> parseDomainAndKey(String input) {
        try {
            int index = input.indexOf("_");
            String domain = input.substring(0, index);
            String key = input.substring(index + 1, input.length());
            return new Pair<>(domain, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps the single-domain result as {domain: map}; if the inner lookup returns null, the outer
     * map is empty rather than null.
     */
    private Map<String, Map<String, String>> getAllKeysByDomainFromDB(String domain) {
        Map<String, Map<String, String>> domainKeyValues = new HashMap<>();
        Map<String, String> keyValuePairs = innerGetAllKeysByDomainFromDB(domain);
        if (keyValuePairs != null) {
            domainKeyValues.put(domain, keyValuePairs);
        }
        return domainKeyValues;
    }

    private Map<String, String> innerGetAllKeysByDomainFromDB(String domain) {
        if (!ensureDatabase()) {
            return null;
        }
        Map<String, String> allKeyValuePairs;
        final String[] sColumns = {"key", "value"};
        // In LIKE, "_" matches any single character, so the pattern "domain_%" also matches keys
        // such as "domainX..." that belong to a longer domain; those rows are skipped below. This
        // lookup is capped at 2000 rows.
        Cursor cursor = mReactDatabaseSupplier.get().query("CtripKeyValueStorage", sColumns, "key not like '" + EXPIRE_PREFIX + "%' and key like ?", new String[]{domain + "_%"}, null, null, null, "2000");
        try {
            allKeyValuePairs = new HashMap<>();
            while (cursor.moveToNext()) {
                if (!cursor.getString(0).startsWith(domain + "_")) {
                    continue;
                }
                Pair<String, String> domainAndKey = parseDomainAndKey(cursor.getString(0));
                if (domainAndKey != null) {
                    allKeyValuePairs.put(domainAndKey.second, cursor.getString(1));
                }
            }
        } catch (Exception e) {
            LogUtil.e("CTStorage", e.getMessage(), e);
            return null;
        } finally {
            cursor.close();
        }
        return allKeyValuePairs;
    }


    /***
     * 从数据库中取值
     * @return
     */
    private String doGet(String key, boolean isSecure) {
        // Takes an already domain-prefixed key and returns the plaintext value, or null when the
        // key is empty or the entry is missing or expired.
        if (StringUtil.isEmpty(key)) {
            return null;
        }
        // Secure entries live under the MD5 hex of the prefixed key, and the cache uses that same
        // wrapped key.
        key = wrapKey(key, isSecure);
        String value = keyValueCache.get(key);
        String expireValueOri = null;
        String expirePrefixKey = getExpirePrefixKey(key);
        // A cache hit skips the database entirely, so the expiry is then taken from the cache
        // alone.
        if (!StringUtil.isEmpty(value)) {
            expireValueOri = keyValueCache.get(expirePrefixKey);
        } else {
            value = getKeyValue(key);
            if (value == null) {
                return null;
            } else if (isSecure) {
                // Secure values are stored encoded, so they are decoded before caching; both this
                // path and setKeyValue put plaintext into the cache.
                value = translateValue(value);
            }
            expireValueOri = getKeyValue(expirePrefixKey);
            try {
                // Empty values are not cached, so a key stored as an empty string is read from the
                // database on every call.
                if (keyValueCache != null && !StringUtil.isEmpty(value)) {
                    keyValueCache.put(key, value);
                    if (!StringUtil.isEmpty(expireValueOri)) {
                        keyValueCache.put(expirePrefixKey, expireValueOri);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Expiry is checked on both the cache and database paths. An expired entry is removed from
        // the cache and the database along with its expiry row, a trace is logged, and null is
        // returned so the caller falls back to its default.
        if (isDataOutOfDate(expireValueOri)) {
            if (keyValueCache != null) {
                keyValueCache.remove(key);
                keyValueCache.remove(expirePrefixKey);
                doRemove(new String[]{key, expirePrefixKey});
                Map<String, String> extraData = new HashMap<>();
                extraData.put("expire", "1");
                UBTLogUtil.logDevTrace("o_storage_get_fail", extraData);
                return null;
            }
        }
        return value;
    }

    /**
     * Removes the keys from the cache first, then deletes all of them with one statement inside a
     * transaction; it does not call ensureDatabase itself.
     */
    private void doRemove(String[] strings) {
        if (strings == null) {
            return;
        }
        for (String key : strings) {
            keyValueCache.remove(key);
        }
        try {
            mReactDatabaseSupplier.get().beginTransaction();
            // buildKeySelection gives one placeholder per key, and the same array supplies the
            // bound values.
            mReactDatabaseSupplier.get().delete("CtripKeyValueStorage", buildKeySelection(strings.length), strings);
            mReactDatabaseSupplier.get().setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e("CTStorage", e.getMessage(), e);
        } finally {
            try {
                mReactDatabaseSupplier.get().endTransaction();
            } catch (Exception e) {
                LogUtil.e("CTStorage", e.getMessage(), e);
            }
        }
    }

    /**
     * Exact-match lookup with no cache and no decoding. It returns null when the database is
     * unavailable, the key is empty, no row exists or the query throws, and an exception is also
     * sent as a trace.
     */
    private String getKeyValue(String key) {
        if (!ensureDatabase()) {
            return null;
        }
        if (StringUtil.isEmpty(key)) {
            return null;
        }
        Cursor cursor = null;
        try {
            final String[] sColumns = {"key", "value"};
            cursor = mReactDatabaseSupplier.get().query("CtripKeyValueStorage", sColumns, "key=?", new String[]{key}, null, null, null);
            if (cursor.moveToFirst()) {
                return cursor.getString(1);
            }
        } catch (Exception e) {
            LogUtil.e("CTStorage", e.getMessage(), e);
            Map<String, String> extraData = new HashMap<>();
            extraData.put("exception", e.getMessage());
            UBTLogUtil.logDevTrace("o_storage_get_fail", extraData);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Builds the stored key: key k in domain shop becomes shop_k, an empty domain gives common_k,
     * and an empty key yields null.
     */
    private String generateKeyWithDomain(String key, String domain) {
        if (StringUtil.isEmpty(key)) {
            return null;
        }
        if (!StringUtil.isEmpty(domain)) {
            return domain + "_" + key;
        } else {
            return DEFAULT_DOMAIN + "_" + key;
        }
    }

    private String getExpirePrefixKey(String key) {
        return EXPIRE_PREFIX + key;
    }

    /**
     * For 60_1000000 the entry expires once the clock reaches 60 * 1000 + 1000000 = 1060000 ms. A
     * missing, malformed or non-numeric value never counts as expired, and a lifetime of 0 counts
     * as expired on the first read after writing.
     */
    private boolean isDataOutOfDate(String expireValueOri) {
        if (!StringUtil.isEmpty(expireValueOri)) {
            try {
                String[] values = expireValueOri.split(EXPIRE_VALUE_STR);
                if (values != null && values.length == 2) {
                    long lifeTimeSecond = Long.parseLong(values[0]);
                    long insertTimeMillis = Long.parseLong(values[1]);
                    if (lifeTimeSecond * 1000 + insertTimeMillis <= System.currentTimeMillis()) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /***
     * 设置键值对
     * @param key
     * @param value
     * @return 保存是否成功
     */
    private synchronized boolean setKeyValue(String key, String value, long expire, boolean isSecure, boolean memOnly) {
        String logValue = isSecure ? "" : value;//加密内容不写入日志
        if (StringUtil.isEmpty(key)) {
            logError(key, logValue, "key is empty");
            return false;
        }
        // The cache takes the plaintext value under the wrapped key before any database work, so
        // it holds the new value even if the write below fails.
        String wrappedKey = wrapKey(key, isSecure);
        keyValueCache.remove(wrappedKey);
        keyValueCache.put(wrappedKey, value);
        if (memOnly) {//仅保存在内存中，不保存到数据库
            return true;
        }
        try {
            if (!ensureDatabase()) {
                logError(key, logValue, "ensureDatabase fail");
                return false;
            }
            String wrappedValue = wrapValue(value, isSecure);
            // One compiled INSERT OR REPLACE is reused for the value row and the expiry row, both
            // inside one transaction, so a failure rolls back both rows.
            SQLiteStatement insertStatement = mReactDatabaseSupplier.get().
                    compileStatement("INSERT OR REPLACE INTO CtripKeyValueStorage VALUES (?, ?);");
            mReactDatabaseSupplier.get().beginTransaction();

            insertStatement.bindString(1, wrappedKey);
            insertStatement.bindString(2, wrappedValue);
            insertStatement.execute();

            String expireKey = getExpirePrefixKey(wrappedKey);
            // Any expire other than -1, including 0 or a negative number, writes an expiry row.
            // The expiry is stamped with the current time and also cached, so doGet can check it
            // without the database.
            if (expire != -1) {
                insertStatement.clearBindings();
                long expireStart = System.currentTimeMillis();
                String expireValue = expire + EXPIRE_VALUE_STR + expireStart;
                insertStatement.bindString(1, expireKey);
                insertStatement.bindString(2, expireValue);
                keyValueCache.put(expireKey, expireValue);
                insertStatement.execute();
            } else {
                // Without an expiry, any earlier expiry row for this key is deleted, otherwise the
                // old lifetime would still apply to the new value. doRemove opens its own
                // transaction, nested inside this one.
                doRemove(new String[]{expireKey});
            }
            mReactDatabaseSupplier.get().setTransactionSuccessful();
        } catch (Exception e) {
            logError(key, logValue, "save exception:" + e.getMessage());
            LogUtil.e("CTStorage", e.getMessage(), e);
            return false;
        } finally {
            try {
                // endTransaction commits only if setTransactionSuccessful ran; after an exception
                // it rolls back the inserts.
                mReactDatabaseSupplier.get().endTransaction();
            } catch (Exception e) {
                LogUtil.e("CTStorage", e.getMessage(), e);
            }
        }
        return true;
    }

    /**
     * Reports a failed write as a metric with the value cut to 511 characters; secure writes pass
     * an empty value.
     */
    private void logError(final String key, String value, String msg) {
        Map<String, String> extraData = new HashMap<>();
        extraData.put("key", key);
        extraData.put("value", wrapValueForLog(value));
        extraData.put("errorMsg", msg);
        UBTLogUtil.logMetric("o_storage_result_exception", 1, extraData);
    }

    /**
     * Reverses wrapValue, decoding Base64 first and then calling EncodeUtil.Decode. An empty input
     * or a failed decode gives an empty string, which doGet then does not cache.
     */
    private String translateValue(String encodedValue) {
        if (TextUtils.isEmpty(encodedValue)) {
            return "";
        }
        byte[] base64DecodedValue = Base64.decode(encodedValue, Base64.NO_WRAP);
        byte[] decodeByte = EncodeUtil.Decode(base64DecodedValue);
        if (decodeByte == null) {
            LogUtil.e("error when decode value");
            return "";
        }
        return new String(decodeByte);
    }

    private String wrapKey(String key, boolean isSecure) {
        return isSecure ? MD5.hex(key) : key;
    }

    /**
     * Empty input is stored as an empty string. Secure values are encoded with EncodeUtil from
     * their default-charset bytes and then Base64 without line breaks, and a failed encode stores
     * an empty string.
     */
    private String wrapValue(String value, boolean isSecure) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        if (isSecure) {
            byte[] enc = EncodeUtil.Encode(value.getBytes());
            if (enc == null) {
                LogUtil.e("error when encode encode");
                return "";
            }
            value = Base64.encodeToString(enc, Base64.NO_WRAP);
        }
        return value;
    }

    private boolean ensureDatabase() {
        return mReactDatabaseSupplier.ensureDatabase();
    }

    /**
     * Synchronous read: MMKV first in MMKV mode, with the database as fallback, where a missing
     * value becomes defalutValue.
     */
    public String get(String domain, String key, String defalutValue, boolean isSecure) {
        return innerGetUsingMMKV(domain, key, defalutValue, isSecure);
    }

    /**
     * 获取指定key的值
     *
     * @param key 需要获取的key
     */
    public void getAsync(final String key, final String domain, final String defaultValue, final boolean isSecure, final ResultCallback resultCallback) {
        // Without a callback there is nothing to deliver, so no lookup is started.
        if (resultCallback == null) {
            return;
        }
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // The arguments are passed in this method's own order (key, domain). The
                // 4-argument overload passes key as the first argument as well.
                String result = innerGetUsingMMKV(domain, key, defaultValue, isSecure);
                // Makes sure the callback gets defaultValue when the lookup itself yields null.
                if (result == null) {
                    result = defaultValue;
                }
                resultCallback.onResult(result);
            }
        });
    }

    public boolean set(String domain, String key, String value, long expire) {
        return set(domain, key, value, expire, false);
    }

    public void setAsync(String domain, String key, String value, long expire) {
        setAsync(domain, key, value, expire, false);
    }

    public boolean set(String domain, String key, String value, long expire, boolean isSecure) {
        return set(domain, key, value, expire, isSecure, false);
    }

    /***
     * 设置键值对
     * @param key
     * @param value 所要保存的value
     * @param expire 过期时间 -1表示永久
     */
    public void setAsync(String domain, String key, String value, long expire, boolean isSecure) {
        setAsync(domain, key, value, expire, isSecure, false);
    }

    /***
     * 设置键值对
     * @param key
     * @param value 所要保存的value
     * @param expire 过期时间 -1表示永久
     * @param isSecure 是否要加密
     * @param memOnly 仅将内容保存到内存中，不保存到数据库
     * @return 保存是否成功
     */
    public boolean set(String domain, String key, String value, long expire, boolean isSecure, boolean memOnly) {
        // In MMKV mode the write goes only to MMKV and any database copy is left unchanged, but
        // reads prefer MMKV once it contains the key.
        return innerSetUsingMMKV(domain, key, value, expire, isSecure, memOnly);
    }

    /***
     * 设置键值对
     * @param key
     * @param value 所要保存的value
     * @param expire 过期时间 -1表示永久
     * @param isSecure 是否要加密
     * @param memOnly 仅将内容保存到内存中，不保存到数据库
     */
    public void setAsync(String domain, String key, String value, long expire, boolean isSecure, boolean memOnly) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                String valueTmp = value;
                // A null value is stored as an empty string, so this path never hands null to
                // either store.
                if (value == null) {
                    valueTmp = "";
                }
                boolean success = innerSetUsingMMKV(domain, key, valueTmp, expire, isSecure, memOnly);
                // A failure is only traced, since no caller waits for the result.
                if (!success) {
                    Map<String, Object> extraData = new HashMap<>();
                    extraData.put("async", false);
                    UBTLogUtil.logDevTrace("o_storage_save_fail", extraData);
                }
            }
        });
    }

    /**
     * 生成 key IN (?, ?, ...) 形式的查询条件，每个key对应一个占位符
     */
    static String buildKeySelection(int keyCount) {
        // keyCount 3 yields key IN (?, ?, ?).
        String[] list = new String[keyCount];
        Arrays.fill(list, "?");
        return "key IN (" + TextUtils.join(", ", list) + ")";
    }

    private String wrapValueForLog(String value) {
        String wrapValue = value;
        // Strings longer than 512 characters are cut to their first 511; shorter strings and null
        // pass through unchanged.
        if (null != wrapValue && wrapValue.length() > 512) {//限制存入字典内的字符串长度
            wrapValue = wrapValue.substring(0, 511);
        }
        return wrapValue;
    }

    private void multiRemoveFromDB(List<String> keys, String domain) {
        if (keys == null) {
            return;
        }
        if (!ensureDatabase()) {
            return;
        }
        // Each key takes two slots: keys a and b in domain d give d_a, __expire__d_a, d_b,
        // __expire__d_b, so value and expiry rows go out in one delete.
        String[] keyAndExpireKeys = new String[keys.size() * 2];
        for (int i = 0; i < keys.size(); i++) {
            keyAndExpireKeys[i * 2] = generateKeyWithDomain(keys.get(i), domain);
            keyAndExpireKeys[i * 2 + 1] = getExpirePrefixKey(keyAndExpireKeys[i * 2]);
        }
        doRemove(keyAndExpireKeys);
    }

    private boolean innerSetUsingMMKV(String domain, String key, String value, long expire, boolean isSecure, boolean memOnly) {
        // The config is read on each call, so the chosen store can change while the app runs.
        if (isUsingMMKVConfig()) {
            return CTKVStorage.getInstance().setString(generateMMKVDomain(domain), key, value, expire, isSecure, memOnly);
        } else {
            return innerSetToDB(domain, key, value, expire, isSecure, memOnly);
        }
    }

    private String innerGetUsingMMKV(String domain, String key, String defaultValue, boolean isSecure) {
        if (isUsingMMKVConfig()) {
            // Checking MMKV first and falling back to the database lets values written before MMKV
            // mode was on still be read.
            if (CTKVStorage.getInstance().containsStringKey(generateMMKVDomain(domain), key, isSecure)) {
                return CTKVStorage.getInstance().getStringValueFromMMKV(generateMMKVDomain(domain), key, defaultValue, isSecure);
            } else {
                return innerGetFromDB(domain, key, defaultValue, isSecure);
            }
        } else {
            return innerGetFromDB(domain, key, defaultValue, isSecure);
        }
    }

    private boolean innerSetToDB(String domain, String key, String value, long expire, boolean isSecure, boolean memOnly) {
        boolean ret = setKeyValue(generateKeyWithDomain(key, domain), value, expire, isSecure, memOnly);
        Map<String, Object> extraData = new HashMap<>();
        extraData.put("async", false);
        extraData.put("key", key);
        extraData.put("domain", domain);
        extraData.put("value", isSecure ? "" : wrapValueForLog(value));
        extraData.put("result", ret ? "1" : "0");
        UBTLogUtil.logDevTrace("o_storage_result", extraData);
        return ret;
    }

    /**
     * The database path substitutes defaultValue for results that are missing or expired, or whose
     * key is empty.
     */
    private String innerGetFromDB(String domain, String key, String defaultValue, boolean isSecure) {
        String result = doGet(generateKeyWithDomain(key, domain), isSecure);
        if (result == null) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Domain user gives _ctstorage__user (prefix, underscore, domain), and an empty domain gives
     * _ctstorage__common.
     */
    private String generateMMKVDomain(String domain) {
        if (StringUtil.isEmpty(domain)) {
            return MMKV_DOMAIN_PREFIX + "_" + DEFAULT_DOMAIN;
        }
        return MMKV_DOMAIN_PREFIX + "_" + domain;
    }

    /**
     * Returns true, meaning MMKV, unless the CTStorageConfig JSON sets useMMKV to false. A missing
     * config, null JSON, missing field or exception all yield true.
     */
    private boolean isUsingMMKVConfig() {
        CtripMobileConfigManager.CtripMobileConfigModel ctStorageConfig = CtripMobileConfigManager.getMobileConfigModelByCategory("CTStorageConfig");
        if (ctStorageConfig == null) {
            return true;
        }
        try {
            return ctStorageConfig.configJSON() != null ? ctStorageConfig.configJSON().optBoolean("useMMKV", true) : true;
        } catch (Exception e) {
            LogUtil.e("CTStorage", "isUsingMMKVConfig exception", e);
        }
        return true;
    }

    /**
     * In MMKV mode only the MMKV domain is removed and its count returned, and the database is not
     * touched. In database mode the result is the delete count or -1.
     */
    public int removeAllKeysByDomain(String domain) {
        if (isUsingMMKVConfig()) {
            return CTKVStorage.getInstance().onlyRemoveAllKeyByDomainFromMMKV(generateMMKVDomain(domain));
        } else {
            return removeAllKeysByDomainFromDB(domain);
        }

    }

    private void removeUsingMMKV(List<String> keys, String domain) {
        if (keys == null || keys.isEmpty()) {
            return;
        }
        // Both branches also delete from the database. MMKV-mode reads fall back to the database
        // when MMKV lacks a key, so a remaining database row would make a removed key readable
        // again.
        if (isUsingMMKVConfig()) {
            for (int i = 0; i < keys.size(); i++) {
                CTKVStorage.getInstance().onlyRemoveKeyFromMMKV(generateMMKVDomain(domain), keys.get(i), false);
            }
            multiRemoveFromDB(keys, domain);
        } else {
            multiRemoveFromDB(keys, domain);
        }
    }

    /**
     * Removes keys within one domain; a null or empty list does nothing.
     */
    public void multiRemove(List<String> keys, String domain) {
        removeUsingMMKV(keys, domain);
    }

    public void clearSensitiveData() {
        // This acts on the database and keyValueCache. Values held in MMKV are left as they are.
        keyValueCache.clear();
        // Runs synchronously on the caller's thread, unlike clear(), and closes the database after
        // clearing it.
        mReactDatabaseSupplier.clearAndCloseDatabase();
    }
}
