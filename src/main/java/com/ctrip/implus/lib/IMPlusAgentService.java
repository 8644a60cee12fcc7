/*
 * Declares the agent-side operations of the SDK. They cover reading and changing the agent's
 * online state with listener registration, and updates to profile, password and working schedule.
 * They also cover quick-reply groups and contents, system settings and contacts, agent-group
 * edits, sort order, and time zone and locale lists. Session actions include close, transfer,
 * counts and kick. Apart from getAgentState and the two listener methods, each operation delivers
 * its outcome through a ResultCallBack typed with the value it hands back.
 */
package com.ctrip.implus.lib;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.listener.OnAgentStateChangedListener;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.model.ConfigOptionInfo;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.SortInfo;
import com.ctrip.implus.lib.network.model.AgentAboveWords;
import com.ctrip.implus.lib.network.model.FastReplyContent;
import com.ctrip.implus.lib.network.model.FastReplyGroup;
import com.ctrip.implus.lib.network.model.LocaleInfo;
import com.ctrip.implus.lib.network.model.TimeZoneListInfo;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;
import com.ctrip.implus.lib.sdkenum.AgentState;

import java.util.List;

/**
 * Calls that only change state take the wildcard ResultCallBack<?>, so callers get success or
 * failure but no typed result value.
 */
public interface IMPlusAgentService {

    /**
     * 获取客服在线状态
     */
    AgentState getAgentState();

    /**
     * 添加状态监听
     */
    void addAgentStateListener(OnAgentStateChangedListener onAgentStateChangedListener);

    /**
     *  移除监听
     * @param onAgentStateChangedListener
     */
    void removeAgentStateListener(OnAgentStateChangedListener onAgentStateChangedListener);

    /**
     * 修改客服在线状态
     *
     * @param state
     */
    void setAgentState(AgentState state, ResultCallBack<?> resultCallBack);

    /**
     * Sends name, nick name and work id together in one call, and the callback carries no typed
     * result.
     */
    void updateAgentProfile(String name, String nickName, String workId,
                            ResultCallBack<?> callBack);

    /**
     * Takes the same WorkingScheduleInfo type that getWorkingSchedule hands back for a given time
     * string.
     */
    void setWorkingSchedule(WorkingScheduleInfo workingScheduleInfo, ResultCallBack<?> callBack);

    /**
     * 获取快捷回复内容
     */
    void getFastReplyContents(String groupId, String searchKey,
                              ResultCallBack<List<FastReplyContent>> callBack);

    /**
     * 获取客服信息
     * @param callBack
     */
     void loadAgentInfo(ResultCallBack<AgentInfo> callBack);

    /**
     * 刷新客服信息
     *
     * @param callBack
     */
     void refreshAgentInfo(ResultCallBack<AgentInfo> callBack);

    /**
     * 获取自定义分组
     *
     * @param callBack
     */
     void getFastReplyGroups(ResultCallBack<List<FastReplyGroup>> callBack);

    /**
     * 获取自定义分组中的话术
     *
     * @param callBack
     */
     void getFastReplyGroup(String fastReplyType, ResultCallBack<FastReplyGroup> callBack);

    /**
     * Takes the current and the new password together in one call, and the callback carries no
     * typed result.
     */
    void updatePassword(String oldPass,String newPass,ResultCallBack<?> callBack);

    /**
     * 获取系统设置-客服设置
     */
    void getAgentSetting(String agentId, ResultCallBack<String> callBack);

    /**
     * 获取系统设置-配置选项
     */
    void getConfigOptions(ResultCallBack<ConfigOptionInfo> callBack);

    /**
     * 获取配置-客服信息
     */
    void getContactsByIds(List<String> ids, ResultCallBack<List<Contact>> callBack);

    /**
     * 设置自动分配
     */
     void setAutoDispatch(boolean autoDispatch,ResultCallBack<?> callBack);

    /**
     * 客服状态-忙碌状态
     */
     void setBusyMode(boolean busyMode,ResultCallBack<?> callBack);

    /**
     * 编辑客服组
     *
     * @param groupId
     * @param groupName
     */
    void updateAgentGroup(long groupId, String groupName,ResultCallBack<?> callBack);

    /**
     * 删除客服组
     *
     * @param groupId
     */
    void removeAgentGroup(long groupId,ResultCallBack<?> callBack);

    /**
     * 查询客服备注
     *
     * @param agent
     */
    void updateAgentRemark(String agent,String remark,ResultCallBack<?> callBack);

    /**
     * 保存排序
     *
     * @param list
     */
    void saveSortOrder(List<SortInfo> list,ResultCallBack<?> callBack);

    /**
     * 更新排序信息
     *
     * @param list
     */
    void updateSortInfo(List<SortInfo> list,ResultCallBack<?> callBack);

    /**
     * 获取时区列表
     *
     * @param callBack
     */
     void getTimeZoneList(ResultCallBack<List<TimeZoneListInfo>> callBack);

    /**
     * 获取国际化语言
     *
     * @param callBack
     */
     void getLocaleList(ResultCallBack<List<LocaleInfo>> callBack);

    /**
     * 获取管家置顶话
     *
     * @param callBack
     */
     void getAgentAboveWords(ResultCallBack<AgentAboveWords> callBack);

    /**
     * 关闭会话
     *
     * @param sessionId
     * @param callBack
     */
     void closeSession(String sessionId,ResultCallBack<?> callBack);

    /**
     * 客服建会话数
     */
     void getSessionCount(String startTime, String endTime, ResultCallBack<Integer> callBack);

    /**
     * 客服在线工时
     *
     * @param time
     * @param callBack
     */
     void getWorkingSchedule(String time, ResultCallBack<WorkingScheduleInfo> callBack);

    /**
     * 转接会话
     *
     * @param sessionId
     * @param fromAgent
     * @param callBack
     */
     void transferSession(String sessionId, String fromAgent, ResultCallBack<?> callBack);

    /**
     * 获取消息未读列表
     *
     * @param fromAgent
     * @param callBack
     */
     void getUnreadCount(String fromAgent, ResultCallBack<Integer> callBack);

    /**
     * 踢出客服
     *
     * @param fromAgent
     * @param callBack
     */
     void kickAgent(String fromAgent, ResultCallBack<?> callBack);
}
