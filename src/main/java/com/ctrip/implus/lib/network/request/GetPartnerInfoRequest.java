/*
 * Fetches a partner's "name" and "avatar" and reports them to the caller as a Contact.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.network.core.HttpRequest;

/**
 * Declared with the raw HttpRequest type, and it overrides no error handling or logging, so
 * failures are left to the base class.
 */
public class GetPartnerInfoRequest extends HttpRequest {

    @Override
    public String getApiName() {
        return "getPartnerInfo";
    }

    @Override
    public String getExtraPath() {
        return "103763";
    }

    @Override
    public int getServiceCode() {
        return 11679;
    }

    @Override
    public void onSuccessResponse(JSONObject jsonObj) {
        Contact contact = new Contact();
        contact.setNick(jsonObj.getString("name"));
        contact.setAvatar(jsonObj.getString("avatar"));
        // Calls the callback directly instead of a dispatch helper, passing null as the third
        // argument; missing keys leave nick or avatar null.
        getCallBack().onResult(ResultCallBack.StatusCode.SUCCESS, contact, null);
    }
}
