/*
 * Hosts a game web page in an AgentWeb view and connects it to the YCSDKApi game SDK. onCreate
 * reads game parameters from Parameter_config.json and registers the SDK; once init succeeds it
 * starts login, and onAuthSuccess builds a session URL from gid, uid and token and passes it to
 * loadUrl. The first loadUrl call builds the AgentWeb and registers an AndroidInterfaceWeb JS
 * object, whose callbacks goLogin and goPay turn page JSON into role uploads and recharge orders.
 * Logout, sub-account switch and forced anti-addiction logout all blank the page and call login
 * again through the shared onAuthCallbacks field.
 */
package com.ixnetia.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.ixnetia.initmanager.AndroidInterfaceWeb;
import com.ixnetia.initmanager.Utils.GetJsonDataUtil;
import com.ixnetia.initmanager.Utils.GsonUtils;
import com.ixnetia.initmanager.Utils.LogUtils;
import com.ixnetia.initmanager.widget.WebLayout;
import com.cylanex.sdk.open.YCSDKApi;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing WebJsInterfaceCallback lets the AndroidInterfaceWeb object registered in loadUrl
 * call goLogin and goPay on this activity.
 */
public class BaseWebActivity extends Activity implements AndroidInterfaceWeb.WebJsInterfaceCallback {
    public final static String TAG = "示例SDK";
    protected AgentWeb mAgentWeb;
    private LinearLayout mLinearLayout;
    private Activity mActivity;
    /**
     * gameName, gameId and accessKey feed SDK registration. gid comes from the config_gid key and
     * is placed in the game URL path in onAuthSuccess.
     */
    String gid, gameName, gameId, accessKey, gameAppid;
    /**
     * Raw config text. Each parameter below is looked up in it by key.
     */
    String json;
    /**
     * Base game address, rebuilt on every successful login. The query string is added separately
     * so that the log line can leave out the token.
     */
    private String URL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, or Android throws,
        // so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_web_hjy);
        // Parent view for the AgentWeb, which is created lazily on the first loadUrl call.
        mLinearLayout = this.findViewById(R.id.container);
        json = GetJsonDataUtil.getJson(mActivity, "Parameter_config.json");
        gameName = GsonUtils.getValue(json, "gameName");
        gameId = GsonUtils.getValue(json, "gameId");
        accessKey = GsonUtils.getValue(json, "accessKey");
        gid = GsonUtils.getValue(json, "config_gid");
        // The promote ID and account are fixed and debug logging is on. Registration reports back
        // asynchronously, so login starts only inside onInitSuccess.
        YCSDKApi.with().register(mActivity, Option
                .newBuilder()
                .setPromoteId("0")                      // 【必传】推广ID
                .setPromoteAccount("自然注册")             // 【必传】推广账号
                .setGameId(gameId)                          // 【必传】游戏ID
                .setGameName(gameName)                      // 【必传】游戏名称
                .setAccessKey(accessKey)          // 【必传】开放密钥
                .setDebug(true)                             // 是否开启Log日志输出
                .build(), new OnInitCallbacks() {
            @Override
            public void onInitSuccess() {   //SDK初始化成功

                // Auto-login after an account switch is turned off, so the switch callback below
                // must reopen login itself.
                YCSDKApi.with().setAfterSwitchAccountAutoLogin(false);
                // The login result goes to the shared onAuthCallbacks, where success loads the
                // game URL.
                YCSDKApi.with().login(onAuthCallbacks);
            }
            @Override
            public void onInitFailure(String msg) {
                //TODO SDK初始化失败
                Log.i(TAG, "onInitFailure: 初始化失败");
            }
        });
        // Status 1 resets the web view through loadUrl and reopens login; a later onAuthSuccess
        // loads the new session URL. Other statuses do nothing.
        YCSDKApi.with().setOnLogoutCallback(new OnLogoutCallbacks() {
            @Override
            public void onCallback(int status) {
                // Any status other than 1 and -1 is ignored.
                switch (status) {
                    case 1:
                        Log.e(TAG, "注销成功");
                        loadUrl("");
                        YCSDKApi.with().login(onAuthCallbacks);
                        break;
                    case -1:
                        Log.e(TAG, "注销失败");
                        break;
                }
            }
        });


        YCSDKApi.with().setOnSecondAccountSwitchCallbacks(new OnSecondAccountSwitchCallbacks() {
            @Override
            public void onResult(AuthResult authResult) {
                // Code 2 performs the same reset as logout status 1: it blanks the page and runs
                // login again. Code -2 is only logged, and other codes are ignored.
                switch (authResult.getCode()) {
                    case 2:
                        loadUrl("");
                        YCSDKApi.with().login(onAuthCallbacks);
                        break;
                    case -2:
                        Log.e(TAG, "小号切换注销失败");
                        break;
                }
            }
        });

