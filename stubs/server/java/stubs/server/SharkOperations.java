// Stand-in for the Shark translation service (SOA service 16250): incremental translations
// (incrQueryTrans, also used for festivals under app id 6001, whose keys are dates) and the
// report of recently used keys (reportRecentUsedKey). Translations are kept in the server's store,
// each stamped with the time it was put; answers are computed from them and from the request.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class SharkOperations {
    private static final AtomicLong lastVersion = new AtomicLong();

    private SharkOperations() {
    }

    /** Stores a translation under a new version, newer than every version before it. */
    public static void putTranslation(StandInServer server, String appId, String language, String key, String value) {
        long version = lastVersion.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
        JSONObject entry = new JSONObject();
        entry.put("appid", appId);
        entry.put("language", language);
        entry.put("key", key);
        entry.put("value", value);
        entry.put("version", version);
        Map<String, Object> translations = Operations.state(server, "sharkTranslations");
        translations.put(appId + "|" + normalLocale(language) + "|" + key, entry);
    }

    /** The keys reported as used for this app id and locale, sorted. */
    @SuppressWarnings("unchecked")
    public static Set<String> usedKeys(StandInServer server, String appId, String locale) {
        Map<String, Object> used = Operations.state(server, "sharkUsedKeys");
        Set<String> keys = (Set<String>) used.get(appId + "|" + normalLocale(locale));
        return keys == null ? new TreeSet<>() : new TreeSet<>(keys);
    }

    static void register(StandInServer server) {
        // the translations of appID in locale newer than actionVersion, and the newest version
        server.registerOperation("incrQueryTrans", (service, request, s) -> {
            String appId = request.getString("appID");
            String locale = request.getString("locale");
            if (appId == null || appId.isEmpty() || locale == null || locale.isEmpty()) {
                throw new IllegalArgumentException("appID and locale are required");
            }
            String since = request.getString("actionVersion");
            long actionVersion = since == null || since.isEmpty() ? 0 : Long.parseLong(since);
            long newVersion = actionVersion;
            JSONArray contents = new JSONArray();
            Map<String, Object> translations = Operations.state(s, "sharkTranslations");
            for (Object o : translations.values()) {
                JSONObject entry = (JSONObject) o;
                long version = entry.getLongValue("version");
                if (appId.equals(entry.getString("appid")) && normalLocale(locale).equals(normalLocale(entry.getString("language")))
                        && version > actionVersion) {
                    JSONObject content = new JSONObject();
                    content.put("translationContentKey", entry.getString("key"));
                    content.put("language", entry.getString("language"));
                    content.put("translationContentValue", entry.getString("value"));
                    contents.add(content);
                    newVersion = Math.max(newVersion, version);
                }
            }
            JSONObject translation = new JSONObject();
            translation.put("appid", appId);
            translation.put("contentList", contents);
            JSONArray list = new JSONArray();
            list.add(translation);
            JSONObject answer = new JSONObject();
            answer.put("translationList", list);
            answer.put("newActionVersion", String.valueOf(newVersion));
            answer.put("resultType", resultType());
            return answer;
        });

        // keys used by the app, stored per app id and locale
        server.registerOperation("reportRecentUsedKey", (service, request, s) -> {
            JSONArray groups = request.getJSONArray("keys");
            if (groups == null) {
                throw new IllegalArgumentException("keys are required");
            }
            Map<String, Object> used = Operations.state(s, "sharkUsedKeys");
            for (int i = 0; i < groups.size(); i++) {
                JSONObject group = groups.getJSONObject(i);
                @SuppressWarnings("unchecked")
                Set<String> keys = (Set<String>) used.computeIfAbsent(group.getString("appId") + "|" + normalLocale(group.getString("locale")),
                        k -> ConcurrentHashMap.newKeySet());
                JSONArray sent = group.getJSONArray("keys");
                for (int j = 0; sent != null && j < sent.size(); j++) {
                    keys.add(sent.getString(j));
                }
            }
            JSONObject answer = new JSONObject();
            answer.put("resultType", resultType());
            return answer;
        });
    }

    private static JSONObject resultType() {
        JSONObject resultType = new JSONObject();
        resultType.put("resultStatus", "Success");
        resultType.put("resultCode", 0);
        return resultType;
    }

    /** "zh_CN", "zh-cn" and "zh-CN" are one locale. */
    private static String normalLocale(String locale) {
        return locale == null ? "" : locale.replace('_', '-').toLowerCase(Locale.ENGLISH);
    }
}
