/*
 * Callbacks that the recharge screen implements. The test shows the order of calls:
 * getAvailableCouponList fires when coupons are enabled, and the settlement is reported only once
 * the coupons arrive, or at once when coupons are off.
 */
package com.cylanex.sdk.ui.recharge.event;

import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;

import java.util.List;

/**
 * 充值页：接收 RechargeSubject 的计算结果
 */
public interface RechargeObserver {
    // 请求可用优惠券，结果交回 RechargeSubject.setAvailableCoupon
    void getAvailableCouponList();

    void onRefreshCouponUseState(int availableQuantity, RechargeOrderCouponList selectedCoupon);

    void onRefreshPayMethodConfiguration(List<RechargeOrder.PayList> payLists);

    void onRefreshPlatformActivityTitle(String activityTitle);

    /**
     * In the test, an "8" discount on 90 reports a discountAmount of 18.
     */
    void onRefreshDiscountUseState(boolean isEnable, double extendPayDiscount, double discountAmount);

    void onRefreshWelfareUseState(boolean isEnable, boolean isUse, double welfareCoinAmount);

    void onRefreshBalanceUseState(boolean isEnable, boolean isUse, double balanceAmount);

    void onRefreshExclusivePlatformActivityUseState(boolean isEnable, boolean isUse, double amount);

    /**
     * The test expects this value rounded up to whole cents, so 21.231 becomes 21.24.
     */
    void onRefreshOrderSettlementAmount(double orderSettlementAmount);
}
