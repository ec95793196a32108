/*
 * Drives the in-game recharge screen with Robolectric. Each test launches the app and has the
 * page's script object ask to pay for ORDER at a chosen price. It waits until the recharge
 * fragment shows an amount to pay, then clicks its controls and checks the shown amounts, the
 * logged results, the started pay activity or the toast. The helpers all read the activity field,
 * so each test must set it through TestApp.launch before it calls pay. Between checks,
 * TestApp.await runs the main looper so that server answers are delivered.
 */
package com.ixnetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.pay.WebPayActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeJobTest {
    /**
     * Single-quoted JSON whose one %s is filled with the price by pay, so pay("6") and pay("100")
     * ask for orders of 6 and 100.
     */
    private static final String ORDER = "{'setProductName':'钻石','setProductDesc':'60钻石','setProductPrice':'%s',"
            + "'setGameServerId':'1','setGameServerName':'一区','setRoleId':'r1','setRoleName':'侠客','setCpNumber':'cp1'}";

    /**
     * Set at the start of every test; pay, screens and the polling callbacks read it without a
     * null check.
     */
    private BaseWebActivity activity;

    /** The page asks to pay; returns the recharge screen once the amount left is shown. */
    private View pay(String price) throws Exception {
        TestApp.page(activity).goPay(String.format(ORDER, price));
        // The new screen is expected at the fragment count taken just after goPay. When one
        // recharge screen is already open, as in the second pay call of
        // changedAccountRefreshesTheOrder, this index is 1.
        final int index = screens().size();
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The size check runs first so get(index) stays in range. A non-empty pay amount
                // is taken as the sign that the screen has finished its first calculation.
                return screens().size() > index && text(screens().get(index).getView(), R.id.recharge_pay_amount).length() > 0;
            }
        });
        return screens().get(index).getView();
    }

    private List<Fragment> screens() {
        // Read afresh on every call, so counts and indices follow screens as they are added or
        // removed.
        return activity.getFragmentManager().getFragments();
    }

    private static String text(View screen, int id) {
        // A missing id gives a NullPointerException and a view that is not a TextView gives a
        // ClassCastException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Polls for an exact match; if it never comes, TestApp.await fails with an AssertionError
     * after its time limit.
     */
    private static void awaitText(final View screen, final int id, final String expected) throws Exception {
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(screen, id).equals(expected);
            }
        });
    }

    @Test
    public void orderCoveredByDeductionsIsPaidAtOnce() throws Exception {
        activity = TestApp.launch();
        View screen = pay("6");

        assertEquals("30.00", text(screen, R.id.recharge_balance));
        assertEquals("满6减1", text(screen, R.id.recharge_coupon_amount));
        // An amount to pay of zero goes with the third-party pay choices hidden, so paying needs
        // no outside page.
        assertEquals("¥ 0.00", text(screen, R.id.recharge_pay_amount));
        assertEquals(View.GONE, screen.findViewById(R.id.recharge_third_pay_container).getVisibility());

        screen.findViewById(R.id.recharge_now_pay).performClick();
        // Paying completes inside the app: the success result is logged and the recharge fragment
        // is removed.
        TestApp.awaitLog("onResult: 支付成功");
        assertTrue(screens().isEmpty());
    }

    @Test
    public void choicesRecalculateAndTheRestGoesToThePayPage() throws Exception {
        activity = TestApp.launch();
        View screen = pay("100");
        assertEquals("¥ 37.00", text(screen, R.id.recharge_pay_amount));

        // Each selector toggles. It is clicked a second time to restore it before the next one is
        // tried, so the 33.64 and 42.00 are each measured from the starting 37.00.
        screen.findViewById(R.id.recharge_activity_selector).performClick();
        assertEquals("¥ 33.64", text(screen, R.id.recharge_pay_amount));
        screen.findViewById(R.id.recharge_activity_selector).performClick();
        screen.findViewById(R.id.recharge_welfare_selector).performClick();
        assertEquals("¥ 42.00", text(screen, R.id.recharge_pay_amount));
        screen.findViewById(R.id.recharge_welfare_selector).performClick();

        // The main looper is idled so the description dialog can show and then dismiss after its
        // close button is clicked.
        screen.findViewById(R.id.recharge_activity_describe).performClick();
        shadowOf(activity.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.yc_activity_describe_close).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The coupon list dialog is found by its tag in the first screen's child fragment manager.
        // Cancelling it moves the amount to 45.00, and picking the second entry brings back 满50减10
        // and 37.00.
        screen.findViewById(R.id.recharge_coupon_selector).performClick();
        shadowOf(activity.getMainLooper()).idle();
        ((DialogFragment) screens().get(0).getChildFragmentManager()
                .findFragmentByTag("RechargeCouponListDialog")).getDialog().cancel();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("¥ 45.00", text(screen, R.id.recharge_pay_amount));
        screen.findViewById(R.id.recharge_coupon_selector).performClick();
        shadowOf(activity.getMainLooper()).idle();
        ViewGroup coupons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.yc_coupon_list);
        coupons.getChildAt(1).performClick();
        assertEquals("满50减10", text(screen, R.id.recharge_coupon_amount));
        assertEquals("¥ 37.00", text(screen, R.id.recharge_pay_amount));

        // Some amount is still left to pay, so the server's answer carries a pay_url and the SDK
        // starts WebPayActivity instead of finishing.
        screen.findViewById(R.id.recharge_now_pay).performClick();
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPayActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started intents, so the pay activity is built by hand from the
        // captured intent.
        ActivityController<WebPayActivity> payPage = Robolectric.buildActivity(WebPayActivity.class, intent).setup();
        WebView payView = (WebView) ((ViewGroup) payPage.get().findViewById(android.R.id.content)).getChildAt(0);
        // The server answers paths of the form pay/<order number> with an HTML page, so the loaded
        // address is expected to contain "/pay/".
        assertTrue(shadowOf(payView).getLastLoadedUrl().contains("/pay/"));
        payPage.get().finish();
        payPage.destroy();
        // Closing the pay activity without any confirmation is expected to report a failed
        // payment.
        assertTrue(TestApp.logged("onResult: 支付失败"));
    }

    @Test
    public void endedTokenReportsFailureAndSignsOut() throws Exception {
        activity = TestApp.launch();
        View screen = pay("100");

        // With its token removed, the server answers the pay call with code 1001. The SDK reports
        // failure and offers to sign out, and the dialog's positive button leads to the sign-out
        // log line.
        TestApp.SERVER.endToken(AccountManager.with().getToken());
        screen.findViewById(R.id.recharge_now_pay).performClick();
        TestApp.awaitLog("onResult: 支付失败");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.awaitLog("注销成功");
    }

    @Test
    public void changedAccountRefreshesTheOrder() throws Exception {
        activity = TestApp.launch();
        // Two screens make two server orders for the same account.
        View first = pay("100");
        View second = pay("100");

        second.findViewById(R.id.recharge_now_pay).performClick();
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // Waiting for the pay activity makes sure the second order has been settled first. That
        // payment took the balance, so the first order now asks for more balance than is left. The
        // server then answers 408 with the toast text shown below, the screen reloads a balance of
        // 0.00, and no failure result is logged.
        first.findViewById(R.id.recharge_now_pay).performClick();
        awaitText(first, R.id.recharge_balance, "0.00");
        assertEquals("订单信息已变更，请重新确认", ShadowToast.getTextOfLatestToast());
        assertFalse(TestApp.logged("onResult: 支付失败"));
    }
}
