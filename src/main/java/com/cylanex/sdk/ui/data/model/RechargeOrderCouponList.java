/*
 * Models an available coupon. It is parsed from the coupon-list reply and handed to
 * RechargeCouponListDialog as a Parcelable. format reshapes the reply's data into a count plus a
 * list. selected is read from the data and later changed through setSelected.
 */
package com.cylanex.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.cylanex.sdk.ui.data.api.ResultBody;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 可用优惠券
 */
public class RechargeOrderCouponList implements Parcelable {
    private int id;             // 账号的优惠券记录
    @SerializedName("coupon_id")
    private int couponId;       // 优惠券种类
    @SerializedName("start_fee")
    private String startFee;    // 满
    private String amount;      // 减
    private boolean selected;

    // data {"count":int,"list":[...]} -> Pair(count, list)
    public static ResultBody<Pair<Integer, List<RechargeOrderCouponList>>> format(String json) {
        // Gson first reads the data into Page. A missing data object gives a null pair, and a
        // missing list gives an empty one. count is passed on as sent, without checking it against
        // the list size: count 2 with two items becomes Pair(2, list).
        ResultBody<Page> body = new Gson().fromJson(json, new TypeToken<ResultBody<Page>>() {
        }.getType());
        Page page = body.getData();
        return new ResultBody<Pair<Integer, List<RechargeOrderCouponList>>>(body.getCode(), body.getMsg(), page == null ? null
                : new Pair<Integer, List<RechargeOrderCouponList>>(page.count, page.list != null ? page.list : new ArrayList<RechargeOrderCouponList>()));
    }

    /**
     * Exists only as Gson's target for the data object. Missing keys leave count at 0 and list at
     * null.
     */
    private static class Page {
        int count;
        List<RechargeOrderCouponList> list;
    }

    public int getId() {
        return id;
    }

    public int getCouponId() {
        return couponId;
    }

    public String getStartFee() {
        return startFee;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order and types must match createFromParcel exactly: int, int, String, String,
        // then selected written as 1 or 0.
        dest.writeInt(id);
        dest.writeInt(couponId);
        dest.writeString(startFee);
        dest.writeString(amount);
        dest.writeInt(selected ? 1 : 0);
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds coupons from a
     * Parcel.
     */
    public static final Creator<RechargeOrderCouponList> CREATOR = new Creator<RechargeOrderCouponList>() {
        @Override
        public RechargeOrderCouponList createFromParcel(Parcel in) {
            // The private fields are set directly, which code nested in the class is allowed to
            // do.
            RechargeOrderCouponList coupon = new RechargeOrderCouponList();
            coupon.id = in.readInt();
            coupon.couponId = in.readInt();
            coupon.startFee = in.readString();
            coupon.amount = in.readString();
            coupon.selected = in.readInt() == 1;
            return coupon;
        }

        @Override
        public RechargeOrderCouponList[] newArray(int size) {
            return new RechargeOrderCouponList[size];
        }
    };
}
