/*
 * Works out what a recharge order finally costs. It keeps an on/off flag for each pay method from
 * server config, takes off the discount, coupon, welfare coins and platform balance in turn, and
 * pushes each result to a RechargeObserver. setThirdPayMethod (or setDiscountConfiguration) must
 * fill the config before setDataChanged runs; without it the discount scale is 0 and
 * setDataChanged pushes nothing. When coupons are enabled, setDataChanged stops after asking the
 * observer for coupons, and setAvailableCoupon finishes the settlement. User toggles go through
 * the setUseDiscountChanged overloads, which all end in the four-flag version. All of these share
 * the amount fields, so each step reads values the earlier steps stored.
 */
package com.cylanex.sdk.ui.recharge.event;

import android.util.Pair;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RechargeSubjectImpl implements RechargeSubject {

    /**
     * Maps pay code to its enabled status. It is written from the network callback in
     * setThirdPayMethod and read by the visibility checks. Entries are only added or overwritten,
     * never removed.
     */
    private final ConcurrentHashMap<String, Boolean> payMethodConfig = new ConcurrentHashMap<>();

    private double orderAmount;     // 订单金额

    private double discountScale;   //折扣比例
    private double discountAmount;  //折扣减免的金额

    private double balanceAmount;   //平台币余额

    private double welfareAmount;   //福利币余额
    private double welfareScale;    //福利币比例

    private double platformExclusiveScale;  //平台专享比例

    /**
     * The last settled amount, formatted with two decimals and RoundingMode.UP. It stays 0 until a
     * settlement runs.
     */
    private double orderFinalPayAmount;

    /**
     * Taken from the server pair's first value, not from the list size, so it can differ from
     * availableCouponList.size().
     */
    private int availableCouponCount;    //当前可用优惠卷的总数量

    private RechargeOrderCouponList selectedCoupon;
    private final List<RechargeOrderCouponList> availableCouponList = new ArrayList<>();

    /**
     * setDataChanged reads this value but never sets it. On its first call it is therefore 0, and
     * the discount is taken on the full order amount.
     */
    private double couponDiscountAmount;    //使用优惠卷后减免的金额

    public static RechargeSubject create(RechargeObserver observer) {
        return new RechargeSubjectImpl(observer);
    }

    private final RechargeObserver observer;

    public RechargeSubjectImpl(RechargeObserver observer) {
        this.observer = observer;
    }

    @Override
    public void setThirdPayMethod(List<RechargeOrder.PayList> thirdPayList) {
        if (thirdPayList == null || thirdPayList.isEmpty()) {
            final Map<String, String> params = new HashMap<>();
            params.put("token", AccountManager.with().getToken());
            ClientRequest.with().post(HostConstants.getPayList, params, new Callback.PrepareCallback<String, ResultBody<Pair<List<RechargeOrder.PayList>, List<RechargeOrder.PayList>>>>() {
                @Override
                public ResultBody<Pair<List<RechargeOrder.PayList>, List<RechargeOrder.PayList>>> prepare(String data) throws Throwable {
                    return RechargeOrder.formatPayConfig(data);
                }

                @Override
                public void onSuccess(ResultBody<Pair<List<RechargeOrder.PayList>, List<RechargeOrder.PayList>>> result) {
                    // Only code 200 is handled. Any other code is dropped without telling the
                    // observer.
                    if (result.getCode() == 200) {
                        final List<RechargeOrder.PayList> normal = result.getData().first;
                        if (normal != null && observer != null) {
                            observer.onRefreshPayMethodConfiguration(normal);
                        }
                        // The discount config is applied only while the map is empty, so the first
                        // successful response decides it and later fetches do not change it.
                        if (payMethodConfig.isEmpty()) {
                            final List<RechargeOrder.PayList> discount = result.getData().second;
                            setDiscountConfiguration(discount);
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }
            });
        } else {
            if (observer != null) {
                observer.onRefreshPayMethodConfiguration(thirdPayList);
            }
        }
    }

    @Override
    public void setDiscountConfiguration(List<RechargeOrder.PayList> discountPayList) {
        for (RechargeOrder.PayList payList : discountPayList) {
            payMethodConfig.put(payList.getPayCode(), payList.getPayStatus());
            if (payList.getPayCode().equalsIgnoreCase(RechargeMethod.ACTIVITY.method)) {
                if (observer != null) {
                    observer.onRefreshPlatformActivityTitle(payList.getPayCodeName());
                }
            }
        }
    }

    /**
     * Each of these five checks is true only when the code is present and its status is exactly
     * Boolean.TRUE. A missing code or a null status counts as hidden.
     */
    @Override
    public boolean isCouponVisible() {
        return payMethodConfig.containsKey(RechargeMethod.COUPON.method) && Boolean.TRUE.equals(payMethodConfig.get(RechargeMethod.COUPON.method));
    }

    @Override
    public boolean isDiscountVisible() {
        return payMethodConfig.containsKey(RechargeMethod.DISCOUNT.method) && Boolean.TRUE.equals(payMethodConfig.get(RechargeMethod.DISCOUNT.method));
    }

    @Override
    public boolean isWelfareVisible() {
        return payMethodConfig.containsKey(RechargeMethod.WELFARE.method) && Boolean.TRUE.equals(payMethodConfig.get(RechargeMethod.WELFARE.method));
    }

    @Override
    public boolean isBalanceVisible() {
        return payMethodConfig.containsKey(RechargeMethod.BALANCE.method) && Boolean.TRUE.equals(payMethodConfig.get(RechargeMethod.BALANCE.method));
    }

    @Override
    public boolean isActivityVisible() {
        return payMethodConfig.containsKey(RechargeMethod.ACTIVITY.method) && Boolean.TRUE.equals(payMethodConfig.get(RechargeMethod.ACTIVITY.method));
    }

    @Override
    public void setDataChanged(double orderAmount, RechargeOrder rechargeOrder) {
        this.orderAmount = orderAmount;

        this.discountScale = calculateDiscountScale(rechargeOrder.getAppDiscount().getValue());    //当前折扣比例
        // Uses couponDiscountAmount from the previous settlement, because coupons have not been
        // loaded at this point.
        this.discountAmount = calculateDiscountAmount();                                            // 折扣减免的金额

        this.balanceAmount = BigDecimalHelper.format(BigDecimalHelper.format(rechargeOrder.getMoney()), 6, RoundingMode.DOWN).doubleValue();       // 平台币余额

        this.welfareAmount = BigDecimalHelper.format(BigDecimalHelper.format(rechargeOrder.getWelfare()), 6, RoundingMode.DOWN).doubleValue();     // 可用福利币
        this.welfareScale = BigDecimalHelper.format(BigDecimalHelper.format(rechargeOrder.getWelfareExchange()), 6, RoundingMode.DOWN).doubleValue();       // 福利币比例

        this.platformExclusiveScale = formatPlatformExclusiveScale(rechargeOrder.getMoneyPayEventValue());       // 平台专属比例

        if (payMethodConfig.size() > 0) {
            LogHelper.d("=========================设置初始优惠结算==========================");

            // When coupons are enabled and an observer exists, the observer loads the coupons and
            // setAvailableCoupon does the settlement. With no observer, the code falls through and
            // settles without a coupon.
            if (isCouponVisible()) {
                if (observer != null) {
                    observer.getAvailableCouponList();
                    return;
                }
            }

            // The initial settlement assumes welfare and balance are both used as far as they
            // reach. For example, order 100, discount scale 9, no coupon: discount 10, leaving 90.
            // Welfare 50 at ratio 10 gives 5, leaving 85. Balance 30 then leaves a final 55.
            double usedCouponAmount = BigDecimalHelper.add(this.couponDiscountAmount, this.discountAmount).doubleValue();
            LogHelper.d("使用优惠券，折扣可减免金额：" + usedCouponAmount);
            double usedAmount = BigDecimalHelper.subtract(orderAmount, usedCouponAmount).doubleValue();
            LogHelper.d("使用（优惠券，折扣）后的订单减免金额：" + usedAmount);
            // Welfare counts only while something is still left to pay, and never more than the
            // remainder. A remainder of 0 or less gives 0.
            double nowWelfareAmount = isWelfareVisible() && usedAmount > 0 ? Math.min(getAvailableWelfareAmount(), usedAmount) : 0;
            LogHelper.d("当前订单可使用的福利币数量：" + (nowWelfareAmount));
            usedAmount = BigDecimalHelper.subtract(usedAmount, nowWelfareAmount).doubleValue();
            LogHelper.d("使用（优惠券，折扣，福利币）减免后的订单金额：" + usedAmount);
            // Balance is capped by what is left after welfare and by the balance held.
            double platformBalanceAmount = isBalanceVisible() && usedAmount > 0 && this.balanceAmount > 0 ? Math.min(usedAmount, this.balanceAmount) : 0;
            LogHelper.d("当前订单可使用的平台币数量：" + (platformBalanceAmount));
            // The final amount is recomputed from orderAmount and the sum of all reductions,
            // rather than from the running remainder.
            usedAmount = BigDecimalHelper.subtract(orderAmount, BigDecimalHelper.add(BigDecimalHelper.add(usedCouponAmount, nowWelfareAmount), platformBalanceAmount)).doubleValue();
            LogHelper.d("使用（优惠券，折扣，福利币，平台币，平台专享活动）减免后的订单金额：" + usedAmount);
            this.orderFinalPayAmount = BigDecimalHelper.format(usedAmount, 2, RoundingMode.UP).doubleValue();
            LogHelper.d("订单最终实际支付金额：" + orderFinalPayAmount);

            if (observer != null) {
                // Welfare and balance are reported as used whenever they are positive. The
                // platform activity is reported unused, because the exclusive scale is not applied
                // here.
                observer.onRefreshDiscountUseState(isDiscountVisible(), discountScale, discountAmount);
                observer.onRefreshWelfareUseState(isWelfareVisible() && nowWelfareAmount > 0, nowWelfareAmount > 0, nowWelfareAmount);
                observer.onRefreshBalanceUseState(isBalanceVisible() && platformBalanceAmount > 0, platformBalanceAmount > 0, platformBalanceAmount);
                observer.onRefreshExclusivePlatformActivityUseState(isActivityVisible(), false, this.orderFinalPayAmount);
                observer.onRefreshOrderSettlementAmount(this.orderFinalPayAmount);
            }
        }
    }

    /**
     * 格式化平台专享比例
     *
     * @param platformExclusiveScale 平台专享比例
     * @return 格式化后的平台专享比例
     */
    private double formatPlatformExclusiveScale(String platformExclusiveScale) {
        // A null or empty string becomes "1", and a parsed value of 0 or less also becomes 1. This
        // keeps the divisor used in the four-flag settlement positive.
        double scale = BigDecimalHelper.format(TextHelper.isNotEmpty(platformExclusiveScale) ? platformExclusiveScale : "1").doubleValue();
        return scale > 0 ? BigDecimalHelper.format(scale, 6, RoundingMode.DOWN).doubleValue() : 1;
    }

    /**
     * 获取当前可以使用的福利币数量
     *
     * @return 当前订单可使用的福利币数量
     */
    private double getAvailableWelfareAmount() {
        // Converts welfare coins into order money by dividing by the exchange ratio, e.g. 50 coins
        // at ratio 10 gives 5.
        return BigDecimalHelper.divide(welfareAmount, welfareScale);
    }

    @Override
    public void setAvailableCoupon(Pair<Integer, List<RechargeOrderCouponList>> availableCoupon) {
        this.availableCouponCount = availableCoupon != null ? availableCoupon.first : 0;

        // The list is cleared and refilled rather than replaced, so the list handed out by
        // getAvailableCouponList stays current.
        this.availableCouponList.clear();
        this.availableCouponList.addAll(availableCoupon != null ? availableCoupon.second : Collections.emptyList());

        this.selectedCoupon = getDefaultSelectedCoupon(availableCouponList);

        if (observer != null) {
            observer.onRefreshCouponUseState(availableCouponCount, selectedCoupon);
        }

        LogHelper.d("===========================获取优惠券列表===========================");

        this.couponDiscountAmount = selectedCoupon != null ? BigDecimalHelper.format(this.selectedCoupon.getAmount()).doubleValue() : 0;
        LogHelper.d("优惠券减免金额：" + couponDiscountAmount);
        // Must follow the coupon amount, because the discount applies to the order minus the
        // coupon. For example, order 100, coupon 20, scale 9: 80 - 72 = 8, for a total reduction
        // of 28.
        this.discountAmount = calculateDiscountAmount();                                            // 折扣减免的金额
        LogHelper.d("折扣减免金额：" + discountAmount);

        double usedCouponAmount = BigDecimalHelper.add(this.couponDiscountAmount, this.discountAmount).doubleValue();
        LogHelper.d("使用优惠券，折扣可减免金额：" + usedCouponAmount);
        double usedAmount = BigDecimalHelper.subtract(orderAmount, usedCouponAmount).doubleValue();
        LogHelper.d("使用（优惠券，折扣）后的订单减免金额：" + usedAmount);
        double nowWelfareAmount = isWelfareVisible() && usedAmount > 0 ? Math.min(getAvailableWelfareAmount(), usedAmount) : 0;
        LogHelper.d("当前订单可使用的福利币数量：" + (nowWelfareAmount));
        usedAmount = BigDecimalHelper.subtract(usedAmount, nowWelfareAmount).doubleValue();
        LogHelper.d("使用（优惠券，折扣，福利币）减免后的订单金额：" + usedAmount);
        double platformBalanceAmount = isBalanceVisible() && usedAmount > 0 && this.balanceAmount > 0 ? Math.min(usedAmount, this.balanceAmount) : 0;
        LogHelper.d("当前订单可使用的平台币数量：" + (platformBalanceAmount));
        usedAmount = BigDecimalHelper.subtract(orderAmount, BigDecimalHelper.add(BigDecimalHelper.add(usedCouponAmount, nowWelfareAmount), platformBalanceAmount)).doubleValue();
        LogHelper.d("使用（优惠券，折扣，福利币，平台币，平台专享活动）减免后的订单金额：" + usedAmount);
        this.orderFinalPayAmount = BigDecimalHelper.format(usedAmount, 2, RoundingMode.UP).doubleValue();
        LogHelper.d("订单最终实际支付金额：" + orderFinalPayAmount);

        if (observer != null) {
            observer.onRefreshDiscountUseState(isDiscountVisible(), discountScale, discountAmount);
            observer.onRefreshWelfareUseState(isWelfareVisible() && nowWelfareAmount > 0, nowWelfareAmount > 0, nowWelfareAmount);
            observer.onRefreshBalanceUseState(isBalanceVisible() && platformBalanceAmount > 0, platformBalanceAmount > 0, platformBalanceAmount);
            observer.onRefreshExclusivePlatformActivityUseState(isActivityVisible(), false, this.orderFinalPayAmount);
            observer.onRefreshOrderSettlementAmount(this.orderFinalPayAmount);
        }
    }

    /**
     * Returns the first coupon whose selected flag is set, or null when none is set or the list is
     * empty.
     */
    private RechargeOrderCouponList getDefaultSelectedCoupon(List<RechargeOrderCouponList> availableCouponList) {
        for (RechargeOrderCouponList rechargeOrderCouponList : availableCouponList) {
            if (rechargeOrderCouponList.isSelected()) {
                return rechargeOrderCouponList;
            }
        }
        return null;
    }

    @Override
    public List<RechargeOrderCouponList> getAvailableCouponList() {
        // Returns the internal list itself. Callers see later refills, and changes they make
        // affect the flags used here.
        return availableCouponList;
    }

    @Override
    public void setUseDiscountChanged(RechargeOrderCouponList selectedCoupon, boolean isUseWelfare, boolean isUseBalance, boolean isPlatformExclusiveActivity) {
        this.selectedCoupon = selectedCoupon;

        boolean selected = selectedCoupon != null;
        for (int i = 0; i < availableCouponList.size(); i++) {
            // With a null coupon, selected is false and && short-circuits, so getCouponId is never
            // called on null.
            this.availableCouponList.get(i).setSelected(selected && this.availableCouponList.get(i).getCouponId() == selectedCoupon.getCouponId());
        }

        if (observer != null) {
            observer.onRefreshCouponUseState(availableCouponCount, this.selectedCoupon);
        }

        // The literal true fills isUseDiscount, which the four-flag method does not read.
        setUseDiscountChanged(true, isUseWelfare, isUseBalance, isPlatformExclusiveActivity);
    }

    @Override
    public void setUseDiscountChanged(boolean isUseWelfare, boolean isUseBalance, boolean isPlatformExclusiveActivity) {
        // The literal false fills isUseDiscount, as in the coupon overload.
        this.setUseDiscountChanged(false, isUseWelfare, isUseBalance, isPlatformExclusiveActivity);
    }

    @Override
    public void setUseDiscountChanged(boolean isUseDiscount, boolean isUseWelfare, boolean isUseBalance, boolean isPlatformExclusiveActivity) {
        LogHelper.d("============================使用/取消折扣=============================");
        LogHelper.d("使用福利币：" + isUseWelfare);
        LogHelper.d("使用平台币：" + isUseBalance);
        LogHelper.d("使用平台专享：" + isPlatformExclusiveActivity);

        this.couponDiscountAmount = selectedCoupon != null ? BigDecimalHelper.format(this.selectedCoupon.getAmount()).doubleValue() : 0;
        LogHelper.d("优惠券减免金额：" + couponDiscountAmount);
        this.discountAmount = calculateDiscountAmount();                                            // 折扣减免的金额
        LogHelper.d("折扣减免金额：" + discountAmount);

        double usedCouponAmount = BigDecimalHelper.add(this.couponDiscountAmount, this.discountAmount).doubleValue();
        LogHelper.d("使用优惠券，折扣可减免金额：" + usedCouponAmount);
        double usedAmount = BigDecimalHelper.subtract(orderAmount, usedCouponAmount).doubleValue();
        LogHelper.d("使用（优惠券，折扣）后的订单减免金额：" + usedAmount);
        double nowWelfareAmount = isWelfareVisible() && usedAmount > 0 ? Math.min(getAvailableWelfareAmount(), usedAmount) : 0;
        LogHelper.d("当前订单可使用的福利币数量：" + (nowWelfareAmount));
        // The available welfare is computed first whatever the flag, so the observer can show the
        // amount even when it is switched off.
        double usedWelfareAmount = isUseWelfare ? nowWelfareAmount : 0;
        LogHelper.d("当前订单已使用的福利币数量：" + (usedWelfareAmount));
        usedAmount = BigDecimalHelper.subtract(usedAmount, usedWelfareAmount).doubleValue();
        LogHelper.d("使用（优惠券，折扣，福利币）减免后的订单金额：" + usedAmount);
        // Balance availability is computed after the welfare actually used. Turning welfare off
        // therefore raises the balance that can be applied.
        double platformBalanceAmount = isBalanceVisible() && usedAmount > 0 && this.balanceAmount > 0 ? Math.min(usedAmount, this.balanceAmount) : 0;
        LogHelper.d("需要支付的平台币：" + (platformBalanceAmount));
        double usedBalanceAmount = isUseBalance ? platformBalanceAmount : 0;
        usedAmount = BigDecimalHelper.subtract(orderAmount, BigDecimalHelper.add(BigDecimalHelper.add(usedCouponAmount, usedWelfareAmount), usedBalanceAmount)).doubleValue();
        LogHelper.d("使用（优惠券，折扣，福利币，平台币）减免后的订单金额：" + usedAmount);
        if (usedAmount > 0 && isPlatformExclusiveActivity) {
            // Divides by the scale, e.g. 55 / 1.1 = 50. A scale of 1 leaves the amount unchanged.
            usedAmount = BigDecimalHelper.divide(usedAmount, platformExclusiveScale);
        }
        LogHelper.d("使用（优惠券，折扣，福利币，平台币，平台专享活动）减免后的订单金额：" + usedAmount);
        this.orderFinalPayAmount = BigDecimalHelper.format(usedAmount, 2, RoundingMode.UP).doubleValue();
        LogHelper.d("订单最终实际支付金额：" + orderFinalPayAmount);

        if (observer != null) {
            observer.onRefreshDiscountUseState(isDiscountVisible(), discountScale, discountAmount);
            observer.onRefreshWelfareUseState(isWelfareVisible() && nowWelfareAmount > 0, isUseWelfare, nowWelfareAmount);
            observer.onRefreshBalanceUseState(isBalanceVisible() && platformBalanceAmount > 0, isUseBalance, platformBalanceAmount);
            // The activity counts as used only when chosen and something positive remains. It
            // receives the unrounded amount, while the settlement amount is the rounded one.
            observer.onRefreshExclusivePlatformActivityUseState(isActivityVisible(), isPlatformExclusiveActivity && usedAmount > 0, usedAmount);
            observer.onRefreshOrderSettlementAmount(this.orderFinalPayAmount);
        }
    }

    /**
     * 计算折扣比例
     *
     * @param userDiscount 当前单据支持的折扣 10折为正常折扣（不折扣）
     * @return 折扣比例
     */
    private double calculateDiscountScale(String userDiscount) {
        // A parsed value of 10 means no discount. When the discount method is disabled or the
        // value is 10, the scale is 0, and calculateDiscountAmount then returns 0.
        double discount = BigDecimalHelper.format(userDiscount).doubleValue();
        return isDiscountVisible() && discount != 10 ? discount : 0;
    }

    /**
     * 计算减免折扣最终金额
     *
     * @return 减免折扣金额
     */
    private double calculateDiscountAmount() {
        // An order of zero or less, or a zero scale, gives no discount.
        if (orderAmount <= 0 || discountScale <= 0) {
            return 0;
        }

        // The reduction is base - base × scale × 0.1, where base is the order minus the coupon.
        // For example, scale 8.5 on a base of 200 gives 200 - 170 = 30.
        double substract = BigDecimalHelper.subtract(orderAmount, couponDiscountAmount).doubleValue();
        double multiply = BigDecimalHelper.multiply(substract, discountScale);
        return BigDecimalHelper.subtract(substract, BigDecimalHelper.multiply(multiply, 0.1)).doubleValue();
    }

    // 订单最终实际支付金额
    @Override
    public double getOrderFinalPayAmount() {
        // Returns the last settled amount. This is 0 before any settlement, and unchanged if
        // setDataChanged stopped early to wait for coupons.
        return orderFinalPayAmount;
    }
}
