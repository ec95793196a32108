/*
 * Models the prepayment order reply, with nested discount and payment-method entries. format
 * parses a whole reply envelope. formatPayConfig reuses that parse for the pay-list reply, whose
 * data shares the two list keys, and keeps only those lists.
 */
package com.cylanex.sdk.ui.data.model;

import android.util.Pair;

import com.cylanex.sdk.ui.data.api.ResultBody;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 预支付订单（createAdvancePaymentOrder 的 data）
 */
public class RechargeOrder {
    @SerializedName("order_number")
    private String orderNumber;
    @SerializedName("game_icon")
    private String gameIcon;
    private String money;
    private String welfare;
    /**
     * Worked example: in the test, 2000 welfare coins at "100" are worth 20.
     */
    @SerializedName("welfare_exchange")
    private String welfareExchange;     // 每元的福利币数
    @SerializedName("money_pay_event_value")
    private String moneyPayEventValue;  // 平台专享比例
    @SerializedName("app_discount")
    private AppDiscount appDiscount;
    /**
     * Both lists hold PayList switches. The test passes pay_list_extend to
     * RechargeSubject.setDiscountConfiguration.
     */
    @SerializedName("pay_list")
    private List<PayList> payList;
    @SerializedName("pay_list_extend")
    private List<PayList> payListExtend;

    public static ResultBody<RechargeOrder> format(String json) {
        return new Gson().fromJson(json, new TypeToken<ResultBody<RechargeOrder>>() {
        }.getType());
    }

    // getPayList 的 data 与订单同名两项：first 为 pay_list，second 为 pay_list_extend
    public static ResultBody<Pair<List<PayList>, List<PayList>>> formatPayConfig(String json) {
        // Code and message pass through unchanged, and all other order fields in the data are
        // dropped. When data is missing, the pair itself is null, so callers must check it and not
        // only the code.
        ResultBody<RechargeOrder> body = format(json);
        RechargeOrder data = body.getData();
        return new ResultBody<Pair<List<PayList>, List<PayList>>>(body.getCode(), body.getMsg(),
                data == null ? null : new Pair<List<PayList>, List<PayList>>(data.payList, data.payListExtend));
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public String getMoney() {
        return money;
    }

    public String getWelfare() {
        return welfare;
    }

    public String getWelfareExchange() {
        return welfareExchange;
    }

    public String getMoneyPayEventValue() {
        return moneyPayEventValue;
    }

    public AppDiscount getAppDiscount() {
        return appDiscount;
    }

    public List<PayList> getPayList() {
        return payList;
    }

    public List<PayList> getPayListExtend() {
        return payListExtend;
    }

    // 折扣，十分制："10" 为不打折
    public static class AppDiscount {
        /**
         * Kept as text. In the test "8" reduces 90 to 72, while "10" leaves the amount unchanged.
         */
        private String value;

        public String getValue() {
            return value;
        }
    }

    /**
     * One payment-method switch. payCode matches a RechargeMethod's method value, for example
     * "coupon".
     */
    public static class PayList {
        @SerializedName("pay_code")
        private String payCode;
        /**
         * This is a Boolean, so a missing key reads as null, which differs from an explicit false.
         */
        @SerializedName("pay_status")
        private Boolean payStatus;
        /**
         * In the test, the activity entry's name "平台专享" is what the observer receives as the
         * activity title.
         */
        @SerializedName("pay_code_name")
        private String payCodeName;

        public String getPayCode() {
            return payCode;
        }

        public Boolean getPayStatus() {
            return payStatus;
        }

        public String getPayCodeName() {
            return payCodeName;
        }
    }
}
