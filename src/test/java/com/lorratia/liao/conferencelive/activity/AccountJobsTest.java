/*
 * Robolectric tests that drive the real account screens against the shared stub server: logging
 * in, registering, resetting a password, filling in and editing the profile, and the bind-phone
 * and authorise-login screens. Each step builds the next activity from the intent the previous one
 * started, using start, and waits on TestServer.waitFor for answers that arrive on OkHttp threads.
 * The helpers click, type and offer imitate a user and wait for dialogs. registerAtServer creates
 * accounts without the UI, and the DeviceImages provider stands in for the media store during
 * avatar selection. Because the server keeps its accounts for the whole run, each test uses a
 * phone number of its own.
 */
package com.lorratia.liao.conferencelive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorratia.liao.conferencelive.utils.PasswordUtils;
import com.lorratia.liao.framelibrary.imageseletor.ImageSelectorActivity;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lorratia.liao.conferencelive.MainActivity;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.TestServer;
import com.lorratia.liao.conferencelive.utils.TimerButton;
import com.lorratia.liao.conferencelive.utils.TwoButtonDialog;
import com.lorratia.liao.conferencelive.utils.UpdateDialog;
import com.lorratia.liao.framelibrary.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The account jobs from the main screen against the in-process server: log in (J2), register
 * (J3), reset a forgotten password (J4), the profile (J5), bind phone and authorise login (J6).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        // Starts the server and sets the API property before any activity is built, so the app's
        // first requests already go to the stub.
        TestServer.get();
    }

    @Test
    public void logInFromTheMineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // openLogin first dismisses the update dialog of the first start and then opens the login
        // screen through the MINE tab.
        LoginActivity login = openLogin(main);

        // An unregistered phone offers to register, carrying the phone.
        type(login, R.id.common_user_name, "13900000021");
        type(login, R.id.common_pw, "abc123");
        // click waits 510 ms first. Without that, a second press of the same button within 500 ms
        // would be dropped by the screen.
        click(login, R.id.login);
        offer().findViewById(R.id.dialog_ok).performClick();
        // The offer's OK button starts the register screen directly; getNextStartedActivity also
        // removes that intent from the queue.
        Intent register = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("13900000021", register.getExtras().getString("UserName"));

        // A wrong password shows the server's message.
        type(login, R.id.common_user_name, TestServer.DEMO_PHONE);
        type(login, R.id.common_pw, "wrong123");
        click(login, R.id.login);
        // The server's message reaches the toast only after the reply has been posted to the main
        // thread, so this waits instead of asserting at once.
        TestServer.waitFor(() -> "密码错误".equals(TestServer.latestToastText()));

        type(login, R.id.common_pw, TestServer.DEMO_PASSWORD);
        click(login, R.id.login);
        // A successful login finishes the login screen. The MINE tab of the MainActivity built
        // earlier must then show the server's name for the demo user.
        TestServer.waitFor(login::isFinishing);
        assertTrue(AppPrefs.isLoggedIn(login));
        TestServer.waitFor(() -> "演示用户".equals(text(main, R.id.user_name)));
    }

    @Test
    public void registerThenSkipTheProfile() {
        LoginActivity login = openLogin(Robolectric.buildActivity(MainActivity.class).setup().get());
        type(login, R.id.common_user_name, TestServer.DEMO_PHONE);
        click(login, R.id.login_register);
        // Built from the intent the login screen started, so the register screen receives the
        // phone number typed into the login screen.
        RegisterActivity known = start(login, RegisterActivity.class);

        // A registered phone is offered the login screen instead of a code.
        known.findViewById(R.id.common_code_timer).performClick();
        offer().findViewById(R.id.dialog_ok).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(known).getNextStartedActivity().getComponent().getClassName());
        // Accepting the offer finishes the register screen after starting the login screen.
        assertTrue(known.isFinishing());

        String phone = "13900000031";
        type(login, R.id.common_user_name, phone);
        click(login, R.id.login_register);
        RegisterActivity register = start(login, RegisterActivity.class);
        TimerButton timer = register.findViewById(R.id.common_code_timer);
        timer.performClick();
        // Waits until the private "ticket" field has been filled from the server's check_code
        // reply and the timer has started its countdown. Only then does the server hold an SMS
        // code for this phone.
        TestServer.waitFor(() -> !"".equals(ReflectionHelpers.getField(register, "ticket")) && "60秒".equals(timer.getText().toString()));
        assertFalse(timer.isEnabled());
        // lastSmsCode reads the code that the stub generated for this phone, standing in for the
        // text message a user would receive.
        type(register, R.id.common_code, TestServer.get().lastSmsCode(phone));
        // The button stays off until the password follows the rules.
        type(register, R.id.common_pw, "abc");
        assertFalse(register.findViewById(R.id.register).isClickable());
        type(register, R.id.common_pw, "abc123");
        register.findViewById(R.id.register).performClick();
        TestServer.waitFor(() -> AppPrefs.isLoggedIn(register));
        // After registration the screen opens the profile screen. The wait covers the time between
        // storing the token and starting that activity.
        TestServer.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        // The loading dialog of the registration is gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        PerfectUserInfoActivity profile = start(register, PerfectUserInfoActivity.class);
        profile.findViewById(R.id.m_right_tv).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // Skipping the profile goes back to MainActivity and finishes all three screens of the
        // flow, including the login screen further down the stack.
        assertTrue(profile.isFinishing() && register.isFinishing() && login.isFinishing());
    }

    @Test
    public void resetAForgottenPasswordBySms() {
        String phone = "13900000041";
        // The account is created through the API, so this test depends only on the forget-password
        // screen and the login screen.
        registerAtServer(phone, "old123");
        LoginActivity login = openLogin(Robolectric.buildActivity(MainActivity.class).setup().get());
        login.findViewById(R.id.login_forget_pw).performClick();
        ForgetPwActivity forget = start(login, ForgetPwActivity.class);
        type(forget, R.id.common_user_name, phone);
        forget.findViewById(R.id.common_code_timer).performClick();
        // The code exists only once the ticket has come back. Reading lastSmsCode earlier would
        // return the code of an earlier request, if there was one.
        TestServer.waitFor(() -> !"".equals(ReflectionHelpers.getField(forget, "ticket")));
        type(forget, R.id.common_code, TestServer.get().lastSmsCode(phone));
        type(forget, R.id.common_pw, "new456");
        forget.findViewById(R.id.commit).performClick();
        TestServer.waitFor(forget::isFinishing);
        assertEquals("修改成功", TestServer.latestToastText());

        type(login, R.id.common_user_name, phone);
        type(login, R.id.common_pw, "new456");
        // Logging in with the new password succeeds only if the reset changed the password stored
        // on the server.
        click(login, R.id.login);
        TestServer.waitFor(login::isFinishing);
    }

    @Test
    public void completeThenEditTheProfile() {
        // A fresh account's token is stored directly, so MainActivity starts as this new user
        // without going through the login screen.
        AppPrefs.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ACCESS_TOKEN", registerAtServer("13900000051", "abc123")).commit();
        Robolectric.buildContentProvider(DeviceImages.class).create("media");
        // The camera path below writes image.jpg to external storage, which the app can use only
        // when storage reports as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent complete = new Intent(main, PerfectUserInfoActivity.class).putExtra("TYE", "REGISTER");
        PerfectUserInfoActivity profile = Robolectric.buildActivity(PerfectUserInfoActivity.class, complete).setup().get();

        // Avatar through the permission request, the image selector and the crop.
        profile.findViewById(R.id.take_picture).performClick();
        // Robolectric shows no permission dialog, so the answer to request code 17 is delivered by
        // calling the callback directly with both permissions granted.
        profile.onRequestPermissionsResult(17, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowDialog.getLatestDialog().findViewById(R.id.title1).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, pick).setup().get();
        GridView grid = selector.findViewById(R.id.image_selector_grid);
        grid.performItemClick(null, 0, 0);
        assertTrue(selector.isFinishing());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        crop(profile, Uri.parse("content://media/external/images/media/7"));
        type(profile, R.id.common_user_name, "新用户");
        type(profile, R.id.position, "工程师");
        type(profile, R.id.city, "示例公司");
        profile.findViewById(R.id.commit).performClick();
        TestServer.waitFor(profile::isFinishing);
        // The MINE tab reads the saved profile back, so both the name and the position must show
        // the values just submitted.
        TestServer.waitFor(() -> "新用户".equals(text(main, R.id.user_name)) && "工程师".equals(text(main, R.id.agent_tv)));

        // Editing from the MINE tab starts from the saved values; a photo replaces the avatar.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.setting_user_info).performClick();
        PerfectUserInfoActivity edit = start(main, PerfectUserInfoActivity.class);
        // The edit screen loads the saved profile asynchronously, so its fields are compared only
        // after the position has arrived.
        TestServer.waitFor(() -> "工程师".equals(text(edit, R.id.position)));
        // the soft keyboard's action key reaches the fields without a key event
        for (int field : new int[]{R.id.common_user_name, R.id.position, R.id.city}) {
            ((EditText) edit.findViewById(field)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        }
        assertEquals("新用户", text(edit, R.id.common_user_name));
        assertEquals("示例公司", text(edit, R.id.city));
        edit.findViewById(R.id.take_picture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.title2).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        crop(edit, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg")));
        type(edit, R.id.position, "总监");
        edit.findViewById(R.id.commit).performClick();
        TestServer.waitFor(() -> "总监".equals(text(main, R.id.agent_tv)));
    }

    @Test
    public void bindPhoneAndAuthoriseLoginShowTheirScreens() {
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        assertEquals("绑定手机号", text(bind, R.id.m_title));
        TimerButton timer = bind.findViewById(R.id.common_code_timer);
        timer.performClick();
        // A single idle is enough here because the timer starts counting without waiting for a
        // server answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60秒", timer.getText().toString());
        // Advances Robolectric's clock by 61 seconds, one more than the 60-second countdown, so
        // the timer has ended and the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        assertEquals("重新发送", timer.getText().toString());
        assertTrue(timer.isEnabled());
        bind.findViewById(R.id.back).performClick();
        assertTrue(bind.isFinishing());

        AuthoriseLoginActivity authorise = Robolectric.buildActivity(AuthoriseLoginActivity.class).setup().get();
        // This screen is only checked to open; it must not finish itself during setup.
        assertFalse(authorise.isFinishing());
    }

    /** Answers the crop the screen asked for with a cropped picture. */
    static void crop(Activity activity, Uri source) {
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Checks that the screen asked for a crop of exactly the chosen source. It then answers
        // with a 150 by 150 bitmap in the "data" extra, which is where the screen reads the
        // cropped image.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(source, crop.getData());
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, cropped);
    }

    /** Registers a phone at the server as the register screen does; returns its token. */
    static String registerAtServer(String phone, String password) {
        // check_code makes the server issue a ticket and an SMS code for the phone. register needs
        // both of them, so these two calls must happen in this order.
        String ticket = post("/v1/account/check_code", "mobile", phone).getString("ticket");
        return post("/v1/account/register", "account", phone, "password", PasswordUtils.encrypt(password),
                "ticket", ticket, "checkcode", TestServer.get().lastSmsCode(phone)).getString("access-token");
    }

    /**
     * params alternate keys and values, so an odd count throws ArrayIndexOutOfBoundsException at
     * the missing value.
     */
    static JSONObject post(String path, String... params) {
        JSONObject body = new JSONObject();
        for (int i = 0; i < params.length; i += 2) {
            body.put(params[i], params[i + 1]);
        }
        Request request = new Request.Builder().url(TestServer.get().getBaseUrl() + path + "?access-token=")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toJSONString())).build();
        try {
            // Returns only the "data" object of the reply. A reply without one gives null, and the
            // caller's getString then throws.
            return JSON.parseObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONObject("data");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's image store with one picture, id 7; a file it is told of becomes id 8. */
    public static class DeviceImages extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Whatever the URI or selection, the query answers with the same single row, id 7.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            cursor.addRow(new Object[]{7L});
            return cursor;
        }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Opens the login screen as the MINE tab does for a visitor, past the first start's update offer. */
    static LoginActivity openLogin(MainActivity main) {
        // The first start shows an update dialog asynchronously. It must be waited for and
        // dismissed, or it would remain the latest dialog, and offer() and other checks would read
        // the wrong one.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.main_tab_mine).performClick();
        // Lets the tab switch finish before the tab's entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.setting_user_info).performClick();
        return start(main, LoginActivity.class);
    }

    /** Starts the activity the given one started last, with its intent. */
    static <T extends Activity> T start(Activity from, Class<T> type) {
        // Takes the intent off the queue, so a second call sees the next started activity or null.
        // Building the activity with this intent passes on its extras.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Waits for the two-button offer the screen shows. */
    static Dialog offer() {
        // Both checks are needed: a dismissed dialog from an earlier step can still be the latest
        // dialog.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks as a person would: the screens drop a second click on one view within 500 ms. */
    static void click(Activity activity, int id) {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        activity.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    static String text(View view) {
        // Also works for EditText, which is a TextView.
        return ((TextView) view).getText().toString();
    }
}
