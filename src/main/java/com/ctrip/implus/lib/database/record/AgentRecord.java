/*
 * Keeps the logged-in agent's profile in the local agent table, converting between the network
 * AgentInfo model and the stored Agent entity through one shared instance. List and config fields
 * are stored as fastjson strings, with an empty string standing for null, and are parsed back on
 * read. Email and locale share one extra string built by AgentInfo.serialExtStr. insertAgent
 * upserts by agent id and calls updateAgent when exactly one row exists, while the lookup methods
 * find a row by uid. Writes go through the write session and some reads through the read session,
 * both supplied by BaseRecord.
 */
package com.ctrip.implus.lib.database.record;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ctrip.implus.lib.database.model.Agent;
import com.ctrip.implus.lib.database.model.AgentDao;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.model.ConfigOptionInfo;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;

/**
 * 登录成功的坐席信息表
 */

public class AgentRecord extends BaseRecord {

    /**
     * Created lazily by the synchronized getInstance, so all callers share one AgentRecord.
     */
    private static AgentRecord instance;

    private AgentRecord() {
    }

    public static synchronized AgentRecord getInstance() {
        if (instance == null) {
            instance = new AgentRecord();
        }

        return instance;
    }

    /**
     * AgentInfo 转 Agent
     */
    public Agent toAgent(AgentInfo agentInfo) {
        if (agentInfo != null) {
            Agent agent = new Agent();
            agent.setAgentId(agentInfo.getId());
            agent.setAgentUid(agentInfo.getCtripUid());
            // The int business unit id is widened to Long here; toAgentInfo narrows it back and
            // turns a missing value into 0.
            agent.setBuId(Long.valueOf(agentInfo.getBuId()));
            agent.setLoginName(agentInfo.getLoginName());
            agent.setNickName(agentInfo.getNickName());
            agent.setAgentRefId(agentInfo.getAgentRefId());
            agent.setAvatar(agentInfo.getAvatar());
            agent.setDisableSetting(agentInfo.isDisableSetting());
            agent.setShowSingleChatTab(agentInfo.isShowSingleChat());
            agent.setShowSystemNoticeTab(agentInfo.isShowSystemNotify());
            // A null list is stored as an empty string, while an empty list serializes to [] and a
            // list of a and b becomes the JSON text ["a","b"], which toAgentInfo parses back to
            // the same two strings.
            agent.setSystemNotifyBizTypes((null != agentInfo.getSystemNotifyBizTypes()) ? JSON.toJSONString(agentInfo.getSystemNotifyBizTypes()) : "");
            agent.setC2bCloseTransferMasterBizTypes((null != agentInfo.getC2BCloseTransferMasterAgentBizTypes()) ? JSON.toJSONString(agentInfo.getC2BCloseTransferMasterAgentBizTypes()) : "");
            agent.setO2bNotAllowCloseBizTypes((null != agentInfo.getO2BNotAllowCloseBizTypes()) ? JSON.toJSONString(agentInfo.getO2BNotAllowCloseBizTypes()) : "");
            agent.setBizTypeAllowActiveWhenClose((null != agentInfo.getBizTypesAllowActiveWhenClose()) ? JSON.toJSONString(agentInfo.getBizTypesAllowActiveWhenClose()) : "");
            agent.setUrlToCardDomains((null != agentInfo.getUrl2CardDomains()) ? JSON.toJSONString(agentInfo.getUrl2CardDomains()) : "");
            agent.setDepartments((null != agentInfo.getDepartments()) ? JSON.toJSONString(agentInfo.getDepartments()) : "");
            agent.setOptionConfig(null != agentInfo.getConfigOptionInfo() ? JSON.toJSONString(agentInfo.getConfigOptionInfo()) : "");
            agent.setExtraStr(AgentInfo.serialExtStr(agentInfo.getEmail(), agentInfo.getLocaleName()));
            return agent;
        }
        return null;
    }

