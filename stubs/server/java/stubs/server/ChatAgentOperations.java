// Stand-in for the chat servers' agent profile operations: the agent changing its name and avatar
// (updateVenAgent, the picture uploaded by ImUploadImage), its work state (setVenAgentStatus), its working language, mail reminder and
// translation switches (modifyVendorAgentOption, getVenAgentLocaleList), its email (a code mailed,
// then checked) and its working schedule; the profile the agent reads back (getVenAgentByUid, ChatConversationOperations)
// carries what was set, the vendor's switches for the profile (ChatServer.setAgentOption) and for each
// service type (ChatServer.setServiceOption). The caller is the account whose token its cookie carries. State in memory.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

final class ChatAgentOperations {

    private ChatAgentOperations() {
    }

    static void register(StandInServer server, ChatServer chat) {
        server.registerOperation("updateVenAgent", (service, request, s) -> {
            String user = caller(chat);
            JSONObject profile = chat.profiles.computeIfAbsent(user, k -> new JSONObject());
            if (request.getString("nickName") != null) {
                profile.put("nickname", request.getString("nickName"));
            }
            if (request.getString("avatarUrl") != null) {
                profile.put("avatar", request.getString("avatarUrl"));
            }
            return new JSONObject();
        });
        server.registerOperation("ImUploadImage", (service, request, s) -> {
            byte[] image = Base64.getDecoder().decode(request.getString("FileBytes"));
            String path = "/implus/avatar/" + StandInServer.md5Hex(image) + ".jpg";
            s.putFile(path, image, "image/jpeg");
            JSONObject answer = new JSONObject();
            answer.put("url", s.httpBaseUrl() + path.substring(1));
            return answer;
        });
        // the agent's own switches: the working language, the unread-mail reminder, the message translation
        server.registerOperation("modifyVendorAgentOption", (service, request, s) -> {
            String user = caller(chat);
            JSONObject profile = chat.profiles.computeIfAbsent(user, k -> new JSONObject());
            if (request.getString("defaultLocale") != null) {
                Locale locale = Locale.forLanguageTag(request.getString("defaultLocale"));
                profile.put("locale", request.getString("defaultLocale"));
                profile.put("localeName", locale.getDisplayName(locale));
            }
            Map<String, String> options = chat.agentOptions.computeIfAbsent(user, k -> new ConcurrentHashMap<>());
            if (request.getString("silenceEmailNotice") != null) {
                options.put("send_silence_email_notice", request.getString("silenceEmailNotice"));
            }
            if (request.getString("automaticTranslation") != null) {
                options.put("automatic_translation", request.getString("automaticTranslation"));
            }
            JSONObject answer = new JSONObject();
            answer.put("success", true);
            return answer;
        });
        // the agent's work state (idle, busy, leaving, off work), as the state code sent
        server.registerOperation("setVenAgentStatus", (service, request, s) -> {
            if (request.getInteger("agentStatus") == null) {
                throw new IllegalArgumentException("an agentStatus is required");
            }
            chat.agentStates.put(caller(chat), request.getInteger("agentStatus"));
            return new JSONObject();
        });
        // the working languages, each named in its own language
        server.registerOperation("getVenAgentLocaleList", (service, request, s) -> {
            JSONArray list = new JSONArray();
            for (String tag : LOCALES) {
                Locale locale = Locale.forLanguageTag(tag);
                JSONObject item = new JSONObject();
                item.put("locale", tag);
                item.put("localeName", locale.getDisplayName(locale));
                list.add(item);
            }
            JSONObject answer = new JSONObject();
            answer.put("localeList", list);
            return answer;
        });
        // result 0: a code was mailed (ChatServer.mailTo reads it), 5: another agent has the address
        server.registerOperation("sendEmailVerificationCode", (service, request, s) -> {
            String user = caller(chat);
            String email = request.getString("email");
            JSONObject answer = new JSONObject();
            answer.put("result", takenByOther(chat, user, email) ? 5 : 0);
            if (answer.getIntValue("result") == 0) {
                chat.mails.put(email, String.format("%06d", new SecureRandom().nextInt(1000000)));
            }
            return answer;
        });
        // result 0: the code is the one mailed to the address, which becomes the agent's; 1: it is not
        server.registerOperation("checkEmailVerificationCode", (service, request, s) -> {
            String user = caller(chat);
            String email = request.getString("email");
            JSONObject answer = new JSONObject();
            if (takenByOther(chat, user, email)) {
                answer.put("result", 5);
            } else if (email != null && request.getString("verificationCode") != null
                    && request.getString("verificationCode").equals(chat.mails.get(email))) {
                chat.mails.remove(email);
                chat.profiles.computeIfAbsent(user, k -> new JSONObject()).put("email", email);
                answer.put("result", 0);
            } else {
                answer.put("result", 1);
            }
            return answer;
        });
        server.registerOperation("modifyAgentWorkingSchedule", (service, request, s) -> {
            String user = caller(chat);
            JSONObject schedule = request.getJSONObject("workingSchedule");
            // a first schedule names no agent: it is the caller's
            if (schedule == null || (schedule.getString("venAgentUid") != null && !user.equalsIgnoreCase(schedule.getString("venAgentUid")))) {
                throw new IllegalArgumentException("a working schedule of the caller is required");
            }
            schedule.put("venAgentUid", user);
            chat.schedules.put(user, schedule);
            return new JSONObject();
        });
        server.registerOperation("getAgentWorkingSchedule", (service, request, s) -> {
            JSONObject schedule = chat.schedules.get(request.getString("venAgentUid").toLowerCase(Locale.ENGLISH));
            JSONObject answer = new JSONObject();
            if (schedule != null) {
                JSONObject shown = new JSONObject(new LinkedHashMap<>(schedule));
                shown.put("timeZoneDisplayName", TimeZone.getTimeZone(schedule.getString("timeZone"))
                        .getDisplayName(Locale.forLanguageTag(request.getString("locale") == null ? "en" : request.getString("locale"))));
                answer.put("workingSchedule", shown);
            }
            return answer;
        });
    }

