/*
 * Checks the shell around the game page. The launcher must hand over to the web activity with a
 * signed-in address. The page's goLogin uploads the role, and a role with a missing key produces
 * neither upload result. The back key and the SDK call each raise an exit dialog. ROLE is the role
 * text given to goLogin.
 */
package com.ixnetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.open.api.OnExitGameCallbacks;
import com.cylanex.sdk.ui.data.db.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * Single-quoted JSON; roleWithoutARequiredKeyIsDropped renames its setRoleGold key to leave a
     * required key missing.
     */
    private static final String ROLE = "{'setServerId':'1','setServerName':'一区','setRoleId':'r1','setRoleName':'侠客',"
            + "'setRoleLevel':'10','setRoleVipLevel':'1','setRoleGold':'100','setRoleDiamond':'5',"
            + "'setReincarnationLevel':'0','setCombat':'999'}";

    @Test
    public void launcherOpensTheSignedInGame() throws Exception {
        BaseWebActivity activity = TestApp.launch();

        // The launcher finishes once it has started the game activity, and the game address ends
        // with the signed-in uid and token.
        assertTrue(TestApp.launcher.isFinishing());
        AccountManager account = AccountManager.with();
        assertTrue(account.getUid().length() > 0);
        assertEquals("https://issue.portal.example/sdk/game/aid/1108/gid/42/?user_id=" + account.getUid()
                + "&token=" + account.getToken(), TestApp.url(activity));
        assertTrue(TestApp.page(activity) != null);
    }

    @Test
    public void pageUploadsTheRole() throws Exception {
        BaseWebActivity activity = TestApp.launch();

        TestApp.page(activity).goLogin(ROLE);
        TestApp.awaitLog("角色信息上传成功");

        // After the server drops the token, the same upload is answered 1001 and the failure line
        // is logged.
        TestApp.SERVER.endToken(AccountManager.with().getToken());
        TestApp.page(activity).goLogin(ROLE);
        TestApp.awaitLog("角色信息上传失败");
    }

    @Test
    public void roleWithoutARequiredKeyIsDropped() throws Exception {
        BaseWebActivity activity = TestApp.launch();

        TestApp.page(activity).goLogin(ROLE.replace("'setRoleGold':'100'", "'gold':'100'"));
        // Neither result should appear, so nothing can be awaited. The fixed sleep and one idle
        // give any answer time to arrive before its absence is checked.
        Thread.sleep(300);
        shadowOf(activity.getMainLooper()).idle();

        assertFalse(TestApp.logged("角色信息上传成功"));
        assertFalse(TestApp.logged("角色信息上传失败"));
    }

    @Test
    public void backKeyAsksBeforeLeaving() throws Exception {
        BaseWebActivity activity = TestApp.launch();

        // onKeyDown is called directly. The negative button must close the dialog and leave the
        // activity running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        final boolean[] confirmed = {false};
        // The SDK's own exit dialog runs the callback when its positive button is clicked and the
        // looper is idled.
        YCSDKApi.with().showExitGameAlertDialog(new OnExitGameCallbacks() {
            @Override
            public void onCallback() {
                confirmed[0] = true;
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(confirmed[0]);
    }
}