    /**
     * Agent 转 AgentInfo
     */
    public AgentInfo toAgentInfo(Agent agent) {
        // Returns null for a null agent. Each JSON column is parsed only when non-empty, so a
        // stored empty string becomes a null list or config, while a stored [] becomes an empty
        // list.
        if (agent != null) {
            AgentInfo agentInfo = new AgentInfo();
            agentInfo.setId(agent.getAgentId());
            agentInfo.setCtripUid(agent.getAgentUid());

            // A null stored bu id defaults to 0; intValue keeps only the low 32 bits of the Long.
            int buId = 0;
            if (agent.getBuId() != null) {
                buId = agent.getBuId().intValue();
            }
            agentInfo.setBuId(buId);
            agentInfo.setLoginName(agent.getLoginName());
            agentInfo.setNickName(agent.getNickName());
            agentInfo.setAgentRefId(agent.getAgentRefId());
            agentInfo.setAvatar(agent.getAvatar());
            agentInfo.setDisableSetting(agent.getDisableSetting());
            agentInfo.setShowSingleChat(agent.getShowSingleChatTab());
            agentInfo.setShowSystemNotify(agent.getShowSystemNoticeTab());

            if (!TextUtils.isEmpty(agent.getSystemNotifyBizTypes())) {
                agentInfo.setSystemNotifyBizTypes(JSON.parseArray(agent.getSystemNotifyBizTypes(), String.class));
            } else {
                agentInfo.setSystemNotifyBizTypes(null);
            }
            if (!TextUtils.isEmpty(agent.getC2bCloseTransferMasterBizTypes())) {
                agentInfo.setC2BCloseTransferMasterAgentBizTypes(JSON.parseArray(agent.getC2bCloseTransferMasterBizTypes(), String.class));
            } else {
                agentInfo.setC2BCloseTransferMasterAgentBizTypes(null);
            }
            if (!TextUtils.isEmpty(agent.getO2bNotAllowCloseBizTypes())) {
                agentInfo.setO2BNotAllowCloseBizTypes(JSON.parseArray(agent.getO2bNotAllowCloseBizTypes(), String.class));
            } else {
                agentInfo.setO2BNotAllowCloseBizTypes(null);
            }
            if (!TextUtils.isEmpty(agent.getBizTypeAllowActiveWhenClose())) {
                agentInfo.setBizTypesAllowActiveWhenClose(JSON.parseArray(agent.getBizTypeAllowActiveWhenClose(), String.class));
            } else {
                agentInfo.setBizTypesAllowActiveWhenClose(null);
            }
            if (!TextUtils.isEmpty(agent.getUrlToCardDomains())) {
                agentInfo.setUrl2CardDomains(JSON.parseArray(agent.getUrlToCardDomains(), String.class));
            } else {
                agentInfo.setUrl2CardDomains(null);
            }
            if (!TextUtils.isEmpty(agent.getDepartments())) {
                agentInfo.setDepartments(JSON.parseArray(agent.getDepartments(), String.class));
            } else {
                agentInfo.setDepartments(null);
            }
            if (!TextUtils.isEmpty(agent.getOptionConfig())) {
                agentInfo.setConfigOptionInfo(JSON.parseObject(agent.getOptionConfig(), ConfigOptionInfo.class));
            } else {
                agentInfo.setConfigOptionInfo(null);
            }
            // Email and locale are both decoded from the single extra string written by
            // serialExtStr.
            agentInfo.setEmail(AgentInfo.deserializeEmail(agent.getExtraStr()));
            agentInfo.setLocaleName(AgentInfo.deserializeLocaleName(agent.getExtraStr()));
            return agentInfo;
        }
        return null;
    }

    /**
     * 获取C端配置对象
     */
    public ConfigOptionInfo getCurrentConfigOptionInfo() {
        // Returns null when there is no current uid, no matching row or no stored config; a
        // malformed config string throws from the parser, since nothing here catches it.
        ConfigOptionInfo configOptionInfo = null;
        String uid = IMPlusAccountManager.getInstance().getUid();
        if (!TextUtils.isEmpty(uid)) {
            // The uid is lowercased before matching Agent_uid, so a row is found only if its
            // stored uid is lowercase; the other uid lookups in this class match the argument as
            // given.
            uid = StringUtils.toLowerCase(uid);
            // limit(1) before unique() keeps unique() from failing when several rows share a uid,
            // returning the first instead.
            Agent agent = getWriteSession().getAgentDao().queryBuilder()
                    .where(AgentDao.Properties.Agent_uid.eq(uid))
                    .limit(1)
                    .unique();
            if (null != agent) {
                if (!TextUtils.isEmpty(agent.getOptionConfig())) {
                    configOptionInfo = JSON.parseObject(agent.getOptionConfig(), ConfigOptionInfo.class);
                }
            }
        }
        return configOptionInfo;
    }

    /**
     * 保存登录坐席信息
     *
     * @param agentInfo。
     * @return 若agentInfo为null 或 agentInfo.id = 0 或 ctripUid为空，则return -1
     */
    public long insertAgent(AgentInfo agentInfo) {
        L.d("enter insertAgent method");
        long result = -1;
        // A null argument, an id of 0 or an empty uid returns -1 without touching the table.
        if (null == agentInfo || agentInfo.getId() == 0 || TextUtils.isEmpty(agentInfo.getCtripUid())) {
            L.w("insertAgent; param is null");
            return result;
        }

        try {
            // Rows are matched on agent id rather than uid, so repeated saves of one agent keep to
            // one row.
            List<com.ctrip.implus.lib.database.model.Agent> agents = getWriteSession().getAgentDao().queryBuilder()
                    .where(AgentDao.Properties.Agent_id.eq(agentInfo.getId()))
                    .list();
            Agent agent = null;
            if (CollectionUtils.isEmpty(agents)) {
                //插入
                agent = toAgent(agentInfo);
                // result becomes the new row id only on the insert paths; the single-row update
                // path leaves it at -1, so -1 alone does not tell a rejected call from a completed
                // update.
                result = getWriteSession().getAgentDao().insert(agent);
            } else if (agents.size() == 1) {
                //更新
                agent = agents.get(0);
                updateAgent(agentInfo, agent);
            } else {
                //删除，插入
                getWriteSession().getAgentDao().deleteInTx(agents);
                agent = toAgent(agentInfo);
                result = getWriteSession().getAgentDao().insert(agent);
            }
            L.d("exit insertAgent method; result = " + result);
        } catch (Exception e) {
            // Exceptions are logged and swallowed; result keeps whatever value it held when the
            // failure happened.
            L.e(e.getMessage());
            L.exception(e);
        }
        return result;
    }

