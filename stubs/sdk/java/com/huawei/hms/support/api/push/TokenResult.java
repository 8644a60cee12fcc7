// Stand-in for Huawei HMS push (com.huawei.hms.support.api.push): the answer to a token request.
package com.huawei.hms.support.api.push;

public class TokenResult {
    private final String token;

    public TokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
