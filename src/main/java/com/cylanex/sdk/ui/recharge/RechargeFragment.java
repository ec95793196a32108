/*
 * A full-screen payment dialog that takes an OrderBody from its arguments, creates a pre-payment
 * order on the server and shows the order and account figures. The user can then combine a coupon,
 * a discount, welfare coins, balance, a platform activity and one third-party channel, and submit
 * them together. initData calls createAdvancePaymentOrder, and a 200 reply goes through
 * setRechargeOrderDetail into the subject. The subject is built with this fragment as its
 * observer, and its results arrive in the onRefresh* overrides, each of which updates its own
 * views and adds or removes its own entry in selectedPayMethods. Toggle clicks send all checkbox
 * states back to the subject. payOrder waits until order creation has succeeded, then posts
 * selectedPayMethods as the pay list and reports the outcome through PayDispatcher.notifyResult: 1
 * when no pay link comes back, 0 on every failure path.
 */
package com.cylanex.sdk.ui.recharge;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.ex.HttpException;
import com.cylanex.sdk.core.image.ImageManagerImpl;
import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.StatusBarHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.WaterMarkHelper;
import com.cylanex.sdk.open.data.OrderBody;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.OrderPayUrl;
import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;
import com.cylanex.sdk.ui.pay.PayDispatcher;
import com.cylanex.sdk.ui.pay.WebPayActivity;
import com.cylanex.sdk.ui.recharge.event.OrderPayMethodCollect;
import com.cylanex.sdk.ui.recharge.event.RechargeMethod;
import com.cylanex.sdk.ui.recharge.event.RechargeObserver;
import com.cylanex.sdk.ui.recharge.event.RechargeSubject;
import com.cylanex.sdk.ui.recharge.event.RechargeSubjectImpl;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值计算页面
 */
public class RechargeFragment extends BaseDialogFragment implements View.OnClickListener, RechargeObserver {
    /**
     * Key under which toBundle stores the OrderBody and initData reads it back; both sides must
     * use this same key.
     */
    private static final String EXTRA_ORDER_BODY = "order_body";

