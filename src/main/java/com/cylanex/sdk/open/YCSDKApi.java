/*
 * Single entry point for the host game. register stores the activity and options and validates
 * them, and login posts credentials and starts a periodic session check; the other calls upload
 * role data, open the recharge dialog or confirm an exit. The session check is one Runnable
 * re-posted on a main-thread handler after each heartbeat reply. The session counter is bumped
 * whenever checking stops, so a reply belonging to an earlier check is ignored. Heartbeat replies
 * can log out, report an account switch or report anti-addiction changes through the callbacks
 * stored here. register must run before any call that reads option or activity.
 */
package com.cylanex.sdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.open.api.OnAntiAddictionCallbacks;
import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.api.OnExitGameCallbacks;
import com.cylanex.sdk.open.api.OnInitCallbacks;
import com.cylanex.sdk.open.api.OnLogoutCallbacks;
import com.cylanex.sdk.open.api.OnRechargeResultCallbacks;
import com.cylanex.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.cylanex.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.cylanex.sdk.open.data.AuthResult;
import com.cylanex.sdk.open.data.Option;
import com.cylanex.sdk.open.data.OrderBody;
import com.cylanex.sdk.open.data.RoleBody;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.pay.PayDispatcher;
import com.cylanex.sdk.ui.recharge.RechargeFragment;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** SDK 对外接口 */
public final class YCSDKApi {
    private static final YCSDKApi INSTANCE = new YCSDKApi();

    /**
     * Heartbeat checks are scheduled and cancelled on this main-looper handler, so check always
     * runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by register and used as the host for the recharge and exit dialogs.
     */
    private Activity activity;
    private Option option;
    private boolean autoLogin;
    private OnAuthCallbacks authCallbacks;
    private OnLogoutCallbacks logoutCallbacks;
    private OnSecondAccountSwitchCallbacks switchCallbacks;
    private OnAntiAddictionCallbacks antiAddictionCallbacks;
    // 会话序号：每次停止/开始检查时加一，旧检查的应答据此丢弃
    private int session;
    /**
     * The last anti-addiction status reported. A callback fires only when a heartbeat brings a
     * different value, and login resets it to 0.
     */
    private int antiAddiction;

    private YCSDKApi() {
    }

    public static YCSDKApi with() {
        return INSTANCE;
    }

    public void register(Activity activity, Option option, OnInitCallbacks callbacks) {
        this.activity = activity;
        this.option = option;
        ApplicationWrapper.init(activity.getApplicationContext());
        LogHelper.setDebug(option.isDebug());
        // Fields are checked in this order, and only the first empty one is reported; for example,
        // if only gameId is missing, the failure names the game ID. Activity, option and debug are
        // stored before the check, so they stay set even when init fails.
        String[][] required = {{"推广ID", option.getPromoteId()}, {"推广账号", option.getPromoteAccount()},
                {"游戏ID", option.getGameId()}, {"游戏名称", option.getGameName()}, {"开放密钥", option.getAccessKey()}};
        for (String[] item : required) {
            if (TextHelper.isEmpty(item[1])) {
                callbacks.onInitFailure("缺少必传参数：" + item[0]);
                return;
            }
        }
        callbacks.onInitSuccess();
    }

    /** 检测到切换小号时是否自动重新登录（否则回调 OnSecondAccountSwitchCallbacks） */
    public void setAfterSwitchAccountAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /**
     * Replaces the callbacks that automatic re-login reuses. It also stops any running check, so
     * that check's reply cannot act while the new login is in flight.
     */
    public void login(final OnAuthCallbacks callbacks) {
        authCallbacks = callbacks;
        stopCheck();
        Map<String, String> form = new HashMap<String, String>();
        form.put("game_id", option.getGameId());
        form.put("access_key", option.getAccessKey());
        form.put("promote_id", option.getPromoteId());
        form.put("promote_account", option.getPromoteAccount());
        form.put("device_id", AccountManager.with().getDeviceId());
        ClientRequest.with().post(HostConstants.login, form, new Answer() {
            @Override
            public void onSuccess(ResultBody<JSONObject> result) {
                // Any code other than 200 is a failure: the server's msg goes to the caller and no
                // check is started.
                if (result.getCode() != 200) {
                    callbacks.onAuthFailure(result.getMsg());
                    return;
                }
                JSONObject data = result.getData();
                String uid = data.optString("uid");
                String token = data.optString("token");
                AccountManager.with().save(uid, token, data.optString("username"));
                // A fresh login starts from status 0, so the first heartbeat status that differs
                // from 0 is reported.
                antiAddiction = 0;
                // Cancels a check posted by an earlier overlapping login, so only one check chain
                // is scheduled.
                stopCheck();
                // The first heartbeat comes one interval after login, not immediately.
                handler.postDelayed(check, HostConstants.HEARTBEAT_INTERVAL);
                // Code 1 marks a normal login.
                callbacks.onAuthSuccess(new AuthResult(1, uid, token));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures, non-200 HTTP statuses and unparsable replies all arrive here
                // through ClientRequest.
                callbacks.onAuthFailure(ex.getMessage());
            }
        });
    }

    /** 注销当前账号：清除账号、停止会话检查、回调 OnLogoutCallbacks(1) */
    public void logout() {
        // The check is stopped before the callback runs, so a heartbeat reply still in flight is
        // discarded.
        endSession();
        if (logoutCallbacks != null) {
            logoutCallbacks.onCallback(1);
        }
    }

