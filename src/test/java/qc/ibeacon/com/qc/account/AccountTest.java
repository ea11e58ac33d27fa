/*
 * Drives the account screens end to end against the app's configured test server and checks
 * toasts, dialogs, preferences, the server's Store and the intents each screen starts. The static
 * helpers build user actions: typing, filling forms, tapping gesture points, pressing dialog
 * buttons, and waiting for a dialog that contains a given text. Most checks follow the same order:
 * act on a screen, wait for the server's reply as a toast or a finishing activity, then read what
 * was recorded. Checks done before any request is made read the latest toast at once, while checks
 * that need a server reply go through waitForToast or waitFor.
 */
package qc.ibeacon.com.qc.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import qc.ibeacon.com.qc.AppTest;
import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.activity.ForgetPWSecondActivity;
import qc.ibeacon.com.qc.activity.LockActivity;
import qc.ibeacon.com.qc.activity.LockSetupActivity;
import qc.ibeacon.com.qc.activity.LoginActivity;
import qc.ibeacon.com.qc.activity.MainActivity;
import qc.ibeacon.com.qc.activity.RegisterActivity;
import qc.ibeacon.com.qc.activity.SafeSettingActivity;
import qc.ibeacon.com.qc.activity.SettingActivity;
import qc.ibeacon.com.qc.activity.VersionActivity;
import qc.ibeacon.com.qc.activity.WelcomeActivity;
import qc.ibeacon.com.qc.constants.Constants;
import qc.ibeacon.com.qc.httpTools.UpdateManager;
import qc.stub.server.StubServer;
import qc.stub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: log in, register, passwords, update check, server switch, settings, gesture lock. */
public class AccountTest extends AppTest {

    /**
     * Sets the text directly, without key events, so any text watcher still fires but no keyboard
     * input is simulated.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Flattens a view tree into text, depth first, with each TextView adding its text plus a
     * newline. For example, a dialog holding a title and a message yields "title\nmessage\n", and
     * a view that is neither a TextView nor a ViewGroup adds nothing because the loop condition
     * fails at once.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Matches by substring over every text in the dialog's window, so passing part of a message or
     * title is enough.
     */
    private static Dialog waitForDialog(final String part) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(part);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Casts to the support-library AlertDialog, so a platform dialog here would throw
     * ClassCastException; idle() runs the work the click posts.
     */
    private static void press(Dialog d, int button) {
        ((AlertDialog) d).getButton(button).performClick();
        idle();
    }

