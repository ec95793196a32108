/*
 * An IOException for a failed HTTP status, with the message "HTTP <code>" and the response body
 * available from getResult.
 */
package com.cylanex.sdk.core.ex;

import java.io.IOException;

/**
 * 服务器返回了错误的 HTTP 状态码，result 为其响应体
 */
public class HttpException extends IOException {
    private final String result;

    public HttpException(int code, String result) {
        super("HTTP " + code);
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
