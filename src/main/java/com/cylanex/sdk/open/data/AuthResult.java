/*
 * Immutable result handed to the host, holding a code, a uid and a token. For an account-switch
 * notice, the token is empty.
 */
package com.cylanex.sdk.open.data;

/** code: 1 = 登录成功，2 = 已切换到其他小号 */
public class AuthResult {
    private final int code;
    private final String uid;
    private final String token;

    public AuthResult(int code, String uid, String token) {
        this.code = code;
        this.uid = uid;
        this.token = token;
    }

    public int getCode() {
        return code;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
