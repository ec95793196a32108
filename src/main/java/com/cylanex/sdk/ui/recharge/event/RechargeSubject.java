/*
 * The calculation side of the recharge screen. The test calls setDiscountConfiguration, then
 * setDataChanged, then setAvailableCoupon with the fetched coupons, and after that the
 * setUseDiscountChanged overloads to switch deductions on and off.
 */
package com.cylanex.sdk.ui.recharge.event;

import android.util.Pair;

import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;

import java.util.List;

/**
 * 充值金额计算，结果经 RechargeObserver 回报
 */
public interface RechargeSubject {
    void setThirdPayMethod(List<RechargeOrder.PayList> thirdPayList);

    void setDiscountConfiguration(List<RechargeOrder.PayList> discountPayList);

    boolean isCouponVisible();

    boolean isDiscountVisible();

    boolean isWelfareVisible();

    boolean isBalanceVisible();

    boolean isActivityVisible();

    void setDataChanged(double orderAmount, RechargeOrder rechargeOrder);

    void setAvailableCoupon(Pair<Integer, List<RechargeOrderCouponList>> availableCoupon);

    List<RechargeOrderCouponList> getAvailableCouponList();

    /**
     * Replaces the chosen coupon. In the test, passing null leaves no coupon selected and removes
     * the coupon deduction.
     */
    void setUseDiscountChanged(RechargeOrderCouponList selectedCoupon, boolean isUseWelfare, boolean isUseBalance, boolean isPlatformExclusiveActivity);

    /**
     * Keeps the current coupon and changes only the three switches; in the test 72 − 30 = 42 still
     * includes the coupon.
     */
    void setUseDiscountChanged(boolean isUseWelfare, boolean isUseBalance, boolean isPlatformExclusiveActivity);

    void setUseDiscountChanged(boolean isUseDiscount, boolean isUseWelfare, boolean isUseBalance, boolean isPlatformExclusiveActivity);

    double getOrderFinalPayAmount();
}
