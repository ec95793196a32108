/*
 * Channel entry that passes control to BaseWebActivity. init starts BaseWebActivity and finishes
 * the calling activity, so the web activity becomes the game screen. The param map is never read.
 */
package com.ixnetia.sdk;

import android.app.Activity;
import android.content.Intent;

import com.ixnetia.initmanager.Utils.LogUtils;
import com.ixnetia.initmanager.parse.channel.Channel;

import java.util.HashMap;

public class CylaNexSDK extends Channel {
    private final String TAG = "CylaNexSDK";
    private Activity mActivity;

    private String json;

    @Override
    protected void initChannel() {
        LogUtils.d(TAG, this.getClass().getSimpleName() + " has init");
    }

    @Override
    public void init(Activity activity, HashMap<String, Object> param) {
        mActivity = activity;//赋值给成员变量
        LogUtils.d(TAG, this.getClass().getSimpleName() + " init");
        // The caller is finished right after the launch.
        mActivity.startActivity(new Intent(mActivity, BaseWebActivity.class));
        activity.finish();
    }

    @Override
    public String getChannelID() {
        return null;
    }

}
