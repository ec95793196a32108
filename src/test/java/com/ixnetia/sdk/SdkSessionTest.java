/*
 * Checks the SDK's session handling against the local server. One test registers with an option
 * set that lacks a field. The others change server state (end the token, move the device to a new
 * account, set an anti-addiction status) and then run one heartbeat. After that they wait for the
 * expected log line or for a new game address that carries the fresh token.
 */
package com.ixnetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.open.api.OnInitCallbacks;
import com.cylanex.sdk.open.data.Option;
import com.cylanex.sdk.ui.data.db.AccountManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkSessionTest {

    @Test
    public void registerWithoutARequiredOptionFails() {
        // A one-element array lets the anonymous callback store its result. Success stores an
        // empty string, which fails the contains check, and if no callback runs the null makes the
        // assertion throw.
        final String[] failure = {null};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No game id is set. The assertion follows directly with no waiting, so the failure must
        // be reported before register returns.
        YCSDKApi.with().register(activity, Option.newBuilder().setPromoteId("0").setPromoteAccount("自然注册")
                .setGameName("示例游戏").setAccessKey("yc-demo-access-key").build(), new OnInitCallbacks() {
            @Override
            public void onInitSuccess() {
                failure[0] = "";
            }

            @Override
            public void onInitFailure(String msg) {
                failure[0] = msg;
            }
        });
        assertTrue(failure[0].contains("游戏ID"));
    }

    @Test
    public void loggedOutSessionSignsInAgain() throws Exception {
        final BaseWebActivity activity = TestApp.launch();
        final String first = TestApp.url(activity);

        // The heartbeat's call then gets code 1001 because the token is gone. The SDK signs out
        // and signs in again, which loads a game address with a new token.
        TestApp.SERVER.endToken(AccountManager.with().getToken());
        TestApp.heartbeat();
        TestApp.awaitLog("注销成功");
        awaitNewGameUrl(activity, first);
    }

    @Test
    public void subAccountSwitchSignsInAsTheNewAccount() throws Exception {
        BaseWebActivity activity = TestApp.launch();
        String first = TestApp.url(activity);

        // The server makes a new account and points this device at it. The heartbeat answer
        // carries that uid, which differs from the signed-in one.
        String uid = TestApp.SERVER.switchAccount(AccountManager.with().getDeviceId());
        TestApp.heartbeat();
        awaitNewGameUrl(activity, first);
        assertEquals(uid, AccountManager.with().getUid());
    }

    @Test
    public void antiAddictionLimitsThenTakesThePlayerOffline() throws Exception {
        BaseWebActivity activity = TestApp.launch();
        String uid = AccountManager.with().getUid();

        // Status 1 only limits earnings. Status 3 takes the player offline and clears the address
        // to "". The sign-in that follows fails because the server refuses login for any status of
        // 2 or more.
        TestApp.SERVER.setAntiAddiction(uid, 1);
        TestApp.heartbeat();
        TestApp.awaitLog("防沉迷回调：限制用户游戏收益");

        TestApp.SERVER.setAntiAddiction(uid, 3);
        TestApp.heartbeat();
        TestApp.awaitLog("防沉迷回调：疲劳时间，用户下线！");
        assertEquals("", TestApp.url(activity));
        TestApp.awaitLog("onAuthFailure: 登录失败");
    }

    /**
     * Waits for an address that holds a token and differs from before, then checks that it ends
     * with the token AccountManager now holds.
     */
    private static void awaitNewGameUrl(final BaseWebActivity activity, final String before) throws Exception {
        TestApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = TestApp.url(activity);
                return url.contains("token=") && !url.equals(before);
            }
        });
        assertNotEquals(before, TestApp.url(activity));
        assertTrue(TestApp.url(activity).endsWith("&token=" + AccountManager.with().getToken()));
    }
}
