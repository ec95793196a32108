/*
 * Drives RechargeSubjectImpl with this class acting as its observer. Each callback only records
 * its argument in a field, and each test feeds in an order, coupons or switch changes, then
 * asserts on those fields. JUnit creates a new instance for every test, so subject and fields
 * start fresh each time.
 */
package com.cylanex.sdk.ui.recharge.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;

import java.util.List;

import org.junit.Test;

/** The settlement rules, with this test as the recharge screen. */
public class RechargeSubjectImplTest implements RechargeObserver {
    /**
     * Turns on coupon, discount, welfare, balance and activity. Only the activity entry has a
     * name, and that name becomes the title.
     */
    private static final String ALL_ON = "[{'pay_code':'coupon','pay_status':true},{'pay_code':'discount','pay_status':true},"
            + "{'pay_code':'welfare','pay_status':true},{'pay_code':'balance','pay_status':true},"
            + "{'pay_code':'activity','pay_status':true,'pay_code_name':'平台专享'}]";

    private final RechargeSubject subject = RechargeSubjectImpl.create(this);
    private boolean couponsAsked;
    private String activityTitle;
    private RechargeOrderCouponList usedCoupon;
    private double discount;
    private double welfare;
    private double balance;
    private boolean activityUsed;
    /**
     * -1 means no settlement has been reported yet, which keeps it distinct from a real 0.
     */
    private double settlement = -1;

    /**
     * The order is built, and its pay_list_extend is set as the configuration, while the argument
     * is being evaluated. The configuration is therefore in place before setDataChanged runs. The
     * exclusive ratio is fixed at 1.1.
     */
    private RechargeOrder order(String money, String welfareCoins, String exchange, String discountValue, String config) {
        RechargeOrder order = RechargeOrder.format("{'code':200,'data':{'money':'" + money + "','welfare':'" + welfareCoins
                + "','welfare_exchange':'" + exchange + "','money_pay_event_value':'1.1','app_discount':{'value':'"
                + discountValue + "'},'pay_list_extend':" + config + "}}").getData();
        subject.setDiscountConfiguration(order.getPayListExtend());
        return order;
    }

    /**
     * Coupon 1 takes 10 off from 50 and arrives marked selected. Coupon 2 takes 5 off from 20.
     */
    private static Pair<Integer, List<RechargeOrderCouponList>> coupons() {
        return RechargeOrderCouponList.format("{'code':200,'data':{'count':2,'list':["
                + "{'id':1,'coupon_id':7,'start_fee':'50','amount':'10','selected':true},"
                + "{'id':2,'coupon_id':8,'start_fee':'20','amount':'5'}]}}").getData();
    }

    @Test
    public void couponThenDiscountThenWelfareThenBalance() {
        // Price 100 with discount "8", 2000 welfare coins at 100 per unit, and money "30", which
        // shows up as a balance deduction of 30.
        subject.setDataChanged(100, order("30", "2000", "100", "8", ALL_ON));
        assertTrue(couponsAsked);
        // Coupons have been requested, but the settlement waits for them.
        assertEquals(-1, settlement, 0);
        assertEquals("平台专享", activityTitle);

        // Trace: 100 − 10 coupon = 90; the "8" discount takes 18, leaving 72; welfare 20 leaves
        // 52; balance 30 leaves 22.
        subject.setAvailableCoupon(coupons());
        assertEquals("10", usedCoupon.getAmount());
        assertEquals(18, discount, 0);
        assertEquals(20, welfare, 0);
        assertEquals(30, balance, 0);
        assertEquals(22, settlement, 0);
    }

    @Test
    public void togglesAndCouponChoiceRecalculate() {
        subject.setDataChanged(100, order("30", "2000", "100", "8", ALL_ON));
        subject.setAvailableCoupon(coupons());

        // With welfare, balance and activity all on, the settlement drops from 22 to 20.
        subject.setUseDiscountChanged(true, true, true);
        assertTrue(activityUsed);
        assertEquals(20, settlement, 0);

        // Only balance on, with the coupon kept: 72 − 30 = 42.
        subject.setUseDiscountChanged(false, true, false);
        assertEquals(42, settlement, 0);

        List<RechargeOrderCouponList> list = subject.getAvailableCouponList();
        // Switching to coupon 2: 100 − 5 = 95, the discount of 19 leaves 76, then minus 20 and 30
        // gives 26. The first coupon becomes unselected.
        subject.setUseDiscountChanged(list.get(1), true, true, false);
        assertFalse(list.get(0).isSelected());
        assertTrue(list.get(1).isSelected());
        assertEquals(19, discount, 0);
        assertEquals(26, settlement, 0);

        // With no coupon, 100 becomes 80 after the discount, and minus 20 and 30 gives 30.
        subject.setUseDiscountChanged(null, true, true, false);
        assertFalse(list.get(1).isSelected());
        assertEquals(null, usedCoupon);
        assertEquals(30, settlement, 0);
    }

    @Test
    public void withoutCouponsTheOrderSettlesAtOnce() {
        // Coupons are off, so nothing is requested and the settlement comes at once. Discount "10"
        // takes nothing, 50 coins at 2.5 per unit are worth 20, and 100 − 20 = 80.
        subject.setDataChanged(100, order("0", "50", "2.5", "10", "[{'pay_code':'welfare','pay_status':true},"
                + "{'pay_code':'discount','pay_status':true},{'pay_code':'coupon','pay_status':false}]"));
        assertFalse(couponsAsked);
        assertEquals(0, discount, 0);
        assertEquals(20, welfare, 0);
        assertEquals(80, settlement, 0);
    }

    @Test
    public void amountLeftIsRoundedUpToCents() {
        // No deduction applies, and 21.231 is rounded up, not to the nearest cent, giving 21.24.
        subject.setDataChanged(21.231, order("0", "0", "100", "10", "[{'pay_code':'balance','pay_status':true}]"));
        assertEquals(21.24, settlement, 0);
        assertEquals(21.24, subject.getOrderFinalPayAmount(), 0);
    }

    /**
     * Only records the request. Each test supplies coupons itself by calling setAvailableCoupon.
     */
    @Override
    public void getAvailableCouponList() {
        couponsAsked = true;
    }

    @Override
    public void onRefreshCouponUseState(int availableQuantity, RechargeOrderCouponList selectedCoupon) {
        usedCoupon = selectedCoupon;
    }

    @Override
    public void onRefreshPayMethodConfiguration(List<RechargeOrder.PayList> payLists) {
    }

    @Override
    public void onRefreshPlatformActivityTitle(String title) {
        activityTitle = title;
    }

    @Override
    public void onRefreshDiscountUseState(boolean isEnable, double extendPayDiscount, double discountAmount) {
        discount = discountAmount;
    }

    @Override
    public void onRefreshWelfareUseState(boolean isEnable, boolean isUse, double welfareCoinAmount) {
        welfare = welfareCoinAmount;
    }

    @Override
    public void onRefreshBalanceUseState(boolean isEnable, boolean isUse, double balanceAmount) {
        balance = balanceAmount;
    }

    @Override
    public void onRefreshExclusivePlatformActivityUseState(boolean isEnable, boolean isUse, double amount) {
        activityUsed = isUse;
    }

    @Override
    public void onRefreshOrderSettlementAmount(double orderSettlementAmount) {
        settlement = orderSettlementAmount;
    }
}
