/*
 * Defines login and logout with asynchronous result callbacks, plus queries for the current login
 * state, login info and account.
 */
package ctrip.android.imlib.nodb.sdk.login;

import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;

public interface IMLoginService {
    /**
     * 登录
     *
     * @param loginInfo
     * @param callBack
     */
    public void login(IMLoginInfo loginInfo, IMResultCallBack callBack);

    /**
     * 登出
     *
     * @param callBack
     */
    public void logout(IMResultCallBack callBack);

    public boolean isLogined();
    public IMLoginInfo currentLoginInfo();
    public String currentAccount();
}
