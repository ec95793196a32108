/*
 * Shows the platform-exclusive activity description. The dialog's layout and style are given to
 * BaseDialogFragment by resource name, and the close view only dismisses it.
 */
package com.cylanex.sdk.ui.recharge;

import android.view.View;

import com.cylanex.sdk.core.base.BaseDialogFragment;

/**
 * 平台专享活动说明
 */
public class RechargeActivityDescribeDialog extends BaseDialogFragment {

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_recharge_activity_describe";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.Dialog";
    }

    @Override
    protected void initView(View customView) {
        findViewById(customView, "yc_activity_describe_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
    }
}
