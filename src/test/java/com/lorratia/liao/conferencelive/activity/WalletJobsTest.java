/*
 * Drives the wallet screens end to end under Robolectric against the in-process TestServer. Each
 * test clicks as a user would, takes the intent each click starts, and builds the next activity
 * from it by hand, because nothing launches it on its own. Users come either from the demo login
 * or from newUser, which registers a fresh phone over HTTP and fills the phone and token fields;
 * openPurse, verifyBySms and call then read those fields. Results are checked on screen and, for
 * pay passwords, by calling the modify endpoint with the expected pin as both old and new and
 * expecting code "0".
 */
package com.lorratia.liao.conferencelive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorratia.liao.conferencelive.MainActivity;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.TestServer;
import com.lorratia.liao.conferencelive.utils.PasswordUtils;
import com.lorratia.liao.framelibrary.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * J15 from the MINE tab's purse entry, against the in-process server: the balance, setting a
 * first pay password, changing it, and resetting a forgotten one.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * Shared by all tests, so every newUser call in one run gets a new number. The nanoTime seed
     * moves the starting point between runs, and the modulus keeps its size under the eight digits
     * newUser formats; for example, 4211 is followed by "13900004212".
     */
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 100000));

    /**
     * Null until newUser runs; openPurse then falls back to the demo account's phone.
     */
    private String phone;
    /**
     * Sent as access-token on every call; newUser clears it while registering and then replaces it
     * with the token its login returns.
     */
    private String token;

    @Before
    public void setUp() {
        TestServer.get();
    }

    /**
     * The second reading comes after returnTo has blanked the field, so it proves the purse
     * fetches the balance again on resume rather than keeping the first value.
     */
    @Test
    public void balanceShowsOnEveryReturnToThePurse() {
        TestServer.logIn(RuntimeEnvironment.getApplication());
        ActivityController<MinePurseActivity> purse = openPurse();
        assertEquals("128.50", balance(purse));
        returnTo(purse);
        assertEquals("128.50", balance(purse));
    }

    /**
     * Neither button starts a screen; each only shows the same toast, which is reset between
     * clicks so the second assertion sees a fresh one. The last line only checks that the withdraw
     * screen can be built and set up on its own.
     */
    @Test
    public void withdrawAndDetailAreNotOpenYet() {
        TestServer.logIn(RuntimeEnvironment.getApplication());
        MinePurseActivity purse = openPurse().get();
        click(purse, R.id.withdraw);
        assertEquals("暂未开放，敬请期待...", latestToast());
        ShadowToast.reset();
        click(purse, R.id.detail);
        assertEquals("暂未开放，敬请期待...", latestToast());
        assertEquals(null, shadowOf(purse).getNextStartedActivity());
        Robolectric.buildActivity(MineWithdrawActivity.class).setup();
    }

    @Test
    public void firstPasswordIsSetBySmsCodeAndTwoMatchingEntries() throws Exception {
        newUser();
        ActivityController<MinePurseActivity> purse = openPurse();
        // A freshly registered user starts with an empty purse.
        assertEquals("0.00", balance(purse));
        click(purse.get(), R.id.setting_pay_pw);
        // Without a pay password the button opens this dialog instead of the password menu, and
        // its OK button leads to SMS verification.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("未设置支付密码, 请先设置支付密码", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.dialog_ok_text).performClick();
        Activity sms = start(purse.get(), MinePaySMSVerifyActivity.class);

        verifyBySms(sms);
        Activity first = start(sms, MinePurseAddFirstPwActivity.class);
        type(first, "246810");
        click(first, R.id.commit);
        Activity second = start(first, MinePurseAddPwActivity.class);
        type(second, "246811");
        click(second, R.id.commit);
        assertEquals("两次密码不一样,请重新输入", latestToast());
        // "<" deletes the last digit of 246811 and "0" completes 246810, matching the first entry.
        type(second, "<0");
        // clickAgain rather than click, because the commit button already took a click less than
        // half a second ago.
        clickAgain(second, R.id.commit);
        TestServer.waitFor(second::isFinishing);
        // Saving closes the whole SMS, first-entry and second-entry chain but leaves the purse
        // open beneath it.
        assertTrue(sms.isFinishing() && first.isFinishing());
        assertFalse(purse.get().isFinishing());

        returnTo(purse);
        // Now that a password exists, the same button starts the pay password menu instead of the
        // dialog.
        clickAgain(purse.get(), R.id.setting_pay_pw);
        start(purse.get(), MinePursePayPWActivity.class);
        // The server is asked to change 246810 into itself, with code "0" expected for 246810 as
        // the old password.
        assertEquals("0", call("PUT", "/v1/wallet/modify_password", "old_password", "246810", "new_password", "246810").getString("code"));
    }

    @Test
    public void changeRefusesAWrongOldPasswordThenTakesTheRightOne() {
        newUser();
        setPayPassword("135790");
        Activity menu = openPayPasswordMenu();
        click(menu, R.id.change_pay_pw);
        Activity old = start(menu, MineCommitOldPayPwActivity.class);
        // The old password screen does not check the pin itself; the wrong one is refused only
        // after the new one is committed, on the next screen.
        type(old, "000000");
        click(old, R.id.commit);
        Activity next = start(old, MineCommitNewPayPwActivity.class);
        type(next, "112233");
        click(next, R.id.commit);
        TestServer.waitFor(() -> "原支付密码错误".equals(latestToast()));
        // A refused change keeps the new password screen open. Back returns to the menu, whose
        // button then needs the half-second pause again.
        assertFalse(next.isFinishing());
        click(next, R.id.back);

        clickAgain(menu, R.id.change_pay_pw);
        old = start(menu, MineCommitOldPayPwActivity.class);
        type(old, "135790");
        click(old, R.id.commit);
        Activity next2 = start(old, MineCommitNewPayPwActivity.class);
        type(next2, "112233");
        click(next2, R.id.commit);
        TestServer.waitFor(next2::isFinishing);
        // A successful change finishes the menu too.
        assertTrue(menu.isFinishing());
        assertEquals("0", call("PUT", "/v1/wallet/modify_password", "old_password", "112233", "new_password", "112233").getString("code"));
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        newUser();
        setPayPassword("135790");
        Activity menu = openPayPasswordMenu();
        click(menu, R.id.forget_pay_pw);
        Activity sms = start(menu, MinePaySMSVerifyActivity.class);
        verifyBySms(sms);
        Activity first = start(sms, MinePurseAddFirstPwActivity.class);
        type(first, "975310");
        click(first, R.id.commit);
        Activity second = start(first, MinePurseAddPwActivity.class);
        type(second, "975310");
        click(second, R.id.commit);
        TestServer.waitFor(second::isFinishing);
        // Resetting closes every screen from the menu on.
        assertTrue(menu.isFinishing() && sms.isFinishing() && first.isFinishing());
        assertEquals("0", call("PUT", "/v1/wallet/modify_password", "old_password", "975310", "new_password", "975310").getString("code"));
    }

    @Test
    public void commitWaitsForSixDigits() {
        // The first entry screen is built directly with the ticket and check code extras that SMS
        // verification would pass it.
        Intent intent = new Intent().putExtra("TOKEN_TICKET", "t").putExtra("TOKEN_CHECK_CODE", "c");
        Activity first = Robolectric.buildActivity(MinePurseAddFirstPwActivity.class, intent).setup().get();
        View commit = first.findViewById(R.id.commit);
        // Five digits leave commit unclickable, the sixth makes it clickable, and deleting one
        // disables it again.
        type(first, "12345");
        assertFalse(commit.isClickable());
        type(first, "6");
        assertTrue(commit.isClickable());
        type(first, "<");
        assertFalse(commit.isClickable());
    }

    @Test
    public void oldPasswordShorterThanSixDigitsGoesNoFurther() {
        Activity old = Robolectric.buildActivity(MineCommitOldPayPwActivity.class).setup().get();
        type(old, "12345");
        // With five digits, commit neither finishes the screen nor starts the next one.
        click(old, R.id.commit);
        assertFalse(old.isFinishing());
        assertEquals(null, shadowOf(old).getNextStartedActivity());
    }

    @Test
    public void confirmationWithoutAFirstEntryIsRefused() {
        Intent intent = new Intent().putExtra("TOKEN_TICKET", "t").putExtra("TOKEN_CHECK_CODE", "c");
        // Built without a first entry, the confirmation screen treats any six digits as a
        // mismatch.
        Activity second = Robolectric.buildActivity(MinePurseAddPwActivity.class, intent).setup().get();
        type(second, "123456");
        click(second, R.id.commit);
        assertEquals("两次密码不一样,请重新输入", latestToast());
        assertFalse(second.isFinishing());
    }

    // ---------------------------------------------------------------- steps

    /**
     * MainActivity, the MINE tab (once it has stored the user's phone), its purse entry; returns
     * once the balance shows.
     */
    private ActivityController<MinePurseActivity> openPurse() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_tab_mine);
        String mobile = phone != null ? phone : TestServer.DEMO_PHONE;
        // The purse is clicked only once the MINE tab's preferences hold the phone; all stored
        // values are searched, whatever key holds it.
        TestServer.waitFor(() -> AppPrefs.getPreferences(main).getAll().containsValue(mobile));
        click(main, R.id.purse);
        // Robolectric records the purse intent instead of launching it, so the activity is built
        // from it here. The wait below holds until the server's balance has been written.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MinePurseActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MinePurseActivity> purse = Robolectric.buildActivity(MinePurseActivity.class, intent).setup();
        TestServer.waitFor(() -> balance(purse).length() > 0);
        return purse;
    }

    private static String balance(ActivityController<MinePurseActivity> purse) {
        return ((TextView) purse.get().findViewById(R.id.user_money)).getText().toString();
    }

    /** Back on the purse from another screen: waits for the balance it asks the server for. */
    private static void returnTo(ActivityController<MinePurseActivity> purse) {
        ((TextView) purse.get().findViewById(R.id.user_money)).setText("");
        // The field is blanked first so the wait cannot pass on the old balance; pause then resume
        // replays the lifecycle of coming back to the screen.
        purse.pause().resume();
        TestServer.waitFor(() -> balance(purse).length() > 0);
    }

    private Activity openPayPasswordMenu() {
        ActivityController<MinePurseActivity> purse = openPurse();
        click(purse.get(), R.id.setting_pay_pw);
        return start(purse.get(), MinePursePayPWActivity.class);
    }

    private void verifyBySms(Activity sms) throws ReflectiveOperationException {
        // The screen must show the phone of the user made by newUser.
        assertEquals(phone, ((TextView) sms.findViewById(R.id.phone_number)).getText().toString());
        click(sms, R.id.common_code_timer);
        // the SMS has come when the screen holds the ticket of the code request
        java.lang.reflect.Field ticket = MinePaySMSVerifyActivity.class.getDeclaredField("ticket");
        // The field is private, so it is read by reflection.
        ticket.setAccessible(true);
        TestServer.waitFor(() -> !"".equals(ticket.get(sms)));
        ((TextView) sms.findViewById(R.id.common_code)).setText(TestServer.get().lastSmsCode(phone));
        // Verify is pressed after the server's last SMS code for this phone has been typed into
        // the code field.
        click(sms, R.id.verify);
        // peek leaves the intent in place so the caller's start can take it.
        TestServer.waitFor(() -> shadowOf(sms).peekNextStartedActivity() != null);
    }

    /** The activity that from started last, checked for its class and built with its intent. */
    private static <T extends Activity> T start(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so successive calls on one activity walk
        // through the screens it started, in order; if none was started, assertNotNull fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Presses the keypad's keys; "<" is its delete key. */
    private static void type(Activity activity, String digits) {
        ViewGroup keyboard = activity.findViewById(R.id.pw_keyboard);
        // Each character is one key press, looked up on the keypad afresh.
        for (char c : digits.toCharArray()) {
            findKey(keyboard, String.valueOf(c)).performClick();
        }
    }

    private static View findKey(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                View key = findKey((ViewGroup) child, text);
                if (key != null) {
                    return key;
                }
            } else if (child instanceof TextView ? text.equals(((TextView) child).getText().toString()) : "<".equals(text)) {
                return child;
            }
        }
        return null;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The screens take one click a view per half second (of wall time). */
    private static void clickAgain(Activity activity, int id) {
        try {
            // 600 ms clears the half-second window with some margin.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        click(activity, id);
    }

    private static String latestToast() {
        // Idles first so a toast posted by pending work has been shown before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return TestServer.latestToastText();
    }

    // ---------------------------------------------------------------- server, as the app calls it

    /** Registers a fresh phone with an SMS code and logs it in: a user with no pay password. */
    private void newUser() {
        phone = "139" + String.format("%08d", NEXT.incrementAndGet());
        token = "";
        // The code request returns a ticket, which registration needs together with the SMS code
        // the server recorded for the phone.
        String ticket = call("POST", "/v1/account/check_code", "mobile", phone).getJSONObject("data").getString("ticket");
        // The login password is encrypted here by hand, because call encrypts password fields only
        // on wallet paths.
        call("POST", "/v1/account/register", "account", phone, "password", PasswordUtils.encrypt("pw123456"),
                "ticket", ticket, "checkcode", TestServer.get().lastSmsCode(phone));
        token = TestServer.logIn(RuntimeEnvironment.getApplication(), phone, "pw123456");
    }

    private void setPayPassword(String pin) {
        // Sets the pin through the forgotten-password call with a fresh SMS code, so a test can
        // start with a known pay password without walking the screens.
        String ticket = call("POST", "/v1/account/check_code", "mobile", phone).getJSONObject("data").getString("ticket");
        assertEquals("0", call("PUT", "/v1/wallet/forget_password", "password", pin,
                "ticket", ticket, "checkcode", TestServer.get().lastSmsCode(phone)).getString("code"));
    }

    /** Pay passwords go as PasswordUtils.encrypt, as the app's wallet calls send them. */
    private JSONObject call(String method, String path, String... keyValues) {
        JSONObject body = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            // On wallet paths every key containing "password" is encrypted, old and new pins
            // alike; other paths send their values as given.
            boolean pin = path.startsWith("/v1/wallet/");
            body.put(keyValues[i], pin && keyValues[i].contains("password") ? PasswordUtils.encrypt(keyValues[i + 1]) : keyValues[i + 1]);
        }
        // The token rides in the query string, and the JSON body is attached for any method, PUT
        // and POST alike.
        Request request = new Request.Builder()
                .url(TestServer.get().getBaseUrl() + path + "?access-token=" + token)
                .method(method, RequestBody.create(MediaType.parse("application/json"), body.toJSONString()))
                .build();
        try {
            // I/O failures become an unchecked exception so callers need no throws clause; the
            // body is parsed as JSON whatever the HTTP status.
            return JSON.parseObject(new OkHttpClient().newCall(request).execute().body().string());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