    public void setOnLogoutCallback(OnLogoutCallbacks callbacks) {
        logoutCallbacks = callbacks;
    }

    public void setOnSecondAccountSwitchCallbacks(OnSecondAccountSwitchCallbacks callbacks) {
        switchCallbacks = callbacks;
    }

    public void setOnAntiAddictionCallbacks(OnAntiAddictionCallbacks callbacks) {
        antiAddictionCallbacks = callbacks;
    }

    public void setUserPlayerCharacters(RoleBody roleBody, final OnUserPlayerCharactersCallbacks callbacks) {
        Map<String, String> form = roleBody.toForm();
        // The token is added to a copy of the role fields, so the RoleBody itself stays unchanged.
        form.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.uploadRole, form, new Answer() {
            @Override
            public void onSuccess(ResultBody<JSONObject> result) {
                if (result.getCode() == 200) {
                    callbacks.onSuccess();
                } else {
                    callbacks.onFailure(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callbacks.onFailure(ex.getMessage());
            }
        });
    }

    public void recharge(OrderBody orderBody, OnRechargeResultCallbacks callbacks) {
        // The game name from the options overwrites any value the caller set on the order.
        orderBody.setGameName(option.getGameName());
        PayDispatcher.with().setOnRechargeResultCallbacks(callbacks);
        // The order reaches the dialog as fragment arguments built by toBundle.
        new RechargeFragment().showDialog(activity.getFragmentManager(), "RechargeFragment", RechargeFragment.toBundle(orderBody));
    }

    public void showExitGameAlertDialog(final OnExitGameCallbacks callbacks) {
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button reaches the caller; the cancel button just
                        // closes the dialog.
                        callbacks.onCallback();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // SDK 不以 startActivityForResult 启动页面，这里无需处理
    }

    private void stopCheck() {
        // Bumping the counter invalidates a request that is already in flight, while
        // removeCallbacks only drops a check that has not started yet.
        session++;
        handler.removeCallbacks(check);
    }

    /**
     * Shared by logout, account switch and an ended anti-addiction status.
     */
    private void endSession() {
        AccountManager.with().clear();
        stopCheck();
    }

    /** 会话检查：定时请求 heartbeat */
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // Captures the counter at send time; the reply acts only if no stop has happened
            // since.
            final int current = session;
            Map<String, String> form = new HashMap<String, String>();
            form.put("token", AccountManager.with().getToken());
            form.put("device_id", AccountManager.with().getDeviceId());
            ClientRequest.with().post(HostConstants.heartbeat, form, new Answer() {
                @Override
                public void onSuccess(ResultBody<JSONObject> result) {
                    if (current == session) {
                        onHeartbeat(result);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogHelper.e("会话检查失败：" + ex.getMessage());
                    // Failed requests retry after one interval, but a stale reply does not retry,
                    // so a stopped chain stays stopped.
                    if (current == session) {
                        handler.postDelayed(check, HostConstants.HEARTBEAT_INTERVAL);
                    }
                }
            });
        }
    };

    private void onHeartbeat(ResultBody<JSONObject> result) {
        // Code 1001 ends the session through logout, which also fires the logout callback with 1.
        if (result.getCode() == 1001) {
            logout();
            return;
        }
        JSONObject data = result.getData();
        // Any other code, or a 200 without data, skips to rescheduling the next check.
        if (result.getCode() == 200 && data != null) {
            String uid = data.optString("uid");
            // A uid different from the one saved at login means the account has moved to another
            // sub-account.
            if (!uid.equals(AccountManager.with().getUid())) {
                endSession();
                // Automatic re-login reuses the last login callbacks. Otherwise, the switch
                // callback receives code 2 with the new uid and an empty token.
                if (autoLogin) {
                    login(authCallbacks);
                } else if (switchCallbacks != null) {
                    switchCallbacks.onResult(new AuthResult(2, uid, ""));
                }
                return;
            }
            int status = data.optInt("status");
            // Example: with 1 stored, a heartbeat status of 2 ends the session, stores 2, calls
            // back with 2 and schedules no further check.
            boolean ended = status >= 2;
            if (ended) {
                endSession();
            }
            // An unchanged status is not reported again; for example, repeated 1s produce a single
            // callback.
            if (status != antiAddiction) {
                antiAddiction = status;
                if (antiAddictionCallbacks != null) {
                    antiAddictionCallbacks.onCallback(status);
                }
            }
            if (ended) {
                return;
            }
        }
        // Normal path: the next check runs after one interval.
        handler.postDelayed(check, HostConstants.HEARTBEAT_INTERVAL);
    }

    /** 把应答 {"code","msg","data"} 解析为 ResultBody */
    private abstract static class Answer implements Callback.PrepareCallback<String, ResultBody<JSONObject>> {
        @Override
        public ResultBody<JSONObject> prepare(String text) throws Throwable {
            // Missing fields fall back to code 0, an empty msg and null data. Text that is not
            // JSON throws here and reaches onError.
            JSONObject json = new JSONObject(text);
            return new ResultBody<JSONObject>(json.optInt("code"), json.optString("msg"), json.optJSONObject("data"));
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            // Cancellation is treated as an ordinary error.
            onError(cex, false);
        }
    }
}
