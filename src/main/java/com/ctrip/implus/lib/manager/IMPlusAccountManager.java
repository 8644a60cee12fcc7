/*
 * Holds the signed-in account's uid, token, name, type and extra JSON in one lazily created,
 * process-wide instance. Other managers read it, such as the uid used for sync flags and as a
 * tracing global var. The setters store values as given, except the uid, which is lowercased.
 * reset puts the fields back to a logged-out state.
 */
package com.ctrip.implus.lib.manager;

import com.ctrip.implus.lib.sdkenum.AccountType;
import com.ctrip.implus.lib.utils.StringUtils;

import org.json.JSONObject;

public class IMPlusAccountManager {

    private static IMPlusAccountManager instance;

    private String uid;

    private String accountToken;

    private String accountName;

    /**
     * Defaults to type C, and reset restores that default.
     */
    private AccountType accountType = AccountType.C;

    private JSONObject extraInfo;

    private IMPlusAccountManager() {

    }

    public static IMPlusAccountManager getInstance() {
        if (instance == null) {
            synchronized (IMPlusAccountManager.class) {
                if (instance == null) {
                    instance = new IMPlusAccountManager();
                }
            }
        }
        return instance;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public JSONObject getExtraInfo() {
        return extraInfo;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountToken() {
        return accountToken;
    }

    public String getUid() {
        return uid;
    }

    /**
     * After reset the string getters return "" rather than the null they return before any setter
     * runs.
     */
    public void reset() {
        uid = "";
        accountToken = "";
        accountName = "";
        accountType = AccountType.C;
        extraInfo = null;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public void setExtraInfo(JSONObject extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountToken(String accountToken) {
        this.accountToken = accountToken;
    }

    /**
     * Lowercased so that, for example, "ABC" and "abc" are stored as the same uid.
     */
    public void setUid(String uid) {
        this.uid = StringUtils.toLowerCase(uid);
    }
}