    private static final String[] LOCALES = {"zh-CN", "en-US", "ja-JP", "ko-KR"};

    private static String caller(ChatServer chat) {
        String user = ChatConversationOperations.caller(chat);
        if (user == null) {
            throw new IllegalArgumentException("no valid ticket in the request's cookie");
        }
        return user;
    }

    private static boolean takenByOther(ChatServer chat, String user, String email) {
        for (Map.Entry<String, JSONObject> profile : chat.profiles.entrySet()) {
            if (!profile.getKey().equals(user) && email != null && email.equalsIgnoreCase(profile.getValue().getString("email"))) {
                return true;
            }
        }
        return false;
    }

    /** The user's profile switches, as the agent's own option list, and the vendor's switches of each service type. */
    static JSONObject options(ChatServer chat, String user) {
        JSONObject options = new JSONObject();
        JSONObject agentOption = option("AGENT", user, chat.agentOptions.getOrDefault(user, Collections.emptyMap()));
        if (agentOption != null) {
            options.put("agentOption", agentOption);
        }
        JSONArray serviceTypes = new JSONArray();
        for (Map.Entry<String, Map<String, String>> serviceType : chat.serviceOptions.entrySet()) {
            serviceTypes.add(option("SERVICE_TYPE", serviceType.getKey(), serviceType.getValue()));
        }
        if (!serviceTypes.isEmpty()) {
            options.put("serviceTypeOptionList", serviceTypes);
        }
        return options;
    }

    /** The switches of one owner (none without switches). */
    private static JSONObject option(String ownerType, String ownerCode, Map<String, String> switches) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> option : switches.entrySet()) {
            JSONObject item = new JSONObject();
            item.put("optionCode", option.getKey());
            item.put("optionValue", option.getValue());
            list.add(item);
        }
        if (list.isEmpty()) {
            return null;
        }
        JSONObject owner = new JSONObject();
        owner.put("ownerType", ownerType);
        owner.put("ownerCode", ownerCode);
        owner.put("venOptionList", list);
        return owner;
    }
}
