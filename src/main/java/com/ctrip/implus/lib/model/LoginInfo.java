/*
 * Carries login credentials. uid and token are final, and the other fields are set only through
 * the constructors. The longest constructor calls (uid, token, accountType), which in turn calls
 * (uid, token), so the final fields are assigned in one place. The account type falls back to
 * AccountType.C the first time getAccountType is called.
 */
package com.ctrip.implus.lib.model;

import com.ctrip.implus.lib.sdkenum.AccountType;

import org.json.JSONObject;

/**
 * 登录信息
 */
public class LoginInfo {

    private final String uid;
    private final String token;
    private String ticketName;
    private AccountType accountType;
    private JSONObject extension;

    public LoginInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    /**
     * Note the argument order: ticketName comes before token, unlike the other two constructors.
     */
    public LoginInfo(String uid, String ticketName, String token, AccountType accountType, JSONObject extension) {
        this(uid, token, accountType);
        this.ticketName = ticketName;
        this.extension = extension;
    }

    public LoginInfo(String uid, String token, AccountType accountType) {
        this(uid, token);
        this.accountType = accountType;
    }

    /**
     * A null account type is replaced by C and stored, so later calls and toString show C.
     * toString before the first call prints null.
     */
    public AccountType getAccountType() {
        if (accountType == null) {
            accountType = AccountType.C;
        }
        return accountType;
    }

    public JSONObject getExtension() {
        return extension;
    }

    public String getTicketName() {
        return ticketName;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        // A null extension prints as an empty string, not as null.
        return "LoginInfo {" +
                "uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", ticketName" + ticketName +
                ", accountType=" + accountType +
                ", extension=" + (extension != null ? extension.toString() : "") +
                '}';
    }
}
