/*
 * Exercises the MINE tab's settings and account-security screens end to end under Robolectric,
 * against the in-process server. Each next screen is built by hand from the Intent its predecessor
 * started (follow), and replies from the network are awaited through TestServer.waitFor rather
 * than asserted right after a click. openSettings fills the main field and openSecurity the
 * security controller, and later steps read the tab views or drive the security screen's lifecycle
 * through them, so those helpers must run first. newUser creates accounts directly over HTTP
 * through api and stores the token in AppPrefs, so the app starts logged in as that user. SMS
 * codes are read back from the server per phone.
 */
package com.lorratia.liao.conferencelive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorratia.liao.conferencelive.MainActivity;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.TestServer;
import com.lorratia.liao.conferencelive.utils.PasswordUtils;
import com.lorratia.liao.conferencelive.utils.ToastUtils;
import com.lorratia.liao.conferencelive.utils.UpdateDialog;
import com.lorratia.liao.framelibrary.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * J12-J14 from the MINE tab against the in-process server, and the rules they rest on. The phone
 * and password changes run on accounts of their own so the demo user stays as seeded.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Set by openSettings; later checks on the tab bar and the user phone read this main activity.
     */
    private MainActivity main;
    /**
     * Kept as a controller, not only the activity, so a test can pause and resume the security
     * screen after changing the phone.
     */
    private ActivityController<MineSecurityActivity> securityController;

    @Before
    public void freshToast() {
        // ToastUtils keeps one Toast for the app's life, while each test has a new application
        ReflectionHelpers.setField(ToastUtils.INSTANCE, "toast", null);
    }

    @Test
    public void settingsUpdateAboutFaqAndLogOut() throws Exception {
        // one external storage root, as on a device (Robolectric splits it in two by default)
        Path storage = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        TestServer.logIn(RuntimeEnvironment.getApplication());
        MineSettingActivity setting = openSettings();

        // the server offers 1.2.0 to the app's 1.0.0; the download asks for storage first
        setting.findViewById(R.id.version_check).performClick();
        waitForDialog(UpdateDialog.class, setting).findViewById(R.id.dialog_ok).performClick();
        // The settings screen asks for storage with request code 5000; the same code is passed
        // back below because the test calls the result callback itself.
        assertEquals(5000, shadowOf(setting).getLastRequestedPermission().requestCode);
        shadowOf(setting.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver a permission result on its own, so the grant is set on the
        // shadow application and then the callback the platform would call is invoked.
        setting.onRequestPermissionsResult(5000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The update dialog shows again after the grant, and this second confirm is the one that
        // enqueues the download, so exactly one request is recorded.
        waitForDialog(UpdateDialog.class, setting).findViewById(R.id.dialog_ok).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) setting.getSystemService(Activity.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertTrue(request.getUri().toString().endsWith("/files/apk/conference-live-1.2.0.apk"));
        // the platform reports the download done: the APK goes to the installer
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        setting.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Runs the main looper so the broadcast's work is done before the started activities are
        // read.
        idle();
        // getNextStartedActivity removes the intent from the queue, so the follow() calls below
        // see the about and FAQ screens rather than this install intent.
        Intent install = shadowOf(setting.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        setting.findViewById(R.id.about_us).performClick();
        MineAboutUsActivity about = follow(setting, MineAboutUsActivity.class);
        assertEquals("Ver1.0.0", text(about, R.id.version));

        setting.findViewById(R.id.fqa).performClick();
        MineFAQActivity faq = follow(setting, MineFAQActivity.class);
        assertEquals(4, ((RecyclerView) faq.findViewById(R.id.m_list_view)).getAdapter().getItemCount());

        setting.findViewById(R.id.exit_login).performClick();
        // Dialog.class matches any dialog; waitForDialog also requires it to belong to this
        // activity and be showing, so the earlier update dialog cannot be picked.
        waitForDialog(Dialog.class, setting).findViewById(R.id.dialog_ok).performClick();
        idle();
        assertFalse(AppPrefs.isLoggedIn(setting));
        assertTrue(setting.isFinishing());
        assertTrue(main.findViewById(R.id.main_tab_live).isSelected());
    }

    @Test
    public void changePhoneVerifiedBySms() {
        // A fresh account per test leaves the demo user's phone and password as seeded.
        newUser("13700000001", "pass123");
        MineSMSVerifyActivity sms = follow(openVerifyWay(R.id.sms_verify), MineSMSVerifyActivity.class);
        assertEquals("13700000001", text(sms, R.id.phone_number));
        sms.findViewById(R.id.common_code_timer).performClick();
        enterCode(sms, "13700000001");
        sms.findViewById(R.id.verify).performClick();
        // peek leaves the intent queued so follow() below can still take it; the screen only
        // starts after the server accepts the code.
        TestServer.waitFor(() -> shadowOf(sms).peekNextStartedActivity() != null);

        MineChangePhoneActivity change = follow(sms, MineChangePhoneActivity.class);
        ((TextView) change.findViewById(R.id.common_user_name)).setText("13700000002");
        change.findViewById(R.id.common_code_timer).performClick();
        enterCode(change, "13700000002");
        change.findViewById(R.id.commit).performClick();
        TestServer.waitFor(change::isFinishing);

        // Pausing and resuming the security screen is what the test uses to have it show the new
        // phone: masked as first three digits, four stars, last four, and on the main tab grouped
        // 3-4-4.
        securityController.pause().resume();
        TestServer.waitFor(() -> "137****0002".equals(text(securityController.get(), R.id.phone_number)));
        TestServer.waitFor(() -> "137-0000-0002".equals(text(main, R.id.user_phone)));
    }

    @Test
    public void changeLoginPasswordBySms() {
        newUser("13700000005", "pass123");
        openSecurity().findViewById(R.id.pw_verify_way).performClick();
        MineChangePwActivity change = follow(securityController.get(), MineChangePwActivity.class);
        assertEquals("13700000005", text(change, R.id.phone_number));
        change.findViewById(R.id.common_code_timer).performClick();
        enterCode(change, "13700000005");
        ((TextView) change.findViewById(R.id.common_pw)).setText("newpass1");
        change.findViewById(R.id.commit).performClick();
        TestServer.waitFor(change::isFinishing);
        // Logging in with the new password checks that the change reached the server.
        TestServer.logIn(change, "13700000005", "newpass1");
    }

    @Test
    public void versionsCompareDottedPartByPart() throws Exception {
        TestServer.logIn(RuntimeEnvironment.getApplication());
        MineSettingActivity setting = openSettings();
        // the server has 1.2.0
        assertEquals("已是最新版本", checkUpdateAs(setting, "1.2.0"));
        // Parts compare as numbers: against 1.2.0, 1.1.10 is older (1 < 2 in the second part),
        // 1.10.0 is not older (10 > 2, though as text it sorts lower), and 0.12.0 is older (0 < 1
        // in the first part).
        assertEquals("dialog", checkUpdateAs(setting, "1.1.10"));
        assertEquals("已是最新版本", checkUpdateAs(setting, "1.10.0"));
        assertEquals("dialog", checkUpdateAs(setting, "0.12.0"));
    }

    @Test
    public void phoneChangeVerificationRefusesWrongCodeAndPassword() throws Exception {
        newUser("13700000003", "pass123");
        MinePasswordVerifyWayActivity way = openVerifyWay(R.id.sms_verify);
        MineSMSVerifyActivity sms = follow(way, MineSMSVerifyActivity.class);
        sms.findViewById(R.id.common_code_timer).performClick();
        String code = enterCode(sms, "13700000003");
        ((TextView) sms.findViewById(R.id.common_code)).setText(code.equals("000000") ? "111111" : "000000");
        sms.findViewById(R.id.verify).performClick();
        TestServer.waitFor(() -> "短信验证码错误".equals(TestServer.latestToastText()));
        // A refused code must start no screen; the SMS screen simply stays where it is.
        assertNull(shadowOf(sms).getNextStartedActivity());

        // Back on the same way screen, the password route is tried next.
        way.findViewById(R.id.pw_verify).performClick();
        MinePwVerifyActivity pw = follow(way, MinePwVerifyActivity.class);
        ((TextView) pw.findViewById(R.id.common_pw)).setText("wrong123");
        pw.findViewById(R.id.verify).performClick();
        TestServer.waitFor(() -> "密码错误".equals(TestServer.latestToastText()));
        assertNull(shadowOf(pw).getNextStartedActivity());
        ((TextView) pw.findViewById(R.id.common_pw)).setText("pass123");
        Thread.sleep(501); // BaseActivity drops a second click on a view within 500 ms
        pw.findViewById(R.id.verify).performClick();
        TestServer.waitFor(() -> shadowOf(pw).peekNextStartedActivity() != null);
        MineChangePhoneActivity change = follow(pw, MineChangePhoneActivity.class);
        // The TYPE extra records that the change-phone screen was reached through password
        // verification.
        assertEquals("PW", change.getIntent().getStringExtra("TYPE"));
        ((TextView) change.findViewById(R.id.common_user_name)).setText("13700000004");
        change.findViewById(R.id.common_code_timer).performClick();
        enterCode(change, "13700000004");
        change.findViewById(R.id.commit).performClick();
        TestServer.waitFor(change::isFinishing);
        // The new phone is stored under MOBILE in the app's preferences, and the password stays
        // the old one.
        assertEquals("13700000004", AppPrefs.getPreferences(change).getString("MOBILE", ""));
        TestServer.logIn(change, "13700000004", "pass123");
    }

    /** Runs the update check with the app at the given version: "dialog" or the toast shown. */
    private static String checkUpdateAs(MineSettingActivity setting, String version) throws InterruptedException {
        Thread.sleep(501); // BaseActivity drops a second click on a view within 500 ms
        // Sets the version name the package manager reports for the app, which is the version the
        // update check compares against the server's 1.2.0.
        shadowOf(setting.getPackageManager()).getInternalMutablePackageInfo(setting.getPackageName()).versionName = version;
        // Counts are taken before the click so only a dialog or toast shown by this check counts;
        // if both appear, the dialog wins.
        int dialogs = ShadowDialog.getShownDialogs().size();
        int toasts = ShadowToast.shownToastCount();
        setting.findViewById(R.id.version_check).performClick();
        TestServer.waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs || ShadowToast.shownToastCount() > toasts);
        return ShadowDialog.getShownDialogs().size() > dialogs ? "dialog" : TestServer.latestToastText();
    }

    private MineSettingActivity openSettings() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the looper after switching tabs so the MINE tab's views are in place before the
        // setting entry is clicked.
        main.findViewById(R.id.main_tab_mine).performClick();
        idle();
        main.findViewById(R.id.setting).performClick();
        return follow(main, MineSettingActivity.class);
    }

    /** Settings, then account security once it shows the phone. */
    private MineSecurityActivity openSecurity() {
        MineSettingActivity setting = openSettings();
        setting.findViewById(R.id.security).performClick();
        // Built by hand from the intent the settings screen started, and kept as a controller so
        // its lifecycle can be driven later.
        securityController = Robolectric.buildActivity(MineSecurityActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup();
        // The phone text is filled only once the account data has arrived, so waiting for it keeps
        // later steps from reading an empty screen.
        TestServer.waitFor(() -> !text(securityController.get(), R.id.phone_number).isEmpty());
        return securityController.get();
    }

    /** The choice of verification, with the given way already clicked. */
    private MinePasswordVerifyWayActivity openVerifyWay(int way) {
        openSecurity().findViewById(R.id.phone).performClick();
        MinePasswordVerifyWayActivity verifyWay = follow(securityController.get(), MinePasswordVerifyWayActivity.class);
        verifyWay.findViewById(way).performClick();
        return verifyWay;
    }

    /** Waits for the ticket of the code just requested, then types the code the server sent. */
    private static String enterCode(Activity screen, String phone) {
        // TextUtils.isEmpty treats both null and the empty string as not yet answered.
        TestServer.waitFor(() -> !android.text.TextUtils.isEmpty(ReflectionHelpers.<String>getField(screen, "ticket")));
        String code = TestServer.get().lastSmsCode(phone);
        ((TextView) screen.findViewById(R.id.common_code)).setText(code);
        return code;
    }

    /** A new account with a completed profile, logged in, so the MINE tab shows its phone. */
    private static void newUser(String phone, String password) {
        // Requesting a code yields a ticket; registration needs that ticket together with the code
        // the server last sent to this phone, and returns the access token.
        String ticket = api("POST", "/v1/account/check_code", "", "mobile", phone).getString("ticket");
        String token = api("POST", "/v1/account/register", "", "account", phone, "password",
                PasswordUtils.encrypt(password), "ticket", ticket, "checkcode", TestServer.get().lastSmsCode(phone))
                .getString("access-token");
        // Completes the profile with the new token so the MINE tab has a full user to show.
        api("PUT", "/v1/account/perfect_user", token, "nickname", "测试用户", "job", "工程师", "company", "测试公司");
        // commit() writes synchronously, so the token is in place before any activity is built.
        AppPrefs.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("ACCESS_TOKEN", token).commit();
    }

    /**
     * keyValues are read in key, value pairs; an odd count fails with an index out of bounds on
     * the last key. The token always goes in the query, even when it is empty. Only the reply's
     * data object is returned, and an IOException is rethrown as IllegalStateException.
     */
    private static JSONObject api(String method, String path, String token, String... keyValues) {
        JSONObject body = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.put(keyValues[i], keyValues[i + 1]);
        }
        Request request = new Request.Builder().url(TestServer.get().getBaseUrl() + path + "?access-token=" + token)
                .method(method, RequestBody.create(MediaType.parse("application/json"), body.toJSONString())).build();
        try {
            return JSON.parseObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONObject("data");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity the given one has just started, as the platform would. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Consumes the next started intent; if nothing was started it is null and the call fails
        // on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Dialog waitForDialog(Class<? extends Dialog> type, Activity owner) {
        // The dialog's context wraps the activity, so its base context is compared with the owner
        // to tell apart dialogs from different screens.
        TestServer.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext() == owner
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Activity activity, int id) {
        // String.valueOf turns a null text into the string "null" rather than throwing.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    private static void idle() {
        // Runs every task already queued on the main looper, such as posted UI work and delivered
        // broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