        //防沉迷
        YCSDKApi.with().setOnAntiAddictionCallbacks(new OnAntiAddictionCallbacks() {
            @Override
            public void onCallback(int status) {
                // Statuses 0 and 1 only log. Statuses 2 and 3 force the player out: they blank the
                // page and reopen login, so the game reloads only after a fresh authorisation.
                switch (status) {
                    case 0:
                        Log.e(TAG, "防沉迷回调：用户满足防沉迷限制不做处理");
                        break;
                    case 1:
                        Log.e(TAG, "防沉迷回调：限制用户游戏收益");
                        break;
                    case 2:
                        Log.e(TAG, "防沉迷回调：超过限定防沉迷时间，用户下线");
                        loadUrl("");
                        YCSDKApi.with().login(onAuthCallbacks);
                        break;
                    case 3:
                        Log.e(TAG, "防沉迷回调：疲劳时间，用户下线！");
                        loadUrl("");
                        YCSDKApi.with().login(onAuthCallbacks);
                        break;
                }
            }
        });
    }

    /**
     * Keeps checking READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE and keeps requesting both under
     * request code 1 until both report granted.
     */
    private void getpermission() {
        while (true) {
            try {
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    break;
                } else {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }

            } catch (Exception e) {

                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

            }
        }


    }

    /**
     * Init, logout, account switch and anti-addiction all reuse this one instance, so every login
     * ends in the same onAuthSuccess.
     */
    private OnAuthCallbacks onAuthCallbacks = new OnAuthCallbacks() {    //授权回调
        @Override
        public void onAuthSuccess(AuthResult authResult) {//登录成功
            // Example: gid 77, uid 5 and token abc give a base path ending in /gid/77/, and the
            // loaded address is that base plus ?user_id=5&token=abc.
            URL = "https://issue.portal.example/sdk/game/aid/1108/gid/" + gid + "/";
            String mURL = URL + "?user_id=" + authResult.getUid() + "&token=" + authResult.getToken();
            // Only the uid is logged, not the token.
            Log.e(TAG, URL + "?user_id=" + authResult.getUid());
            loadUrl(mURL);
        }
        @Override
        public void onAuthFailure(String msg) {
            //TODO 登录失败
            Log.i(TAG, "onAuthFailure: 登录失败");
        }

        @Override
        public void onDeclinePrivacyAgreement() {
            //TODO 拒绝 SDK 授权与隐私协议
            Log.i(TAG, "拒绝 SDK 授权与隐私协议");
        }
    };

    // 上传游戏数据的回调
    @Override
    public void goLogin(String role) {
        Log.d(TAG, "上传角色信息：" + role);
        try {
            // The page must send keys named after the setters, such as "setRoleId", spelled
            // exactly.
            JSONObject jsonObject = new JSONObject(role);
            RoleBody roleBody = new RoleBody();
            // getString throws for a missing required key, and the catch below then drops the
            // whole upload. A missing optional key is sent empty.
            roleBody.setServerId(jsonObject.getString("setServerId"));                         // 【必传】游戏区服ID
            roleBody.setServerName(jsonObject.getString("setServerName"));                         // 【必传】游戏区服名称
            roleBody.setRoleId(jsonObject.getString("setRoleId"));                             // 【必传】玩家角色ID
            roleBody.setRoleName(jsonObject.getString("setRoleName"));                         // 【必传】玩家角色名称
            roleBody.setRoleLevel(jsonObject.getString("setRoleLevel"));                        // 【必传】角色等级
            roleBody.setRoleVipLevel(jsonObject.getString("setRoleVipLevel"));                     // 【必传】VIP等级
            roleBody.setRoleGold(jsonObject.getString("setRoleGold"));                      // 【必传】金币数量
            roleBody.setRoleDiamond(jsonObject.getString("setRoleDiamond"));                       // 【必传】钻石数量
            // The profession is fixed here and never read from the page.
            roleBody.setRoleProfession("无");                    // 【必传】玩家角色职业
            // optString yields an empty string for an absent key, so this field and the next never
            // stop the upload.
            roleBody.setReincarnationLevel(jsonObject.optString("setReincarnationLevel"));             // 【可选】玩家角色转生等级
            roleBody.setCombat(jsonObject.optString("setCombat"));                        // 【可选】玩家角色战力
            roleBody.setExtend("");                             // 【可选】扩展字段

            // The upload result is only logged. The page receives no reply.
            YCSDKApi.with().setUserPlayerCharacters(roleBody, new OnUserPlayerCharactersCallbacks() {
                @Override
                public void onSuccess() {
                    //TODO 角色信息上传成功
                    Log.e(TAG, "角色信息上传成功");
                }

                @Override
                public void onFailure(String msg) {
                    //TODO 角色信息上传失败
                    Log.e(TAG, "角色信息上传失败");
                }
            });
        } catch (JSONException e) {
            // Malformed JSON or a missing required key ends here, and no SDK call is made.
            e.printStackTrace();
        }

    }

    // 获取支付数据的回调
    @Override
    public void goPay(String json) {
        Log.e(TAG, "gopay:" + json);
        try {
            // Every order key is read with getString, so a single missing key throws and the
            // recharge is never sent.
            JSONObject jsonObject = new JSONObject(json);
            OrderBody orderBody = new OrderBody();

            orderBody.setProductName(jsonObject.getString("setProductName"));                      // 【必传】商品名称
            orderBody.setProductDesc(jsonObject.getString("setProductDesc"));                      // 【必传】商品说明
            orderBody.setProductPrice(jsonObject.getString("setProductPrice"));                           // 【必传】商品价格
            orderBody.setGameServerId(jsonObject.getString("setGameServerId"));                             // 【必传】区服ID
            orderBody.setGameServerName(jsonObject.getString("setGameServerName"));                                        // 【必传】区服名称
            orderBody.setRoleId(jsonObject.getString("setRoleId"));                            // 【必传】角色ID
            orderBody.setRoleName(jsonObject.getString("setRoleName"));                            // 【必传】角色名字
            orderBody.setCpNumber(jsonObject.getString("setCpNumber"));                            // 【必传】游戏订单号
            // Result 1 counts as success and any other value is logged as failure. Neither outcome
            // is passed back to the page.
            YCSDKApi.with().recharge(orderBody, new OnRechargeResultCallbacks() {
                @Override
                public void onResult(int result) {
                    switch (result) {
                        case 1:
                            Log.i(TAG, "onResult: 支付成功");
                            break;
                        default:
                            Log.i(TAG, "onResult: 支付失败");
                            break;
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the SDK's exit dialog. Confirming it finishes the activity and then
        // ends the process.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            YCSDKApi.with().showExitGameAlertDialog(new OnExitGameCallbacks() {
                @Override
                public void onCallback() {
                    finish();
                    System.exit(0);
                }
            });
        }
        // Returning false reports the key as not consumed.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are forwarded to the SDK. Any exception it throws is caught and
        // printed, so the callback cannot crash the activity.
        super.onActivityResult(requestCode, resultCode, data);
        //Activity onActivityResult调用
        try {
            YCSDKApi.with().onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadLog(String msg) {
        LogUtils.d(TAG, msg);
    }

    private void loadUrl(String url) {
        // The first call builds the AgentWeb inside the container with the two clients, the error
        // layout and strict security checks, then loads url. Later calls only change the URL on
        // the existing WebView, so the JS object is registered once.
        if (mAgentWeb == null) {
            mAgentWeb = AgentWeb.with(mActivity)
                    .setAgentWebParent(mLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                    .useDefaultIndicator()
                    .setWebChromeClient(mWebChromeClient)
                    .setWebViewClient(mWebViewClient)
                    .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                    .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                    .setWebLayout(new WebLayout(this))
                    .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                    .interceptUnkownUrl() //拦截找不到相关页面的scheme
                    .createAgentWeb()
                    .ready()
                    .go(url);
            // This runs on the WebView that createAgentWeb produced, after the first load has
            // begun, and lets media autoplay without a tap.
            mAgentWeb.getWebCreator().getWebView().getSettings().setMediaPlaybackRequiresUserGesture(false);//自动播放
            // Page scripts reach the bridge as slifeJsAgent. It holds this activity as its
            // callback target for goLogin and goPay.
            mAgentWeb.getJsInterfaceHolder().addJavaObject("slifeJsAgent", new AndroidInterfaceWeb(mAgentWeb, mActivity, this));


        } else {
            // The logout and anti-addiction paths use this branch with an empty URL to clear the
            // running game page.
            mAgentWeb.getWebCreator().getWebView().loadUrl(url);
        }
    }

    /**
     * The empty body keeps the default back handling from finishing the activity here. Leaving
     * goes through the exit dialog in onKeyDown.
     */
    @Override
    public void onBackPressed() {
    }


    /**
     * Field initializers run at construction, so both clients are set before loadUrl first uses
     * them.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        // URL overriding is left to the default behaviour, and page starts are only logged.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info", "BaseWebActivity onPageStarted");

        }
    };
    /**
     * Progress updates are ignored and titles go to the default handling.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };


}