    /**
     * Returns without waiting, so callers decide whether to check a toast at once, wait for a
     * reply or call assertOpensMain.
     */
    private static LoginActivity login(String tel, String password) {
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.username_ET, tel);
        type(a, R.id.password_ET, password);
        click(a, R.id.login_BT);
        return a;
    }

    /**
     * Waits for the login screen to finish, then requires that the intent it started targets
     * MainActivity.
     */
    private static void assertOpensMain(final Activity login) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    /**
     * Turns each character into the view id named "lock_" plus that character. For example, "1478"
     * clicks lock_1, lock_4, lock_7 and lock_8, then lock_ok; a character with no such id resolves
     * to 0.
     */
    private static void tap(Activity a, String pattern) {
        for (char c : pattern.toCharArray()) {
            click(a, a.getResources().getIdentifier("lock_" + c, "id", a.getPackageName()));
        }
        click(a, R.id.lock_ok);
    }

    /**
     * values must have at least ids.length entries, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void fill(Activity a, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) type(a, ids[i], values[i]);
    }

    /**
     * Field order here is the order fill() expects its values in: phone, name, password,
     * confirmation.
     */
    private static final int[] REGISTER = {R.id.registerPhone_ET, R.id.registerName_ET, R.id.registerPW_ET, R.id.confirmPW_ET};
    private static final int[] CHANGE = {R.id.oldPassword_ET, R.id.newPassword_ET, R.id.confirmNewPassword_ET};

    @Test
    public void loginOpensMainAndRemembersPhoneAndPassword() {
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.username_ET, "13800138001");
        type(a, R.id.password_ET, "123456");
        ((CheckBox) a.findViewById(R.id.remeberPW_ckb)).setChecked(true);
        click(a, R.id.login_BT);
        assertOpensMain(a);
        // The stored ID and user name come from the server's reply, not from what was typed.
        assertEquals("1", pref("ID"));
        assertEquals("张三", pref("username"));
        LoginActivity next = start(LoginActivity.class);
        assertEquals("13800138001", text(next, R.id.username_ET));
        assertEquals("123456", text(next, R.id.password_ET));

        // Logging in again without ticking the checkbox keeps the phone number on the next visit
        // but clears the password.
        assertOpensMain(login("13800138002", "123456"));
        next = start(LoginActivity.class);
        assertEquals("13800138002", text(next, R.id.username_ET));
        assertEquals("", text(next, R.id.password_ET));
    }

    @Test
    public void loginMessages() {
        login("13800138001", "");
        // An empty field is rejected before any request, so the toast is already there without
        // waiting.
        assertEquals("请填写登录信息", ShadowToast.getTextOfLatestToast());
        login("13800138001", "654321");
        waitForToast("账号或密码错误");
        // A server started on port 0 and then stopped leaves an address where nothing listens, so
        // the login request fails to connect.
        StubServer down = StubServer.start(0);
        down.stop();
        pref("url", down.apiUrl());
        login("13800138001", "123456");
        waitForToast("服务器正在维护");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen refuses before sending anything, so the toast is again
        // read at once.
        shadowOf(cm).setActiveNetworkInfo(null);
        login("13800138001", "123456");
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registeredUserCanLogIn() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.register_TV);
        Activity reg = follow(login);
        fill(reg, REGISTER, "17700177000", "王五", "abc123", "abc123");
        click(reg, R.id.register_BT);
        waitForToast("注册成功");
        assertTrue(reg.isFinishing());
        // Index 2 is the new user because the Store starts with two users, as registerMessages
        // checks.
        Store.User u = server.store.users.get(2);
        assertEquals("17700177000 王五 abc123", u.tel + " " + u.username + " " + u.password);
        assertOpensMain(login("17700177000", "abc123"));
        assertEquals("王五", pref("username"));
    }

    @Test
    public void registerMessages() {
        Activity reg = start(RegisterActivity.class);
        fill(reg, REGISTER, "13900139000", "王五", "abc123", "");
        click(reg, R.id.register_BT);
        assertEquals("不能有空", ShadowToast.getTextOfLatestToast());
        fill(reg, REGISTER, "12900139000", "王五", "abc123", "abc123");
        click(reg, R.id.register_BT);
        assertEquals("手机号码不合法，请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // Each row holds phone, name, confirmation and expected toast; the password is always
        // "abc123", so only the third row's confirmation differs.
        String[][] cases = {{"13800138002", "王五", "abc123", "手机号码已注册"},
                {"13900139000", "李四", "abc123", "用户名已注册"}, {"13900139000", "王五", "abc124", "两次密码不一致"}};
        for (String[] c : cases) {
            fill(reg, REGISTER, c[0], c[1], "abc123", c[2]);
            click(reg, R.id.register_BT);
            waitForToast(c[3]);
        }
        assertFalse(reg.isFinishing());
        // None of the refused attempts added a user.
        assertEquals(2, server.store.users.size());
    }

    /**
     * Signs in, then goes from settings to safe settings to the change-password screen, following
     * each started activity.
     */
    private Activity changePasswordScreen() throws Exception {
        signedIn();
        Activity setting = start(SettingActivity.class);
        click(setting, R.id.safesetting_TV);
        Activity safe = follow(setting);
        click(safe, R.id.changepassword_TV);
        return follow(safe);
    }

    @Test
    public void changedPasswordWorksAtNextLogin() throws Exception {
        Activity change = changePasswordScreen();
        fill(change, CHANGE, "123456", "654321", "654321");
        click(change, R.id.changePasswordSubmit_BT);
        waitForToast("修改成功");
        assertTrue(change.isFinishing());
        // The old password no longer logs in once the change is saved.
        login("13800138001", "123456");
        waitForToast("账号或密码错误");
        assertOpensMain(login("13800138001", "654321"));
    }

    @Test
    public void changePasswordMessages() throws Exception {
        Activity change = changePasswordScreen();
        fill(change, CHANGE, "123456", "", "");
        click(change, R.id.changePasswordSubmit_BT);
        assertEquals("不能有空！！！", ShadowToast.getTextOfLatestToast());
        fill(change, CHANGE, "111111", "654321", "654321");
        click(change, R.id.changePasswordSubmit_BT);
        waitForToast("原密码不正确");
        fill(change, CHANGE, "123456", "654321", "654322");
        click(change, R.id.changePasswordSubmit_BT);
        waitForToast("两次密码不一致");
        assertFalse(change.isFinishing());
        // The Store's first user still has the original password after every refusal.
        assertEquals("123456", server.store.users.get(0).password);
    }

    @Test
    public void forgotPasswordScreensOpenAndClose() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.forgetPW_TV);
        Activity first = follow(login);
        click(first, R.id.forgetPW_next_BT);
        assertTrue(first.isFinishing());
        Activity second = follow(first);
        assertTrue(second instanceof ForgetPWSecondActivity);
        click(second, R.id.forgetPW_confirm_BT);
        assertTrue(second.isFinishing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void updateOfferedAtLoginOnlyWhenNewerAlwaysAnsweredInSettings() throws Exception {
        signedIn();
        // A login screen opened while the server version is not newer shows no offer, which the
        // count of one shown dialog below confirms.
        start(LoginActivity.class);
        Activity setting = start(SettingActivity.class);
        click(setting, R.id.update_tv);
        waitForDialog("已经是最新版本，无需更新。");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        // Raising the Store's version to "2" makes the settings check and the next login both
        // report a newer version, shown as "2.0".
        server.store.version.version = "2";
        click(setting, R.id.update_tv);
        waitForDialog("发现新版本 ：2.0").dismiss();
        LoginActivity login = start(LoginActivity.class);
        Dialog offer = waitForDialog("修复已知问题");
        assertTrue(texts(offer.getWindow().getDecorView()).contains("发现新版本 ：2.0"));
        press(offer, DialogInterface.BUTTON_POSITIVE);
        // The stand-in's APK downloads in full, then the install check refuses it: not this app signed by its maker.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(texts(progress.getWindow().getDecorView()).contains("正在更新"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        // The progress bar at 100 shows the download ran to completion before the dialog closed.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress());
        assertNull(ShadowToast.getLatestToast());
        // The file lies in the app's private folder, where no other app can swap it after the check.
        Field manager = LoginActivity.class.getDeclaredField("mUpdateManager");
        Field path = UpdateManager.class.getDeclaredField("saveFileName");
        manager.setAccessible(true);
        path.setAccessible(true);
        File saved = new File((String) path.get(manager.get(login)));
        assertEquals(new File(login.getFilesDir(), "updateAPK/apkName.apk"), saved);
        assertTrue(saved.getParentFile().isDirectory());
        // The folder is kept but the downloaded file is gone, and no install activity was started.
        assertFalse(saved.exists());
        assertNull(nextStarted(login));
    }

    @Test
    public void sevenQuickTapsOnVersionSwitchServer() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.version);
        // The pause puts the first tap outside the timing window, so the six taps that follow
        // start nothing.
        Thread.sleep(3100); // the code times the taps with System.currentTimeMillis()
        for (int i = 0; i < 6; i++) click(login, R.id.version);
        assertNull(nextStarted(login));
        // Seven more quick taps show the toast and open the version screen.
        for (int i = 0; i < 7; i++) click(login, R.id.version);
        assertEquals("点这么多下干嘛，想召唤神龙啊！！！！！", ShadowToast.getTextOfLatestToast());
        Activity version = follow(login);
        assertTrue(version instanceof VersionActivity);
        click(version, R.id.test_br);
        assertEquals("测试服务器2", text(version, R.id.version_name));
        click(version, R.id.yes);
        press(waitForDialog("是否切换服务器？"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("已切换为====测试服务器====", ShadowToast.getTextOfLatestToast());
        // Confirming the switch stores the choice in "isCheck" and the new API address in "url",
        // and also changes the static Constants.IMG_URL.
        assertEquals("2", pref("isCheck"));
        assertEquals("http://test.company.example/app.php/", pref("url"));
        assertEquals("http://test.company.example", Constants.IMG_URL);
        assertTrue(version.isFinishing());

        // With no server selected, confirming only shows a toast and the screen stays open.
        pref("isCheck", "");
        version = start(VersionActivity.class);
        click(version, R.id.yes);
        press(waitForDialog("是否切换服务器？"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("请选择服务器", ShadowToast.getTextOfLatestToast());
        assertFalse(version.isFinishing());
    }

    @Test
    public void settingsShowUserAndTrafficAndLogOut() throws Exception {
        signedIn();
        // 3 * 1024 * 1024 = 3145728 received bytes, which the settings screen shows as "3MB".
        ShadowTrafficStats.setTotalRxBytes(3 * 1024 * 1024);
        Activity main = start(MainActivity.class);
        click(main, R.id.titleImage_IV);
        Activity setting = follow(main);
        assertEquals("张三", text(setting, R.id.name_TV));
        assertEquals("3MB", text(setting, R.id.transla_total));
        click(setting, R.id.Exit_BT);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent off = sent.get(sent.size() - 1);
        // Logging out sends a broadcast whose action and "state" extra are checked together,
        // finishes both screens and starts the login screen from settings.
        assertEquals("com.action.service off", off.getAction() + " " + off.getStringExtra("state"));
        assertTrue(main.isFinishing() && setting.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
    }

    @Test
    public void gestureLockSetAskedAtStartAndCleared() throws Exception {
        signedIn();
        Activity setting = start(SettingActivity.class);
        click(setting, R.id.safesetting_TV);
        Activity safe = follow(setting);
        ToggleButton toggle = (ToggleButton) safe.findViewById(R.id.Gesture_TB);
        // The row that opens gesture setup stays hidden until the toggle is switched on.
        assertEquals(View.GONE, safe.findViewById(R.id.lock).getVisibility());
        toggle.performClick();
        idle();
        click(safe, R.id.lock);
        Activity setup = follow(safe);
        assertTrue(setup instanceof LockSetupActivity);
        // Three points are refused as too few, "1235" then "1234" are two entries that differ, and
        // "1478" entered twice is accepted.
        tap(setup, "123");
        assertEquals("至少连接4个点，请重新输入", text(setup, R.id.lock_hint));
        tap(setup, "1235");
        tap(setup, "1234");
        assertEquals("两次输入不一致，请重新输入", text(setup, R.id.lock_hint));
        tap(setup, "1478");
        assertEquals("请再次输入手势密码", text(setup, R.id.lock_hint));
        tap(setup, "1478");
        assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(setup.isFinishing());
        // The accepted pattern is stored as plain text under "lock_key" in the "lock" preferences.
        assertEquals("1478", RuntimeEnvironment.getApplication().getSharedPreferences("lock", Context.MODE_PRIVATE).getString("lock_key", null));

        Activity welcome = start(WelcomeActivity.class);
        // Three seconds of the welcome screen's timer bring it to the lock screen, because a key
        // is now stored.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity lock = follow(welcome);
        assertTrue(lock instanceof LockActivity);
        tap(lock, "1234");
        assertEquals("手势密码错误", text(lock, R.id.lock_hint));
        assertNull(nextStarted(lock));
        tap(lock, "1478");
        assertEquals(LoginActivity.class.getName(), nextStarted(lock).getComponent().getClassName());

        safe = start(SafeSettingActivity.class);
        toggle = (ToggleButton) safe.findViewById(R.id.Gesture_TB);
        // The toggle shows as on when it opens, because a key is stored; switching it off hides
        // the row and removes the key.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        idle();
        assertEquals(View.GONE, safe.findViewById(R.id.lock).getVisibility());
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("lock", Context.MODE_PRIVATE).getString("lock_key", null));
    }
}
