/*
 * Keeps the agent's working state in a process-wide singleton and exposes agent operations as
 * asynchronous server calls. Most methods follow one pattern: reject empty input by calling the
 * callback with FAILED, build a parameter map, attach a lambda that maps the server status and
 * model onto the caller's ResultCallBack, and then call sendAsync. A few results are also written
 * locally. refreshAgentInfo stores the agent and a matching contact and pushes option flags into
 * IMPlusSettingManager, transferSession updates stored profile rows, and getContactsByIds saves
 * each returned status as a contact. State changes go through updateState, which filters them with
 * isStateChange before notifying a listener list guarded by the class lock.
 */
package com.ctrip.implus.lib.manager;

import android.common.lib.logcat.L;
import android.text.TextUtils;
import android.util.Base64;

import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.record.AgentRecord;
import com.ctrip.implus.lib.database.record.ContactRecord;
import com.ctrip.implus.lib.listener.OnAgentStateChangedListener;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.model.ConfigOptionDetail;
import com.ctrip.implus.lib.model.ConfigOptionInfo;
import com.ctrip.implus.lib.model.ConfigOptionItem;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.SortInfo;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.AgentAboveWords;
import com.ctrip.implus.lib.network.model.AgentStatusInfo;
import com.ctrip.implus.lib.network.model.FastReplyContent;
import com.ctrip.implus.lib.network.model.FastReplyGroup;
import com.ctrip.implus.lib.network.model.LocaleInfo;
import com.ctrip.implus.lib.network.model.TimeZoneListInfo;
import com.ctrip.implus.lib.network.model.VenAgent;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;
import com.ctrip.implus.lib.network.request.AddCustomerScriptRequest;
import com.ctrip.implus.lib.network.request.CheckEmailVerifyCodeRequest;
import com.ctrip.implus.lib.network.request.CreateRootCategory;
import com.ctrip.implus.lib.network.request.DeleteCategoryRequest;
import com.ctrip.implus.lib.network.request.DeleteCustomerScriptRequest;
import com.ctrip.implus.lib.network.request.GetAgentInfoRequest;
import com.ctrip.implus.lib.network.request.GetAgentStatusRequest;
import com.ctrip.implus.lib.network.request.GetAgentWorkingSchedule;
import com.ctrip.implus.lib.network.request.GetCategoriesRequest;
import com.ctrip.implus.lib.network.request.GetCustomerScriptsRequest;
import com.ctrip.implus.lib.network.request.GetTimeZoneListRequest;
import com.ctrip.implus.lib.network.request.GetVenAgentLocaleListRequest;
import com.ctrip.implus.lib.network.request.GetVendorAgentOptionRequest;
import com.ctrip.implus.lib.network.request.GetWordsAbovesRequest;
import com.ctrip.implus.lib.network.request.SaveWordsAbovesRequest;
import com.ctrip.implus.lib.network.request.SendEmailVerifyCodeRequest;
import com.ctrip.implus.lib.network.request.SetAgentStateRequest;
import com.ctrip.implus.lib.network.request.UpdateAgentInfoRequest;
import com.ctrip.implus.lib.network.request.UpdateAgentWorkingSchedule;
import com.ctrip.implus.lib.network.request.UpdateAutoTranslateRequest;
import com.ctrip.implus.lib.network.request.UpdateCategoryRequest;
import com.ctrip.implus.lib.network.request.UpdateCategorySortNo;
import com.ctrip.implus.lib.network.request.UpdateCustomerScriptRequest;
import com.ctrip.implus.lib.network.request.UpdateCustomerScriptSort;
import com.ctrip.implus.lib.network.request.UploadImage;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.utils.OSUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both the service calls and the manager lifecycle: initialize resets state to UNKNOW and
 * drops the listener list, while release only empties the list.
 */
