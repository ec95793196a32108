/*
 * Builds a coupon picker from the list that toBundle puts in its arguments. initView finds the row
 * container and the cancel view. initData adds one tappable row per coupon, showing its threshold,
 * amount and check mark. Set the callbacks on the instance before a row can be tapped or the
 * dialog cancelled.
 */
package com.cylanex.sdk.ui.recharge;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表：点选一张交给 onSelected 并关闭；不选而关闭时执行 onCancel
 */
public class RechargeCouponListDialog extends BaseDialogFragment {
    private static final String EXTRA_COUPONS = "coupons";

    /**
     * These are held only in fields, unlike the coupons, which travel in the arguments bundle.
     */
    private OnConsumer<RechargeOrderCouponList> onSelected;
    private Runnable onCancel;
    private LinearLayout listView;

    public static Bundle toBundle(List<RechargeOrderCouponList> coupons) {
        Bundle bundle = new Bundle();
        // putParcelableArrayList takes an ArrayList, so the given List is placed into one.
        bundle.putParcelableArrayList(EXTRA_COUPONS, new ArrayList<RechargeOrderCouponList>(coupons));
        return bundle;
    }

    public void setOnSelectedCallbacks(OnConsumer<RechargeOrderCouponList> onSelected) {
        this.onSelected = onSelected;
    }

    public void setOnCancelCallbacks(Runnable onCancel) {
        this.onCancel = onCancel;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_recharge_coupon_list";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.Dialog";
    }

    @Override
    protected void initView(View customView) {
        listView = findViewById(customView, "yc_coupon_list");
        findViewById(customView, "yc_coupon_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel() rather than dismiss() so that onCancel below runs. Back presses
                // and outside taps reach onCancel the same way.
                getDialog().cancel();
            }
        });
    }

    @Override
    protected void initData() {
        setDialogWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Reads the list that toBundle stored under the same key.
        List<RechargeOrderCouponList> coupons = getArguments().getParcelableArrayList(EXTRA_COUPONS);
        // Converts 16 dp to pixels, for example 32 at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (final RechargeOrderCouponList coupon : coupons) {
            TextView row = new TextView(listView.getContext()); // 对话框主题的文字颜色
            row.setPadding(padding, padding, padding, padding);
            // For example, start_fee "50" and amount "10" show as 满50减10.
            row.setText(String.format("满%s减%s", coupon.getStartFee(), coupon.getAmount()));
            // The right-side icon is looked up by name and follows the coupon's selected flag as
            // it arrived.
            row.setCompoundDrawablesWithIntrinsicBounds(0, 0, getDrawableId(coupon.isSelected() ? "yc_svg_rect_check" : "yc_svg_rect_uncheck"), 0);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSelected != null) {
                        onSelected.accept(coupon);
                    }
                    // dismiss() does not trigger onCancel, so choosing a coupon never also runs
                    // the cancel callback.
                    dismiss();
                }
            });
            listView.addView(row);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancel != null) {
            onCancel.run();
        }
    }
}
