/*
 * Drives RegisterActivity under Robolectric against the in-process TestServer. Each test opens the
 * screen with a phone in the UserName extra, fills the code and password through the helpers
 * shared with AccountJobsTest, clicks register and checks the reply the screen shows. That reply
 * is either the login-offer dialog for the seeded demo phone or a toast carrying the server's own
 * text for a wrong code.
 */
package com.lorratia.liao.conferencelive.activity;

import static com.lorratia.liao.conferencelive.activity.AccountJobsTest.offer;
import static com.lorratia.liao.conferencelive.activity.AccountJobsTest.text;
import static com.lorratia.liao.conferencelive.activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * How the register screen reads the server's answers: 1005 (already registered) becomes the offer
 * to log in; any other refusal shows the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterCodesTest {

    /**
     * TestServer.get() is called before the activity is built, so the server instance is obtained
     * ahead of any request the screen makes on start; setup() takes the activity through create,
     * start and resume.
     */
    private RegisterActivity register(String phone) {
        TestServer.get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("UserName", phone);
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    @Test
    public void alreadyRegisteredOffersTheLogin() {
        // No code is requested for the demo phone: the refusal expected here comes from the phone
        // being registered, so the typed code does not matter.
        RegisterActivity register = register(TestServer.DEMO_PHONE);
        type(register, R.id.common_code, "123456");
        type(register, R.id.common_pw, "abc123");
        register.findViewById(R.id.register).performClick();
        assertEquals("您的手机已经注册，是否立即前往登录?", text(offer().findViewById(R.id.dialog_content)));
    }

    @Test
    public void wrongCodeShowsTheServerMessage() {
        String phone = "13900000061";
        RegisterActivity register = register(phone);
        register.findViewById(R.id.common_code_timer).performClick();
        // Waits until the activity's private ticket field is no longer the empty string, meaning
        // the code request has been answered, before any code is typed.
        TestServer.waitFor(() -> !"".equals(ReflectionHelpers.getField(register, "ticket")));
        // Chooses a code certain to differ from the one sent: if the server sent 000000 it types
        // 111111, otherwise 000000.
        type(register, R.id.common_code, "000000".equals(TestServer.get().lastSmsCode(phone)) ? "111111" : "000000");
        type(register, R.id.common_pw, "abc123");
        register.findViewById(R.id.register).performClick();
        TestServer.waitFor(() -> "验证码错误或已失效".equals(TestServer.latestToastText()));
    }
}