public class IMPlusAgentManager implements IMPlusAgentService, IMPlusManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares one state field and one listener list.
     */
    private static final IMPlusAgentManager instance = new IMPlusAgentManager();
    /**
     * Null until initialize runs, then UNKNOW until updateState stores a different value; a
     * successful setAgentState also goes through updateState.
     */
    private AgentState state;
    /**
     * Created lazily by the first addAgentStateListener, so it can be null after initialize, and
     * readers check for null before using it.
     */
    private List<OnAgentStateChangedListener> listeners;

    public static IMPlusAgentManager getInstance() {
        return instance;
    }

    @Override
    public void initialize() {
        // Resetting to UNKNOW means the next updateState call passes false as its second listener
        // argument, and isStateChange treats any known grouped state as a real change from here.
        state = AgentState.UNKNOW;
        // Drops the list rather than clearing it, so listeners registered before initialize are
        // forgotten and the next add creates a fresh list.
        listeners = null;
    }

    @Override
    public AgentState getAgentState() {
        return state;
    }

    @Override
    public void addAgentStateListener(OnAgentStateChangedListener listener) {
        if (listener == null)
            return;
        // The class lock is shared with removeAgentStateListener and the loop in updateState, so
        // the lazy creation and the duplicate check cannot interleave with another add, remove or
        // notification.
        synchronized (IMPlusAgentManager.class) {
            if (listeners == null)
                listeners = new ArrayList<>();

            // Duplicates are detected with equals, so registering the same listener twice still
            // gives one onChanged call per change.
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    @Override
    public void removeAgentStateListener(OnAgentStateChangedListener listener) {
        if (listener == null)
            return;
        synchronized (IMPlusAgentManager.class) {
            // Removing from a null or empty list does nothing, and List.remove ignores a listener
            // that was never added.
            if (listeners != null && listeners.size() > 0) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * 获取客服信息
     *
     * @param callBack
     */
    @Override
    public void loadAgentInfo(ResultCallBack<AgentInfo> callBack) {
        // The database lookup runs through ThreadUtils.runOnBackgroundThread. A stored row answers
        // at once with SUCCESS; otherwise the call falls through to refreshAgentInfo, whose
        // callback then carries the server result.
        ThreadUtils.runOnBackgroundThread(() -> {
            // The row is keyed by the current account uid from IMPlusAccountManager, so the cached
            // agent changes along with the logged-in account.
            AgentInfo agentInfo = AgentRecord.getInstance().getAgentInfoByUid(IMPlusAccountManager.getInstance().getUid());
            if (agentInfo == null) {
                refreshAgentInfo(callBack);
            } else {
                if (callBack != null) {
                    callBack.onResult(ResultCallBack.StatusCode.SUCCESS, agentInfo, null);
                }
            }
        });
    }

    /**
     * 刷新客服信息
     *
     * @param callBack 回调
     */
    @Override
    public void refreshAgentInfo(ResultCallBack<AgentInfo> callBack) {
        HttpRequest request = new GetAgentInfoRequest();
        // The lambda is cast to ResultCallBack<VenAgent> so the model arrives typed and
        // toBusinessModel can be called without a cast inside.
        request.setCallBack((ResultCallBack<VenAgent>) (statusCode, model, errMsg) -> {
            // Both a success code and a non-null model are needed; any other outcome reports
            // FAILED with a null model and no message.
            if (statusCode == ResultCallBack.StatusCode.SUCCESS && model != null) {
                AgentInfo agentInfo = model.toBusinessModel();

                // The agent is stored first, so a later loadAgentInfo finds it and skips the
                // network.
                AgentRecord.getInstance().insertAgent(agentInfo);

                // The two display flags of the agent are copied into the settings manager each
                // time the info is refreshed from the server.
                IMPlusSettingManager.getInstance().setOnlineModeEnabled(agentInfo.isShowSingleChat());
                IMPlusSettingManager.getInstance().setOfflineModeEnabled(agentInfo.isShowSystemNotify());

                // True only when the agent's option list, owned by the current uid, holds
                // automatic_translation with value Y; a missing option, item or uid falls back to
                // false.
                boolean isSendOpen = readOptionFlag(agentInfo.getConfigOptionInfo(), "automatic_translation", false);
                IMPlusSettingManager.getInstance().setSendEnabled(isSendOpen);

                // Same lookup as above for send_silence_email_notice, again defaulting to false
                // when anything along the way is missing.
                boolean isSupportOpen = readOptionFlag(agentInfo.getConfigOptionInfo(), "send_silence_email_notice", false);
                IMPlusSettingManager.getInstance().setSupportEnabled(isSupportOpen);

                //update i+agent info to contact info
                Contact contact = new Contact();
                // The agent's own uid becomes a contact entry, so its nick and avatar can be found
                // through ContactRecord like any other contact.
                contact.setContactId(agentInfo.getCtripUid());
                contact.setNick(agentInfo.getNickName());
                contact.setAvatar(agentInfo.getAvatar());
                ContactRecord.getInstance().insertContact(contact);

                if (callBack != null) {
                    // The callback gets the converted AgentInfo, the same object that was just
                    // stored.
                    callBack.onResult(ResultCallBack.StatusCode.SUCCESS, agentInfo, null);
                }
            } else {
                if (callBack != null) {
                    callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
                }
            }
        });
        request.sendAsync();
    }

    /**
     * 设置客服工作状态
     *
     * @param state    客服状态
     * @param callBack 回调
     */
    @Override
    public void setAgentState(AgentState state, ResultCallBack<?> callBack) {
        HttpRequest request = new SetAgentStateRequest();
        Map<String, Object> params = new HashMap<>();
        // The enum's type value is what the server receives; a null state throws here before any
        // request is built.
        params.put("agentStatus", state.getType());
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            if (statusCode == ResultCallBack.StatusCode.SUCCESS) {
                // Local state changes only after the server accepts. Because notify is false, this
                // path never calls the registered listeners, even when the state moves to another
                // group.
                updateState(state, false);
                if (callBack != null) {
                    // A success reports no model, so callers read the new value through
                    // getAgentState.
                    callBack.onResult(ResultCallBack.StatusCode.SUCCESS, null, null);
                }
            } else {
                if (callBack != null) {
                    callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
                }
            }
        });
        request.sendAsync();
    }

    /**
     * 获取顾问欢迎语和服务结束语
     *
     * @param callBack 数据回调
     */
    @Override
    public void getAgentAboveWords(ResultCallBack<AgentAboveWords> callBack) {
        HttpRequest request = new GetWordsAbovesRequest();
        request.setCallBack((statusCode, model, errMsg) -> {
            // On success the model is cast to AgentAboveWords; a success with a null model is
            // still reported as FAILED.
            if(statusCode == ResultCallBack.StatusCode.SUCCESS && model != null) {
                if(callBack != null)
                    callBack.onResult(ResultCallBack.StatusCode.SUCCESS, (AgentAboveWords) model, null);
            }
            else {
                if(callBack != null)
                    callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
        });
        request.sendAsync();
    }

    /**
     * 获取顾问配置的分组
     *
     * @param callBack 数据回调
     */
    @Override
    public void getFastReplyGroups(ResultCallBack<List<FastReplyGroup>> callBack) {
        HttpRequest request = new GetCategoriesRequest();
        Map<String, Object> params = new HashMap<>();
        // Fixed filters ask for active custom-script categories whose type list holds VAGENT;
        // typeList goes as a JSON array, not as a Java list.
        params.put("CategoryType", "CUSTOMSCRIPT");
        params.put("status", "ACTIVE");
        JSONArray typeList = new JSONArray();
        typeList.put("VAGENT");
        params.put("typeList", typeList);
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            // The server status is passed through unchanged and the model is cast to a group list;
            // any server error text is dropped.
            if(callBack != null)
                callBack.onResult(statusCode, (List<FastReplyGroup>) model, null);
        });
        request.sendAsync();
    }

    /**
     * 根据不同条件查询顾问配置多个快捷回复内容
     *
     * @param categoryCode 快捷回复分组编号
     * @param content      快捷回复内容
     * @param callBack     数据回调
     */
    @Override
    public void getFastReplyContents(String categoryCode, String content, ResultCallBack<List<FastReplyContent>> callBack) {
        // At least one filter is required, and with both empty no request is sent. Example:
        // categoryCode null and content hi sends only the content key.
        if(TextUtils.isEmpty(categoryCode) && TextUtils.isEmpty(content)) {
            if(callBack != null)
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, "group code and input content is empty");
            return;
        }

        HttpRequest request = new GetCustomerScriptsRequest();
        Map<String, Object> params = new HashMap<>();
        if(!TextUtils.isEmpty(categoryCode))
            params.put("categoryCode", categoryCode);
        if(!TextUtils.isEmpty(content))
            params.put("content", content);
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            if(callBack != null) {
                // Status and list are passed through as given, so a success may carry a null list.
                callBack.onResult(statusCode, (List<FastReplyContent>) model, null);
            }
        });
        request.sendAsync();
    }

    /**
     * 保存欢迎语和离开语
     *
     * @param oldContent 欢迎语
     * @param content    离开语
     * @param back       回调
     */
    @Override
    public void updatePassword(String oldContent, String content, ResultCallBack<?> back) {
        // Only null is checked here, so an empty string still counts as content and is sent. Each
        // non-null argument becomes its own field: oldContent as welContent and content as
        // leaveContent.
        if(oldContent == null && content == null) {
            if (back != null) {
                back.onResult(ResultCallBack.StatusCode.FAILED, null, "content is empty");
            }
            return;
        }

        HttpRequest request = new SaveWordsAbovesRequest();
        Map<String, Object> params = new HashMap<>();
        if(oldContent != null) {
            params.put("welContent", oldContent);
        }
        if(content != null) {
            params.put("leaveContent", content);
        }
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            // Only the status is forwarded; the model and the server's error text are dropped on
            // both branches.
            if(statusCode == ResultCallBack.StatusCode.SUCCESS) {
                if(back != null)
                    back.onResult(ResultCallBack.StatusCode.SUCCESS, null, null);
            }
            else {
                if(back != null)
                    back.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
        });
        request.sendAsync();
    }

    /**
     * 修改快捷回复内容
     *
     * @param id           快捷回复内容Id
     * @param fileData     快捷回复内容
     * @param categoryCode 快捷回复分组编号
     * @param callBack     回调
     */
    @Override
    public void updateAgentProfile(String id, String fileData, String categoryCode, ResultCallBack<?> callBack) {
        // Both id and fileData must be non-empty; a request carries them as id and content.
        if(TextUtils.isEmpty(id) || TextUtils.isEmpty(fileData)) {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, "content id or content is empty");
            }
            return;
        }

        HttpRequest request = new UpdateCustomerScriptRequest();

        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("content", fileData);
        // categoryCode is optional and is left out of the map when empty.
        if(!TextUtils.isEmpty(categoryCode)) {
            params.put("categoryCode", categoryCode);
        }
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            if(statusCode == ResultCallBack.StatusCode.SUCCESS) {
                if(callBack != null)
                    callBack.onResult(ResultCallBack.StatusCode.SUCCESS, null, null);
            }
            else {
                if(callBack != null)
                    callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
        });
        request.sendAsync();
    }

    /**
     * 上传图片
     *
     * @param picLocalPath 图片本地路径
     * @param callBack     回调
     */
    @Override
    public void getAgentSetting(String picLocalPath, ResultCallBack<String> callBack) {
        // An empty path fails before any file access, with no request sent.
        if (TextUtils.isEmpty(picLocalPath)) {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, "nickName and avatarUrl is null");
            }
            return;
        }
        // readFileBytes returns null when the file cannot be opened, which ends the call here with
        // FAILED.
        byte[] bytes = readFileBytes(picLocalPath);
        if (bytes == null) {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, "parse image failed");
            }
            return;
        }
        HttpRequest request = new UploadImage();
        Map<String, Object> params = new HashMap<>();
        // Fixed upload settings: a 120 by 120 thumbnail and a MaxBytes value of 204800, which is
        // 200 KiB.
        params.put("ThumbWidth", 120);
        params.put("ThumbHeight", 120);
        params.put("MaxBytes", 204800);
        // NO_WRAP keeps the Base64 text free of line breaks, so the whole file travels as one
        // string field.
        String base64Str = Base64.encodeToString(bytes, Base64.NO_WRAP);
        params.put("FileBytes", base64Str);
        request.setParams(params);
        request.setCallBack((ResultCallBack<String>) (statusCode, model, errMsg) -> {
            if (callBack != null) {
                // An empty returned string counts as failure. The failure branch passes an empty
                // string rather than null as the model and keeps the server's error text on both
                // branches.
                if (statusCode == ResultCallBack.StatusCode.SUCCESS && !TextUtils.isEmpty(model)) {
                    callBack.onResult(ResultCallBack.StatusCode.SUCCESS, model, errMsg);
                } else {
                    callBack.onResult(ResultCallBack.StatusCode.FAILED, "", errMsg);
                }
            }
        });
        request.sendAsync();
    }

    /**
     * 更新顾问工作时间表
     *
     * @param info     工作时间表
     * @param callBack 回调
     */
    @Override
    public void setWorkingSchedule(WorkingScheduleInfo info, ResultCallBack<?> callBack) {
        // A null schedule fails at once; none of the info getters are called in that case.
        if(info == null) {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, "nickName and avatarUrl is null");
            }
            return;
        }
        HttpRequest request = new UpdateAgentWorkingSchedule();
        Map<String, Object> params = new HashMap<>();

        // The schedule is built as one nested JSONObject placed under the workingSchedule key
        // rather than as flat params.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("venAgentUid", info.getVenAgentUid());
            jsonParams.put("timeZone", info.getTimeZone());

            JSONArray jsonArray = new JSONArray();
            // Each day list is optional: a null or empty list becomes an empty JSON array and
            // empty entries are skipped, so every day key is always present. Example: a list of a,
            // null and b sends the array a, b.
            if(info.getSun() != null && info.getSun().size() > 0) {
                for (String date : info.getSun()) {
                    if(!TextUtils.isEmpty(date))
                        jsonArray.put(date);
                }
            }
            jsonParams.put("sun", jsonArray);

            jsonArray = new JSONArray();
            if(info.getMon() != null && info.getMon().size() > 0) {
                for (String date : info.getMon()) {
                    if(!TextUtils.isEmpty(date))
                        jsonArray.put(date);
                }
            }
            jsonParams.put("mon", jsonArray);

            jsonArray = new JSONArray();
            if(info.getTue() != null && info.getTue().size() > 0) {
                for (String date : info.getTue()) {
                    if(!TextUtils.isEmpty(date))
                        jsonArray.put(date);
                }
            }
            jsonParams.put("tue", jsonArray);

            jsonArray = new JSONArray();
            if(info.getWed() != null && info.getWed().size() > 0) {
                for (String date : info.getWed()) {
                    if(!TextUtils.isEmpty(date))
                        jsonArray.put(date);
                }
            }
            jsonParams.put("wed", jsonArray);

            jsonArray = new JSONArray();
            if(info.getThu() != null && info.getThu().size() > 0) {
                for (String date : info.getThu()) {
                    if(!TextUtils.isEmpty(date))
                        jsonArray.put(date);
                }
            }
            jsonParams.put("thu", jsonArray);

            jsonArray = new JSONArray();
            if(info.getFri() != null && info.getFri().size() > 0) {
                for (String date : info.getFri()) {
                    if(!TextUtils.isEmpty(date))
                        jsonArray.put(date);
                }
            }
            jsonParams.put("fri", jsonArray);

            jsonArray = new JSONArray();
            if(info.getSat() != null && info.getSat().size() > 0) {
                for (String date : info.getSat()) {
                    if(!TextUtils.isEmpty(date))
                        jsonArray.put(date);
                }
            }
            jsonParams.put("sat", jsonArray);

            // workdays and offdays get the same filtering as the seven weekday lists, so they also
            // always appear, possibly as empty arrays.
            jsonArray = new JSONArray();
            if(info.getWorkdays() != null && info.getWorkdays().size() > 0) {
                for (String date : info.getWorkdays()) {
                    if(!TextUtils.isEmpty(date))
                        jsonArray.put(date);
                }
            }
            jsonParams.put("workdays", jsonArray);

            jsonArray = new JSONArray();
            if(info.getOffdays() != null && info.getOffdays().size() > 0) {
                for (String date : info.getOffdays()) {
                    if(!TextUtils.isEmpty(date))
                        jsonArray.put(date);
                }
            }
            jsonParams.put("offdays", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("workingSchedule", jsonParams);
        request.setParams(params);
        // The status passes through, and the model is never forwarded to the caller.
        request.setCallBack((statusCode, model, errMsg) -> {
            if(callBack != null) {
                callBack.onResult(statusCode, null, null);
            }
        });
        request.sendAsync();
    }

    /**
     * 发送邮箱验证码
     *
     * @param email    邮箱
     * @param callBack 数据回调
     */
    @Override
    public void getUnreadCount(String email, ResultCallBack<Integer> callBack) {
        // The email is sent as given with no empty check. On success the model is cast to Integer,
        // and a null model is reported as FAILED.
        HttpRequest request = new SendEmailVerifyCodeRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            if(statusCode == ResultCallBack.StatusCode.SUCCESS && model != null) {
                if(callBack != null) {
                    callBack.onResult(statusCode, (Integer) model, null);
                }
            }
            else {
                if(callBack != null)
                    callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
        });
        request.sendAsync();
    }

    /**
     * 获取时区列表
     *
     * @param callBack 数据回调
     */
    @Override
    public void getTimeZoneList(ResultCallBack<List<TimeZoneListInfo>> callBack) {
        HttpRequest request = new GetTimeZoneListRequest();
        Map<String, Object> params = new HashMap<>();
        // The device's current locale from OSUtils is sent along with the request.
        params.put("locale", OSUtils.getCurrentLocale());
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            if(callBack != null) {
                // Status and list pass through unchanged, so a success can carry a null list.
                callBack.onResult(statusCode, (List<TimeZoneListInfo>) model, null);
            }
        });
        request.sendAsync();
    }

    /**
     * 校验邮箱验证码
     *
     * @param email    邮箱
     * @param code     验证码
     * @param callBack 回调
     */
    @Override
    public void getSessionCount(String email, String code, ResultCallBack<Integer> callBack) {
        // The email and the verificationCode are sent without checks; the status and the
        // Integer-cast model pass straight through, including a null model on success.
        HttpRequest request = new CheckEmailVerifyCodeRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("verificationCode", code);
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            if (callBack != null) {
                callBack.onResult(statusCode, (Integer) model, null);
            }
        });
        request.sendAsync();
    }

    /**
     * 更新顾问昵称和头像
     *
     * @param nickname 昵称
     * @param avatar   头像地址
     * @param callBack 回调
     */
    @Override
    public void transferSession(String nickname, String avatar, ResultCallBack<?> callBack) {
        // At least one of nickname and avatar must be non-empty, and each empty one is left out of
        // the request.
        if (TextUtils.isEmpty(nickname) && TextUtils.isEmpty(avatar)) {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, "nickName and avatarUrl is null");
            }
            return;
        }

        HttpRequest request = new UpdateAgentInfoRequest();
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(nickname)) {
            params.put("nickName", nickname);
        }
        if (!TextUtils.isEmpty(avatar)) {
            params.put("avatarUrl", avatar);
        }
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            if (callBack != null) {
                // The local record updates sit inside this check, so with a null callBack a
                // successful server update leaves the stored profile unchanged.
                if (statusCode == ResultCallBack.StatusCode.SUCCESS) {
                    //更新顾问个人信息
                    if (!TextUtils.isEmpty(nickname) || !TextUtils.isEmpty(avatar)) {
                        // Both stores receive the raw arguments, including an empty one, keyed by
                        // the current account uid.
                        AgentRecord.getInstance().updateAgentProfile(IMPlusAccountManager.getInstance().getUid(), nickname, avatar);
                        ContactRecord.getInstance().updateNameAndAvatar(nickname, avatar, IMPlusAccountManager.getInstance().getUid());
                    }
                    // The server's error text is forwarded on both branches, unlike most other
                    // methods here.
                    callBack.onResult(ResultCallBack.StatusCode.SUCCESS, null, errMsg);
                } else {
                    callBack.onResult(ResultCallBack.StatusCode.FAILED, null, errMsg);
                }
            }
        });
        request.sendAsync();
    }

    /**
     * 根据顾问Uid查询客服工作状态信息
     *
     * @param agentUid 顾问uid
     * @param callBack 回调
     */
    @Override
    public void getContactsByIds(List<String> agentUid, ResultCallBack<List<Contact>> callBack) {
        // A null or empty list fails before any request is built.
        if (agentUid == null || agentUid.size() == 0) {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, "agentUid is null");
            }
            return;
        }

        HttpRequest request = new GetAgentStatusRequest();
        Map<String, Object> params = new HashMap<>();
        // Always true after the guard. Empty uids are skipped, so a list holding only empty uids
        // sends an empty array.
        if (agentUid.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (String uid : agentUid) {
                if (!TextUtils.isEmpty(uid)) {
                    jsonArray.put(uid);
                }
            }
            params.put("agentUids", jsonArray);
        }
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            if (statusCode == ResultCallBack.StatusCode.SUCCESS && model != null) {
                List<AgentStatusInfo> agentStatusInfoList = (List<AgentStatusInfo>) model;
                // An empty success list is reported as success with an empty list. Each non-null status is saved
                // as a contact before being returned.
                if (agentStatusInfoList.size() > 0) {
                    List<Contact> contactList = new ArrayList<>();
                    Contact itemTmp;
                    for (AgentStatusInfo info : agentStatusInfoList) {
                        // Null entries are dropped, so the returned list can be shorter than the
                        // server's, and only the non-null entries are saved.
                        if (info != null) {
                            itemTmp = info.toBusinessModel();
                            ContactRecord.getInstance().insertContact(itemTmp);
                            contactList.add(itemTmp);
                        }
                    }
                    if (callBack != null) {
                        callBack.onResult(ResultCallBack.StatusCode.SUCCESS, contactList, null);
                    }
                } else if (callBack != null) {
                    callBack.onResult(ResultCallBack.StatusCode.SUCCESS, new ArrayList<>(), null);
                }
            } else {
                if (callBack != null) {
                    callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
                }
            }
        });
        request.sendAsync();
    }

    /**
     * 获取业务员工作时间表
     *
     * @param callBack 回调
     */
    @Override
    public void getWorkingSchedule(String venAgentUid, ResultCallBack<WorkingScheduleInfo> callBack) {
        // An empty uid fails before any request is sent.
        if (TextUtils.isEmpty(venAgentUid)) {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, "nickName and avatarUrl is null");
            }
            return;
        }

        HttpRequest request = new GetAgentWorkingSchedule();
        Map<String, Object> params = new HashMap<>();
        params.put("venAgentUid", venAgentUid);
        // The device's current locale is sent together with the uid.
        params.put("locale", OSUtils.getCurrentLocale());
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            if(callBack != null) {
                // Status and model pass through unchanged.
                callBack.onResult(statusCode, (WorkingScheduleInfo) model, null);
            }
        });
        request.sendAsync();
    }

    /**
     * 设置默认语言
     *
     * @param comment  语言
     * @param callBack 回调
     */
    @Override
    public void closeSession(String comment, ResultCallBack<?> callBack) {
        HttpRequest request = new UpdateAutoTranslateRequest();
        Map<String, Object> params = new HashMap<>();
        // The comment argument is sent as defaultLocale through the same update request used by
        // setBusyMode and setAutoDispatch, each call setting a different key.
        params.put("defaultLocale", comment);
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            // Success needs both an OK status and a Boolean model of true; a model of false maps
            // to FAILED.
            if(statusCode == ResultCallBack.StatusCode.SUCCESS && model != null) {
                if(callBack != null)
                    callBack.onResult(((Boolean) model) ? ResultCallBack.StatusCode.SUCCESS : ResultCallBack.StatusCode.FAILED, null, null);
            }
            else {
                if(callBack != null)
                    callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
        });
        request.sendAsync();
    }

    /**
     * 删除快捷回复内容
     *
     * @param id 快捷回复内容Id
     * @param callBack 回调
     */
    @Override
    public void kickAgent(String id, ResultCallBack<?> callBack) {
        // An empty id fails without a request.
        if(TextUtils.isEmpty(id)) {
            if(callBack != null)
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, "reply content id is empty");
            return;
        }

        HttpRequest request = new DeleteCustomerScriptRequest();
        Map<String, Object> params = new HashMap<>();
        // Only the id is sent, and the result carries no model.
        params.put("id", id);
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            if(statusCode == ResultCallBack.StatusCode.SUCCESS) {
                if(callBack != null)
                    callBack.onResult(ResultCallBack.StatusCode.SUCCESS, null, null);
            }
            else {
                if(callBack != null)
                    callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
        });
        request.sendAsync();
    }

    /**
     * 获取顾问语言环境列表
     *
     * @param callBack 回调
     */
    @Override
    public void getLocaleList(ResultCallBack<List<LocaleInfo>> callBack) {
        HttpRequest request = new GetVenAgentLocaleListRequest();
        Map<String, Object> params = new HashMap<>();
        // The device's current locale is sent as currentLocale.
        params.put("currentLocale", OSUtils.getCurrentLocale());
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            // A success with a null list is reported as FAILED.
            if(statusCode == ResultCallBack.StatusCode.SUCCESS && model != null) {
                if(callBack != null)
                    callBack.onResult(ResultCallBack.StatusCode.SUCCESS, (List<LocaleInfo>) model, null);
            }
            else {
                if(callBack != null)
                    callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
        });
        request.sendAsync();
    }

    /**
     * 创建快捷回复分组
     *
     * @param groupName 分组名称
     * @param callBack  回调
     */
    @Override
    public void getFastReplyGroup(String groupName, ResultCallBack<FastReplyGroup> callBack) {
        // An empty name fails without a request.
        if(TextUtils.isEmpty(groupName)) {
            if(callBack != null)
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, "group name is empty");
            return;
        }

        // The owner type, category type and status are the same fixed values that
        // getFastReplyGroups filters on.
        HttpRequest request = new CreateRootCategory();
        Map<String, Object> params = new HashMap<>();
        params.put("name", groupName);
        params.put("ownerType", "VAGENT");
        params.put("type", "CUSTOMSCRIPT");
        params.put("status", "ACTIVE");
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            if(callBack != null)
                callBack.onResult(statusCode, (FastReplyGroup) model, null);
        });
        request.sendAsync();
    }

    /**
     * 开启/关闭自动翻译
     *
     * @param open 是否开启
     * @param back 回调
     */
    @Override
    public void setBusyMode(boolean open, ResultCallBack<?> back) {
        HttpRequest request = new UpdateAutoTranslateRequest();
        Map<String, Object> params = new HashMap<>();
        // The boolean is sent as Y or N, the same Y value that readOptionFlag treats as on.
        params.put("automaticTranslation", open ? "Y" : "N");
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            // As in closeSession, success needs an OK status and a Boolean model of true.
            if(statusCode == ResultCallBack.StatusCode.SUCCESS && model != null) {
                if(back != null)
                    back.onResult(((Boolean) model) ? ResultCallBack.StatusCode.SUCCESS : ResultCallBack.StatusCode.FAILED, null, null);
            }
            else {
                if(back != null)
                    back.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
        });
        request.sendAsync();
    }

    /**
     * 新增快捷回复内容
     *
     * @param id      快捷回复分组编号
     * @param content 快捷回复内容
     * @param back    回调
     */
    @Override
    public void updateAgentRemark(String id, String content, ResultCallBack<?> back) {
        // Both arguments must be non-empty; id is sent as categoryCode, so the new content goes
        // into that group.
        if(TextUtils.isEmpty(id) || TextUtils.isEmpty(content)) {
            if(back != null)
                back.onResult(ResultCallBack.StatusCode.FAILED, null, "group code or content is empty");
            return;
        }

        HttpRequest request = new AddCustomerScriptRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("categoryCode", id);
        params.put("content", content);
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            if(back != null)
                back.onResult(statusCode, null, null);
        });
        request.sendAsync();
    }

    /**
     * 更新快捷回复内容排序
     *
     * @param sortInfoList 排序信息
     * @param callBack     回调
     */
    @Override
    public void updateSortInfo(List<SortInfo> sortInfoList, ResultCallBack<?> callBack) {
        // A null or empty list fails without a request.
        if (sortInfoList == null || sortInfoList.size() == 0) {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, "sort list is empty");
            }
            return;
        }
        HttpRequest request = new UpdateCustomerScriptSort();
        Map<String, Object> params = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject obj;
            // Each entry becomes an object with id and sortNo. Example: the items (5, 1) and (7,
            // 2) send sortInfos as the array [{id:5, sortNo:1}, {id:7, sortNo:2}].
            for (SortInfo item : sortInfoList) {
                obj = new JSONObject();
                obj.put("id", item.getId());
                obj.put("sortNo", item.getSortNo());
                jsonArray.put(obj);
            }
            params.put("sortInfos", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            if (statusCode == ResultCallBack.StatusCode.SUCCESS) {
                if (callBack != null) {
                    callBack.onResult(ResultCallBack.StatusCode.SUCCESS, null, null);
                }
            } else {
                if (callBack != null) {
                    callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
                }
            }
        });
        request.sendAsync();
    }

    /**
     * 开启/关闭静默邮件通知
     *
     * @param open     是否开启
     * @param callBack 回调
     */
    @Override
    public void setAutoDispatch(boolean open, ResultCallBack<?> callBack) {
        HttpRequest request = new UpdateAutoTranslateRequest();
        Map<String, Object> params = new HashMap<>();
        // The same update request with the silenceEmailNotice key, sent as Y or N.
        params.put("silenceEmailNotice", open ? "Y" : "N");
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            // Success needs an OK status and a Boolean model of true, and anything else reports
            // FAILED.
            if (statusCode == ResultCallBack.StatusCode.SUCCESS && model != null) {
                if (callBack != null)
                    callBack.onResult(((Boolean) model) ? ResultCallBack.StatusCode.SUCCESS : ResultCallBack.StatusCode.FAILED, null, null);
            } else {
                if (callBack != null)
                    callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
        });
        request.sendAsync();
    }

    /**
     * 更新分组排序
     *
     * @param sortInfoList 排序信息
     * @param callBack     回调
     */
    @Override
    public void saveSortOrder(List<SortInfo> sortInfoList, ResultCallBack<?> callBack) {
        // A null or empty list fails without a request.
        if (sortInfoList == null || sortInfoList.size() == 0) {
            if (callBack != null)
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, "sort list is empty");
            return;
        }
        // Builds the same id and sortNo array as updateSortInfo, but sends it as categorySortList
        // and passes the status through.
        HttpRequest request = new UpdateCategorySortNo();
        Map<String, Object> params = new HashMap<>();

        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject obj;
            for (SortInfo item : sortInfoList) {
                obj = new JSONObject();
                obj.put("id", item.getId());
                obj.put("sortNo", item.getSortNo());
                jsonArray.put(obj);
            }
            params.put("categorySortList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            if (callBack != null)
                callBack.onResult(statusCode, null, null);
        });
        request.sendAsync();
    }

    /**
     * 删除分组
     *
     * @param groupId  分组Id
     * @param callBack 回调
     */
    @Override
    public void removeAgentGroup(long groupId, ResultCallBack<?> callBack) {
        // Zero is treated as no id; any other value, negative ones included, is sent.
        if (groupId == 0) {
            if (callBack != null)
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, "group id is zero");
            return;
        }
        HttpRequest request = new DeleteCategoryRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("id", groupId);
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            if (callBack != null)
                callBack.onResult(statusCode, null, null);
        });
        request.sendAsync();
    }

    /**
     * 修改分组名称
     *
     * @param groupId  分组Id
     * @param name     分组名称
     * @param callBack 回调
     */
    @Override
    public void updateAgentGroup(long groupId, String name, ResultCallBack<?> callBack) {
        // Only the id is checked, so a null or empty name is still sent.
        if (groupId == 0) {
            if (callBack != null)
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, "group id is zero");
            return;
        }
        HttpRequest request = new UpdateCategoryRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("id", groupId);
        params.put("name", name);
        // Status is set to ACTIVE on every rename.
        params.put("status", "ACTIVE");
        request.setParams(params);
        request.setCallBack((statusCode, model, errMsg) -> {
            if (callBack != null)
                callBack.onResult(statusCode, null, null);
        });
        request.sendAsync();
    }

    /**
     * 获取顾问配置项
     *
     * @param callBack 回调
     */
    @Override
    public void getConfigOptions(ResultCallBack<ConfigOptionInfo> callBack) {
        HttpRequest request = new GetVendorAgentOptionRequest();
        request.setCallBack((statusCode, model, errMsg) -> {
            // A success with a null model is reported as FAILED.
            if (statusCode == ResultCallBack.StatusCode.SUCCESS && model != null) {
                if (callBack != null)
                    callBack.onResult(ResultCallBack.StatusCode.SUCCESS, (ConfigOptionInfo) model, null);
            } else {
                if (callBack != null)
                    callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
        });
        request.sendAsync();
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // Only the listeners are cleared; state keeps its last value until initialize resets it.
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Stores a new state and, when notify is true, calls the listeners only if isStateChange
     * reports a move between state groups. setAgentState calls it with notify false.
     */
    public void updateState(AgentState state, boolean notify) {
        // Setting the same state again does nothing, not even a notification.
        if (this.state == state)
            return;
        boolean isEffect;
        // Must run before this.state is overwritten, since isStateChange compares against the old
        // value.
        isEffect = isStateChange(state);
        // Passed to listeners as their second argument: false when the old state was UNKNOW and
        // true otherwise. Example: UNKNOW to IDLE gives false, BUSY to IDLE gives true.
        boolean isFirst = this.state != AgentState.UNKNOW;
        // Stored before the listeners run, so getAgentState called inside onChanged already
        // returns the new value.
        this.state = state;
        // With notify false, or a move inside one group such as IDLE to NO_DISTURB, the state
        // changes silently.
        if (notify && isEffect) {
            if (listeners != null && listeners.size() > 0) {
                // Listeners are walked under the same class lock that add and remove take, and over a
                // copy, so a listener that adds or removes a listener from inside onChanged (on the
                // same thread, which already holds the lock) does not break the loop.
                synchronized (IMPlusAgentManager.class) {
                    for (OnAgentStateChangedListener l : new ArrayList<>(listeners)) {
                        if (l != null) {
                            l.onChanged(state, isFirst);
                        }
                    }
                }
            }
        }
    }

    /**
     * Groups states so that only a move into a different group counts. IDLE and NO_DISTURB form
     * one group; LOGOUT, OFF_WORK and OFFLINE form another; LEAVE and BUSY each stand alone.
     * Example: OFFLINE to BUSY is true and OFF_WORK to LOGOUT is false. Any other target state,
     * UNKNOW among them, returns false.
     */
    private boolean isStateChange(AgentState state) {
        boolean isEffect;
        switch (state) {
            case LEAVE:
                isEffect = this.state == AgentState.LEAVE ? false : true;
                break;
            case IDLE:
            case NO_DISTURB:
                isEffect = (this.state == AgentState.IDLE || this.state == AgentState.NO_DISTURB) ? false : true;
                break;
            case BUSY:
                isEffect = this.state == AgentState.BUSY ? false : true;
                break;
            case LOGOUT:
            case OFF_WORK:
            case OFFLINE:
                isEffect = (this.state == AgentState.LOGOUT || this.state == AgentState.OFF_WORK || this.state == AgentState.OFFLINE) ? false : true;
                break;
            default:
                isEffect = false;
                break;
        }
        return isEffect;
    }

    /**
     * Returns defVal unless the info, the current uid and the agent option item are all present
     * and the item belongs to the current uid.
     */
    private boolean readOptionFlag(ConfigOptionInfo info, String target, boolean defVal) {
        if (info == null) {
            return defVal;
        }
        String currentUid = IMPlusAccountManager.getInstance().getUid();
        if (TextUtils.isEmpty(currentUid)) {
            return defVal;
        }
        ConfigOptionItem optionItem = info.getAgentOption();
        if (optionItem == null) {
            return defVal;
        }
        // The owner code must match the current uid ignoring case; an option item owned by another
        // uid yields defVal.
        if (StringUtils.isEqualsIgnoreCase(optionItem.getOwnerCode(), currentUid)) {
            for (ConfigOptionDetail detail : optionItem.getVenOptionList()) {
                if (detail == null) {
                    continue;
                }
                // The first detail whose code matches decides the result, and later duplicates are
                // not read. A value other than Y gives false, not defVal, and the compare uses
                // isEquals rather than the case-ignoring check applied to the owner.
                if (StringUtils.isEquals(target, detail.getOptionCode())) {
                    return StringUtils.isEquals("Y", detail.getOptionValue()) ? true : false;
                }
            }
        }
        return defVal;
    }

    /**
     * Reads the file into one array sized from available() with a single read call; any exception
     * is logged with L.e.
     */
    private byte[] readFileBytes(String localPath) {
        byte[] dataArr = null;
        // try-with-resources closes the stream whether the read succeeds or throws.
        try (FileInputStream fis = new FileInputStream(localPath)) {
            dataArr = new byte[fis.available()];
            fis.read(dataArr);
        } catch (Exception e) {
            L.e("internalUploadImageFile Exception:" + e.getMessage());
        }
        // Null comes back when the failure happens before the array is allocated, which
        // getAgentSetting turns into FAILED.
        return dataArr;
    }


}
