/*
 * Carries the server's reply envelope. The model classes' format methods fill it through Gson, or
 * rebuild one with the same code and message around reshaped data.
 */
package com.cylanex.sdk.ui.data.api;

/**
 * 服务器统一响应：{"code":200,"msg":"...","data":...}
 */
public class ResultBody<T> {
    private int code;
    private String msg;
    private T data;

    public ResultBody(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
