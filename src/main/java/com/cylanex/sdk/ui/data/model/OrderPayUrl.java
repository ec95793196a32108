/*
 * Models one payment address from the payOrderNew reply, whose data is a list of these entries.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 第三方支付地址（payOrderNew 的 data）
 */
public class OrderPayUrl {
    @SerializedName("pay_url")
    private String payUrl;

    public static ResultBody<List<OrderPayUrl>> format(String json) {
        // The anonymous TypeToken subclass keeps the full generic type, so list items become
        // OrderPayUrl objects instead of maps.
        return new Gson().fromJson(json, new TypeToken<ResultBody<List<OrderPayUrl>>>() {
        }.getType());
    }

    public String getPayUrl() {
        return payUrl;
    }
}