    public boolean updateAgentProfile(final String uid, final String nickName, final String avatar) {
        // An empty uid returns false at once.
        if (TextUtils.isEmpty(uid))
            return false;

        try {
            // Finds the row through the read session and writes it back through the write session;
            // the uid is used exactly as given.
            Agent agent = getReadSession().getAgentDao().queryBuilder().where(AgentDao.Properties.Agent_uid.eq(uid))
                    .limit(1)
                    .unique();
            if (agent != null) {
                // Only non-empty values overwrite, so passing null or an empty string for one
                // field leaves it unchanged while the other is still updated.
                if (!TextUtils.isEmpty(nickName)) {
                    agent.setNickName(nickName);
                }
                if (!TextUtils.isEmpty(avatar)) {
                    agent.setAvatar(avatar);
                }
                getWriteSession().getAgentDao().update(agent);
                // true means a matching row was found and updated; no row, or an exception, gives
                // false.
                return true;
            }
        } catch (Exception e) {
            L.exception(e);
        }

        return false;
    }

    public AgentInfo getAgentInfoByUid(final String uid) {
        if (TextUtils.isEmpty(uid))
            return null;

        // This query has no try block, so database errors reach the caller; a missing row gives
        // null through toAgentInfo.
        Agent agent = getReadSession().getAgentDao().queryBuilder().where(AgentDao.Properties.Agent_uid.eq(uid))
                .limit(1)
                .unique();
        return toAgentInfo(agent);
    }

    /**
     * 更新agentInfo对应的agent
     */
    public boolean updateAgent(AgentInfo agentInfo, Agent agent) {
        // Either id being 0 returns false before any change is made.
        if (agentInfo == null || agentInfo.getId() == 0 || agent == null || agent.getId() == 0)
            return false;

        try {
            // Login name, nick name and avatar change only when the new value is non-empty, but
            // the fields set below are overwritten every time, so a null list in agentInfo clears
            // the stored one to an empty string.
            if (!TextUtils.isEmpty(agentInfo.getLoginName())) {
                agent.setLoginName(agentInfo.getLoginName());
            }

            if (!TextUtils.isEmpty(agentInfo.getNickName())) {
                agent.setNickName(agentInfo.getNickName());
            }

            if (!TextUtils.isEmpty(agentInfo.getAvatar())) {
                agent.setAvatar(agentInfo.getAvatar());
            }

            // The agent id itself is not changed here; insertAgent passes the row it already
            // matched on that id.
            agent.setAgentUid(agentInfo.getCtripUid());
            agent.setBuId(Long.valueOf(agentInfo.getBuId()));
            agent.setDisableSetting(agentInfo.isDisableSetting());
            agent.setShowSingleChatTab(agentInfo.isShowSingleChat());
            agent.setShowSystemNoticeTab(agentInfo.isShowSystemNotify());
            agent.setSystemNotifyBizTypes((null != agentInfo.getSystemNotifyBizTypes()) ? JSON.toJSONString(agentInfo.getSystemNotifyBizTypes()) : "");
            agent.setC2bCloseTransferMasterBizTypes((null != agentInfo.getC2BCloseTransferMasterAgentBizTypes()) ? JSON.toJSONString(agentInfo.getC2BCloseTransferMasterAgentBizTypes()) : "");
            agent.setO2bNotAllowCloseBizTypes((null != agentInfo.getO2BNotAllowCloseBizTypes()) ? JSON.toJSONString(agentInfo.getO2BNotAllowCloseBizTypes()) : "");
            agent.setBizTypeAllowActiveWhenClose((null != agentInfo.getBizTypesAllowActiveWhenClose()) ? JSON.toJSONString(agentInfo.getBizTypesAllowActiveWhenClose()) : "");
            agent.setUrlToCardDomains((null != agentInfo.getUrl2CardDomains()) ? JSON.toJSONString(agentInfo.getUrl2CardDomains()) : "");
            agent.setDepartments((null != agentInfo.getDepartments()) ? JSON.toJSONString(agentInfo.getDepartments()) : "");
            agent.setOptionConfig(null != agentInfo.getConfigOptionInfo() ? JSON.toJSONString(agentInfo.getConfigOptionInfo()) : "");
            agent.setExtraStr(AgentInfo.serialExtStr(agentInfo.getEmail(), agentInfo.getLocaleName()));
            // Returns true only once the update has run; any exception from serialization or the
            // update is logged and yields false.
            getWriteSession().getAgentDao().update(agent);
            return true;
        } catch (Exception e) {
            L.exception(e);
        }
        return false;
    }
}