    /**
     * Builds the arguments for this fragment. If they are missing or hold no parcel under the key,
     * initData shows a toast and never creates an order.
     */
    public static Bundle toBundle(OrderBody orderBody) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_ORDER_BODY, orderBody);
        return bundle;
    }

    private LoadingDialogWrapper loadingDialogWrapper;

    /**
     * Root layout that receives the username watermark in initData.
     */
    private View rechargeContainer;
    private OrderBody orderBody;
    /**
     * Server-side order number from the last successful pre-payment response, sent as
     * "ordernumber" by payOrder; it is null until the first 200 reply.
     */
    private String orderNumber;
    /**
     * Set only inside the 200 branch of order creation; payOrder refuses to submit while it is
     * false.
     */
    private boolean isCreateOrderCompleted;

    /**
     * Created with this fragment as its observer. The fragment reads the coupon list and the final
     * pay amount back from it, and its computed results arrive through the onRefresh* overrides.
     */
    private final RechargeSubject subject = RechargeSubjectImpl.create(this);
    /**
     * One entry per pay method that currently takes part in settlement, keyed by RechargeMethod so
     * a repeated put replaces the old entry. The onRefresh* callbacks and
     * setThirdPayMethodSelected keep it in step with the screen, and payOrder serializes whatever
     * it holds at that moment as payList.
     */
    private final ConcurrentHashMap<RechargeMethod, OrderPayMethodCollect> selectedPayMethods = new ConcurrentHashMap<>();

    //region views

    private TextView balanceView;//账户余额
    private TextView welfareCoinView;//福利币
    private TextView orderNumberView;//订单编号
    private ImageView gameLogoView;//游戏图标
    private TextView gameNameView;//游戏名称
    private TextView goodsNameView;//商品名称
    private TextView goodsAmountSymbolView;//商品价格货币符号
    private TextView goodsAmountView;//商品价格
    private TextView couponAmountView;//优惠券金额
    private RelativeLayout couponSelector;//优惠券选择器
    private LinearLayout discountSelector;//折扣选择器
    private TextView discountTitle;//折扣文本
    private TextView discountAmountView;//折扣金额
    private RelativeLayout welfareSelector;//福利币选择器
    private ImageView welfareCheck;//福利币选择状态
    private TextView welfareAmountView;//福利币金额
    private RelativeLayout balanceSelector;//余额选择器
    private ImageView balanceCheck;//余额选择状态
    private TextView balanceAmountView;//使用余额
    private LinearLayout activityContainer;//活动容器
    private TextView platformActivityTitle;//平台活动标题
    private LinearLayout platformActivityDescribe;//平台活动描述按钮
    private LinearLayout platformActivitySelector;//平台活动选择器
    private ImageView platformActivityCheck;//平台活动选择状态
    private LinearLayout thirdPayContainer;//第三方充值方式容器
    private LinearLayout weChatPayMethod;//微信支付
    private ImageView weChatPayCheck;//微信支付选择状态
    private LinearLayout aliPayMethod;//支付宝支付
    private ImageView aliPayCheck;//支付宝支付选择状态
    private TextView orderPayAmountView;//订单支付总金额
    private TextView nowPayView;//立即充值

    //endregion

    @Override
    protected String getLayoutResName() {
        // Layout is resolved by resource name, the same way icons are resolved through
        // getDrawableId.
        return "yc_fragment_recharge";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.FullScreen.AlertDialog";
    }

    @Override
    protected void initView(View customView) {
        // Window sizing is applied here and again in onResume and onConfigurationChanged, so the
        // dialog returns to full screen after a resume or a rotation.
        setDialogWindowSize();

        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        rechargeContainer = findViewById(customView, "recharge_container");

        // Back only dismisses the dialog; unlike the failure paths of payOrder, it does not call
        // PayDispatcher.notifyResult.
        findViewById(customView, "recharge_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        balanceView = findViewById(customView, "recharge_balance");
        welfareCoinView = findViewById(customView, "recharge_welfare_coin");

        orderNumberView = findViewById(customView, "recharge_order_number");
        gameLogoView = findViewById(customView, "recharge_game_logo");
        gameNameView = findViewById(customView, "recharge_game_name");
        goodsNameView = findViewById(customView, "recharge_goods");
        goodsAmountSymbolView = findViewById(customView, "recharge_goods_amount_symbol");
        goodsAmountView = findViewById(customView, "recharge_goods_amount");

        couponAmountView = findViewById(customView, "recharge_coupon_amount");
        couponSelector = findViewById(customView, "recharge_coupon_selector");
        // Each clickable row registers this fragment, and onClick tells them apart by view id.
        couponSelector.setOnClickListener(this);

        discountSelector = findViewById(customView, "recharge_discount_selector");
        discountTitle = findViewById(customView, "recharge_discount_title");
        discountAmountView = findViewById(customView, "recharge_discount_amount");

        welfareSelector = findViewById(customView, "recharge_welfare_selector");
        welfareCheck = findViewById(customView, "recharge_welfare_check");
        welfareAmountView = findViewById(customView, "recharge_welfare_amount");
        welfareSelector.setOnClickListener(this);

        balanceSelector = findViewById(customView, "recharge_balance_selector");
        balanceCheck = findViewById(customView, "recharge_balance_check");
        balanceAmountView = findViewById(customView, "recharge_balance_amount");
        balanceSelector.setOnClickListener(this);

        activityContainer = findViewById(customView, "recharge_activity_container");
        platformActivityTitle = findViewById(customView, "recharge_activity_title");
        platformActivityDescribe = findViewById(customView, "recharge_activity_describe");
        platformActivityDescribe.setOnClickListener(this);
        platformActivitySelector = findViewById(customView, "recharge_activity_selector");
        platformActivityCheck = findViewById(customView, "recharge_activity_check");
        platformActivitySelector.setOnClickListener(this);

        thirdPayContainer = findViewById(customView, "recharge_third_pay_container");
        weChatPayMethod = findViewById(customView, "recharge_wechat_pay_method");
        weChatPayCheck = findViewById(customView, "recharge_wechat_pay_check");
        weChatPayMethod.setOnClickListener(this);
        aliPayMethod = findViewById(customView, "recharge_alipay_pay_method");
        aliPayCheck = findViewById(customView, "recharge_ali_pay_check");
        aliPayMethod.setOnClickListener(this);
        orderPayAmountView = findViewById(customView, "recharge_pay_amount");
        nowPayView = findViewById(customView, "recharge_now_pay");
        nowPayView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setDialogWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        String username = AccountManager.with().getUsername();
        // Watermark text is the logged-in username, drawn behind the whole recharge container.
        WaterMarkHelper.setWaterMarkBackground(rechargeContainer, username);

        // getArguments can be null when the fragment is shown without toBundle. Bundle.EMPTY lets
        // the lookup run and land in the null-orderBody branch instead of throwing.
        final Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        orderBody = args.getParcelable(EXTRA_ORDER_BODY);
        if (orderBody == null) {
            ToastHelper.show("订单异常!");
            return;
        }
        orderNumberView.setText(String.format("订单编号:  %s", orderBody.getCpNumber()));
        goodsNameView.setText(orderBody.getProductName());
        gameNameView.setText(orderBody.getGameName());
        goodsAmountSymbolView.setText(BigDecimalHelper.getCurrencySymbol());
        // Price is truncated, never rounded up, to two decimals; for example 9.999 displays as
        // 9.99.
        goodsAmountView.setText(BigDecimalHelper.formatAmount(orderBody.getProductPrice(), 2, RoundingMode.DOWN));

        //创建订单
        createAdvancePaymentOrder();
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize();
    }

    /**
     * No dialog means the fragment is not hosted as a dialog, so there is no window to size.
     */
    private void setDialogWindowSize() {
        if (getDialog() == null) {
            return;
        }
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            StatusBarHelper.translucent(dialogWindow, Color.BLACK);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (getView() != null)
                getView().setBackgroundColor(Color.BLACK);
        }
    }

    @Override
    public void onDestroyView() {
        // Selection is cleared before the view goes away; a recreated view starts empty until the
        // onRefresh* callbacks fill it again.
        selectedPayMethods.clear();
        super.onDestroyView();
        if (getDialog() == null) {
            return;
        }
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch checks its view for null and compares ids; the first match handles the click
        // and returns.
        if (couponSelector != null && v.getId() == couponSelector.getId()) {
            this.showOrderCouponListDialog();
            return;
        }

        if (welfareSelector != null && v.getId() == welfareSelector.getId()) {
            // The toggle flips the row's selected flag and swaps its icon, then sends all three
            // checkbox states, not just this one, to the subject. The onRefresh* callbacks it
            // leads to may rewrite these same views and the selection map.
            boolean targetState = !welfareSelector.isSelected();
            welfareSelector.setSelected(targetState);
            welfareCheck.setImageResource(getDrawableId(targetState ? "yc_svg_rect_check" : "yc_svg_rect_uncheck"));
            subject.setUseDiscountChanged(welfareSelector.isSelected(), balanceSelector.isSelected(), platformActivitySelector.isSelected());
            return;
        }

        if (balanceSelector != null && v.getId() == balanceSelector.getId()) {
            boolean targetState = !balanceSelector.isSelected();
            balanceSelector.setSelected(targetState);
            balanceCheck.setImageResource(getDrawableId(targetState ? "yc_svg_rect_check" : "yc_svg_rect_uncheck"));
            subject.setUseDiscountChanged(welfareSelector.isSelected(), balanceSelector.isSelected(), platformActivitySelector.isSelected());
            return;
        }

        if (platformActivityDescribe != null && v.getId() == platformActivityDescribe.getId()) {
            this.showActivityDescribeDialog();
            return;
        }

        if (platformActivitySelector != null && v.getId() == platformActivitySelector.getId()) {
            boolean targetState = !platformActivitySelector.isSelected();
            platformActivitySelector.setSelected(targetState);
            platformActivityCheck.setImageResource(getDrawableId(targetState ? "yc_svg_rect_check" : "yc_svg_rect_uncheck"));
            subject.setUseDiscountChanged(welfareSelector.isSelected(), balanceSelector.isSelected(), platformActivitySelector.isSelected());
            return;
        }

        if (weChatPayMethod != null && v.getId() == weChatPayMethod.getId()) {
            // WeChat and Alipay rows do not go through the subject; they only change which channel
            // entry sits in selectedPayMethods.
            this.setThirdPayMethodSelected(RechargeMethod.WECHAT_PAY);
            return;
        }

        if (aliPayMethod != null && v.getId() == aliPayMethod.getId()) {
            this.setThirdPayMethodSelected(RechargeMethod.ALI_PAY);
            return;
        }

        if (nowPayView != null && v.getId() == nowPayView.getId()) {
            this.payOrder();
        }
    }

    /**
     * 创建预支付订单
     */
    private void createAdvancePaymentOrder() {
        // Without a token the expired-login dialog is shown and no request is sent.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        final Map<String, String> map = new HashMap<String, String>(5);
        map.put("token", token);
        map.put("uid", AccountManager.with().getUid());
        map.put("cpnumber", orderBody.getCpNumber());
        map.put("goods_name", orderBody.getProductName());
        map.put("goods_desc", orderBody.getProductDesc());
        // The price goes into the request as the string form of the OrderBody's price value.
        map.put("orderamount", String.valueOf(orderBody.getProductPrice()));

        // The loading dialog is shown only when the fragment reports itself user-visible, while
        // every callback branch dismisses it whenever it exists.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with().post(HostConstants.createAdvancePaymentOrder, map, new Callback.PrepareCallback<String, ResultBody<RechargeOrder>>() {
            @Override
            public ResultBody<RechargeOrder> prepare(String result) throws Throwable {
                LogHelper.d("预支付订单："+result);
                return RechargeOrder.format(result);
            }

            @Override
            public void onSuccess(ResultBody<RechargeOrder> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // 200 fills the screen and unlocks payOrder; 1001 is handled as an expired login,
                // and the dialog's action closes this fragment; any other code shows the server
                // message.
                if (result.getCode() == 200) {
                    setRechargeOrderDetail(result.getData());
                    // The flag is set after setRechargeOrderDetail returns, so an exception while
                    // filling the screen leaves payment locked.
                    isCreateOrderCompleted = true;
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            RechargeFragment.this.dismiss();
                        }
                    });
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // Error and cancel leave isCreateOrderCompleted untouched, so payOrder stays
                // blocked only if no earlier create succeeded.
                ToastHelper.show("创建订单失败!");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("创建订单失败!");
            }
        });
    }

    //设置订单详情信息
    private void setRechargeOrderDetail(RechargeOrder rechargeOrder) {
        // Kept for payOrder; a later create, such as the one after a 408 reply, overwrites it.
        orderNumber = rechargeOrder.getOrderNumber();
        ImageManagerImpl.with().bind(gameLogoView, rechargeOrder.getGameIcon(), ApplicationWrapper.getImageDefaultOption());
        // Balance is first converted by BigDecimalHelper.format, then truncated to two decimals
        // like the other amounts.
        balanceView.setText(BigDecimalHelper.formatAmount(BigDecimalHelper.format(rechargeOrder.getMoney()), 2, RoundingMode.DOWN));
        welfareCoinView.setText(rechargeOrder.getWelfare());
        // The subject receives the channel list, then the discount configuration, then the product
        // price as a double together with the whole order.
        subject.setThirdPayMethod(rechargeOrder.getPayList());
        subject.setDiscountConfiguration(rechargeOrder.getPayListExtend());
        subject.setDataChanged(orderBody.getProductPrice().doubleValue(), rechargeOrder);
    }

    @Override
    public void getAvailableCouponList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        final Map<String, String> map = new HashMap<>(3);
        map.put("token", token);
        // Only page 1 is requested; later pages are never fetched here.
        map.put("page", "1");
        map.put("orderamount", String.valueOf(orderBody.getProductPrice()));

        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with().post(HostConstants.getAvailableCouponList, map, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, List<RechargeOrderCouponList>>>>() {
            @Override
            public ResultBody<Pair<Integer, List<RechargeOrderCouponList>>> prepare(String result) throws Throwable {
                return RechargeOrderCouponList.format(result);
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, List<RechargeOrderCouponList>>> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                if (result.getCode() == 200) {
                    subject.setAvailableCoupon(result.getData());
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            RechargeFragment.this.dismiss();
                        }
                    });
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // Failure is only logged, with an empty string when the exception carries no
                // message, and no toast is shown.
                LogHelper.d("获取优惠券列表失败:" + (TextHelper.isNotEmpty(ex.getMessage()) ? ex.getMessage() : ""));
                subject.setAvailableCoupon(null);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                subject.setAvailableCoupon(null);
            }
        });
    }

    //显示优惠卷列表
    private void showOrderCouponListDialog() {
        // Calls isEmpty directly, so this relies on the subject returning a non-null list even
        // after setAvailableCoupon(null).
        List<RechargeOrderCouponList> availableCouponList = subject.getAvailableCouponList();
        if (availableCouponList.isEmpty()) {
            ToastHelper.show("没有优惠券可用");
            return;
        }
        String fragmentTag = RechargeCouponListDialog.class.getSimpleName();
        RechargeCouponListDialog rechargeCouponListDialog = new RechargeCouponListDialog();

        // The dialog gets the same list that was just checked for emptiness.
        Bundle bundle = RechargeCouponListDialog.toBundle(subject.getAvailableCouponList());
        rechargeCouponListDialog.showDialog(getChildFragmentManager(), fragmentTag, bundle);
        // A picked coupon goes to the subject along with the current three toggle states.
        // Cancelling sends null for the coupon, which clears any coupon already chosen.
        rechargeCouponListDialog.setOnSelectedCallbacks(new OnConsumer<RechargeOrderCouponList>() {
            @Override
            public void accept(RechargeOrderCouponList result) {
                subject.setUseDiscountChanged(result, welfareSelector.isSelected(), balanceSelector.isSelected(), platformActivitySelector.isSelected());
            }
        });

        rechargeCouponListDialog.setOnCancelCallbacks(new Runnable() {
            @Override
            public void run() {
                subject.setUseDiscountChanged(null, welfareSelector.isSelected(), balanceSelector.isSelected(), platformActivitySelector.isSelected());
            }
        });
    }

    @Override
    public void onRefreshCouponUseState(int availableQuantity, RechargeOrderCouponList selectedCoupon) {
        // The label is chosen from the count and the selection. For example, 3 available with none
        // chosen shows "共3张可用" with the count highlighted, and a chosen coupon with start fee 100
        // and amount 10 shows "满100减10".
        if (availableQuantity == 0) {
            couponAmountView.setText("无可用优惠券");
            couponAmountView.setTextColor(Color.parseColor("#8a8a8a"));
        }
        //不使用优惠券
        if (availableQuantity > 0 && selectedCoupon == null) {
            couponAmountView.setTextColor(Color.parseColor("#f0ffffff"));
            couponAmountView.setText(TextHelper.fromHtml(String.format("共<font color='#10B7B7'>%s</font>张可用", availableQuantity)));
        }
        if (availableQuantity > 0 && selectedCoupon != null) {
            couponAmountView.setTextColor(Color.parseColor("#f0ffffff"));
            couponAmountView.setText(String.format("满%s减%s", selectedCoupon.getStartFee(), selectedCoupon.getAmount()));
        }
        //选中此支付方式
        if (selectedCoupon == null) {
            //未使用优惠券不加入结算
            selectedPayMethods.remove(RechargeMethod.COUPON);
        } else {
            // The coupon entry carries the coupon amount and the coupon id as a string.
            selectedPayMethods.put(RechargeMethod.COUPON, OrderPayMethodCollect.create(RechargeMethod.COUPON.method, selectedCoupon.getAmount(), String.valueOf(selectedCoupon.getId())));
        }
    }

    @Override
    public void onRefreshPayMethodConfiguration(List<RechargeOrder.PayList> payLists) {
        for (RechargeOrder.PayList payList : payLists) {
            boolean isSelected = payList.getPayStatus();

            if (payList.getPayCode().equalsIgnoreCase(RechargeMethod.WECHAT_PAY.method)) {
                weChatPayMethod.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                continue;
            }

            if (payList.getPayCode().equalsIgnoreCase(RechargeMethod.ALI_PAY.method)) {
                aliPayMethod.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onRefreshPlatformActivityTitle(String activityTitle) {
        LogHelper.d("充值活动：" + activityTitle);
        // A null or empty title becomes an empty string on screen.
        platformActivityTitle.setText(!TextHelper.isNotEmpty(activityTitle) ? "" : activityTitle);
    }

    //刷新折扣使用状态
    @Override
    public void onRefreshDiscountUseState(boolean isEnable, double extendPayDiscount, double discountAmount) {
        discountSelector.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        discountTitle.setText(String.format("折扣（%s折）", extendPayDiscount));
        discountAmountView.setText(String.format("-%s%s", BigDecimalHelper.getCurrencySymbol(), BigDecimalHelper.formatAmount(discountAmount, 2, RoundingMode.DOWN)));
        //选中此支付方式
        if (!isEnable) {
            selectedPayMethods.remove(RechargeMethod.DISCOUNT);
        } else {
            // Discount enters settlement whenever the subject enables it; there is no user toggle
            // for it.
            selectedPayMethods.put(RechargeMethod.DISCOUNT, OrderPayMethodCollect.create(RechargeMethod.DISCOUNT.method, String.valueOf(discountAmount)));
        }
    }

    //刷新福利币使用状态
    @Override
    public void onRefreshWelfareUseState(boolean isEnable, boolean isUse, double welfareCoinAmount) {
        welfareSelector.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        welfareSelector.setSelected(isUse);
        welfareCheck.setImageResource(getDrawableId(isUse ? "yc_svg_rect_check" : "yc_svg_rect_uncheck"));
        // Coin count is the amount times 100 cut to an int, so 1.23 gives "123福利币抵扣1.23元".
        welfareAmountView.setText(String.format("%s福利币抵扣%s元", BigDecimalHelper.multiplyOperation(welfareCoinAmount, 100).intValue(), BigDecimalHelper.formatAmount(welfareCoinAmount, 2, RoundingMode.DOWN)));
        //选中此支付方式
        if (isEnable && isUse) {
            selectedPayMethods.put(RechargeMethod.WELFARE, OrderPayMethodCollect.create(RechargeMethod.WELFARE.method, String.valueOf(welfareCoinAmount)));
        } else {
            selectedPayMethods.remove(RechargeMethod.WELFARE);
        }
    }

    //刷新余额使用状态
    @Override
    public void onRefreshBalanceUseState(boolean isEnable, boolean isUse, double balanceAmount) {
        balanceSelector.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        balanceSelector.setSelected(isUse);
        balanceCheck.setImageResource(getDrawableId(isUse ? "yc_svg_rect_check" : "yc_svg_rect_uncheck"));
        // Balance label shows a minus sign, the currency symbol and the truncated amount, each
        // separated by a space.
        balanceAmountView.setText(String.format("- %s %s", BigDecimalHelper.getCurrencySymbol(), BigDecimalHelper.formatAmount(balanceAmount, 2, RoundingMode.DOWN)));
        //选中此支付方式
        if (isEnable && isUse) {
            selectedPayMethods.put(RechargeMethod.BALANCE, OrderPayMethodCollect.create(RechargeMethod.BALANCE.method, String.valueOf(balanceAmount)));
        } else {
            selectedPayMethods.remove(RechargeMethod.BALANCE);
        }
    }

    //刷新平台活动使用状态
    @Override
    public void onRefreshExclusivePlatformActivityUseState(boolean isEnable, boolean isUse, double amount) {
        // An amount of zero or less makes the row unclickable and shows the not-check icon, but
        // isEnable and isUse alone decide visibility and the map entry.
        final boolean canSelect = amount > 0;
        activityContainer.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        platformActivitySelector.setClickable(canSelect);
        platformActivitySelector.setSelected(isUse);

        int drawableId;
        if (canSelect) {
            drawableId = getDrawableId(isUse ? "yc_svg_rect_check" : "yc_svg_rect_uncheck");
        } else {
            drawableId = getDrawableId("yc_svg_rect_not_check");
        }
        platformActivityCheck.setImageResource(drawableId);

        //选中此支付方式
        if (isEnable && isUse) {
            // The activity entry carries only its method code, with no amount.
            selectedPayMethods.put(RechargeMethod.ACTIVITY, OrderPayMethodCollect.create(RechargeMethod.ACTIVITY.method));
        } else {
            selectedPayMethods.remove(RechargeMethod.ACTIVITY);
        }
    }

    //充值活动描述对话框
    private void showActivityDescribeDialog() {
        new RechargeActivityDescribeDialog().showDialog(getChildFragmentManager());
    }

    //刷新结算后金额
    @Override
    public void onRefreshOrderSettlementAmount(double orderSettlementAmount) {
        // A positive remainder shows the channel rows and re-selects Alipay, which replaces a
        // WeChat choice on every positive recompute. Zero or less means other methods cover the
        // whole price, so both channel entries are removed.
        thirdPayContainer.setVisibility(orderSettlementAmount > 0 ? View.VISIBLE : View.GONE);
        if (orderSettlementAmount > 0) {
            this.setThirdPayMethodSelected(RechargeMethod.ALI_PAY);
        } else {
            selectedPayMethods.remove(RechargeMethod.ALI_PAY);
            selectedPayMethods.remove(RechargeMethod.WECHAT_PAY);
            LogHelper.e("当前选中的支付方式：" + selectedPayMethods.values());
        }
        // Final payable amount, truncated to two decimals, with the currency symbol in front.
        orderPayAmountView.setText(String.format("%s %s", BigDecimalHelper.getCurrencySymbol(), BigDecimalHelper.formatAmount(orderSettlementAmount, 2, RoundingMode.DOWN)));
    }

    /**
     * 设置三方支付方式
     */
    private void setThirdPayMethodSelected(RechargeMethod payType) {
        // Builds a fresh entry using the subject's final pay amount at this moment. Any payType
        // other than WECHAT_PAY is treated as Alipay, and the other channel's entry is removed so
        // at most one of the two is ever submitted.
        OrderPayMethodCollect entity = new OrderPayMethodCollect();
        entity.setAmount(String.valueOf(subject.getOrderFinalPayAmount()));

        if (payType.method.equalsIgnoreCase(RechargeMethod.WECHAT_PAY.method)) {
            entity.setCode(RechargeMethod.WECHAT_PAY.method);
            selectedPayMethods.remove(RechargeMethod.ALI_PAY);
            selectedPayMethods.put(RechargeMethod.WECHAT_PAY, entity);
            this.weChatPayCheck.setImageResource(getDrawableId("yc_svg_rect_check"));
            this.aliPayCheck.setImageResource(getDrawableId("yc_svg_rect_uncheck"));
        } else {
            entity.setCode(RechargeMethod.ALI_PAY.method);
            selectedPayMethods.remove(RechargeMethod.WECHAT_PAY);
            selectedPayMethods.put(RechargeMethod.ALI_PAY, entity);
            this.weChatPayCheck.setImageResource(getDrawableId("yc_svg_rect_uncheck"));
            this.aliPayCheck.setImageResource(getDrawableId("yc_svg_rect_check"));
        }
        LogHelper.e("当前选中的支付方式：" + selectedPayMethods.values());
    }

    //立即支付
    private void payOrder() {
        // Blocks submission until a pre-payment order has been created at least once.
        if (!isCreateOrderCompleted) {
            ToastHelper.show("订单创建失败，请返回刷新后重试!");
            return;
        }
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        final Map<String, String> map = new HashMap<String, String>(5);
        map.put("token", token);
        map.put("order_type", "spend");
        map.put("ordernumber", orderNumber);
        // pay_token is always sent empty here.
        map.put("pay_token", "");
        // Serializes exactly the entries the selection map holds at tap time, including any
        // third-party entry with its amount captured when it was selected.
        map.put("payList", OrderPayMethodCollect.toConverter(selectedPayMethods));

        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with().post(HostConstants.payOrderNew, map, new Callback.PrepareCallback<String, ResultBody<List<OrderPayUrl>>>() {
            @Override
            public ResultBody<List<OrderPayUrl>> prepare(String result) throws Throwable {
                return OrderPayUrl.format(result);
            }

            @Override
            public void onSuccess(ResultBody<List<OrderPayUrl>> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // On 200 the selection is cleared. Null or empty data means nothing is left for an
                // external channel, so success (1) is reported and the dialog closes. Otherwise
                // the URL list opens WebPayActivity, and the dialog closes whether or not that
                // activity starts.
                if (result.getCode() == 200) {
                    selectedPayMethods.clear();
                    //无支付链接时直接视为支付成功
                    if (result.getData() == null || result.getData().isEmpty()) {
                        PayDispatcher.with().notifyResult(1);
                        RechargeFragment.this.dismiss();
                        return;
                    }
                    try {
                        //需跳转到支付页
                        Intent intent = new Intent(getActivity(), WebPayActivity.class);
                        intent.putExtras(WebPayActivity.toBundle(result.getData(), 0));
                        startActivity(intent);
                    } catch (ActivityNotFoundException notFoundException) {
                        LogHelper.d("未找到支付页面，请按照SDK对接文档认真添加AndroidManifest中所需要的配置!");
                        PayDispatcher.with().notifyResult(0);
                        ToastHelper.show("支付失败!");
                    }
                    RechargeFragment.this.dismiss();
                } else if (result.getCode() == 1001) {
                    PayDispatcher.with().notifyResult(0);
                    TokenExceedAlertDialog.show(getActivity());
                } else if (result.getCode() == 408) {
                    ToastHelper.show(result.getMsg());
                    //刷新订单信息
                    RechargeFragment.this.createAdvancePaymentOrder();
                } else if (result.getCode() != 200 && selectedPayMethods.containsKey(RechargeMethod.WECHAT_PAY)) {
                    PayDispatcher.with().notifyResult(0);
                    ToastHelper.show("支付方式暂不可用，请选择其他支付方式!");
                } else {
                    PayDispatcher.with().notifyResult(0);
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // An HTTP error body is parsed as JSON and mapped with the same codes as
                // onSuccess. A missing code becomes -1, which falls through to the message, and
                // unparseable JSON ends in the generic network toast.
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    try {
                        LogHelper.e("充值失败："+httpEx.getResult());
                        JSONObject result = new JSONObject(httpEx.getResult());
                        int code = result.optInt("code", -1);
                        // Default text used when the error body has no msg field.
                        String msg = result.optString("msg", "网络异常!");
                        if (code == 1001) {
                            PayDispatcher.with().notifyResult(0);
                            TokenExceedAlertDialog.show(getActivity());
                            return;
                        }
                        if (code == 408) {
                            ToastHelper.show(msg);
                            RechargeFragment.this.createAdvancePaymentOrder();
                            return;
                        }
                        if (code != 200 && selectedPayMethods.containsKey(RechargeMethod.WECHAT_PAY)) {
                            PayDispatcher.with().notifyResult(0);
                            ToastHelper.show("支付方式暂不可用，请选择其他支付方式!");
                            return;
                        }
                        PayDispatcher.with().notifyResult(0);
                        ToastHelper.show(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        PayDispatcher.with().notifyResult(0);
                        ToastHelper.show("网络异常");
                    }
                    return;
                }
                // Non-HTTP errors are reported as failure with a generic network message.
                PayDispatcher.with().notifyResult(0);
                ToastHelper.show("网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // A cancelled payment request is reported as failure, the same as a network error.
                PayDispatcher.with().notifyResult(0);
                ToastHelper.show("网络异常");
            }
        });
    }
}
