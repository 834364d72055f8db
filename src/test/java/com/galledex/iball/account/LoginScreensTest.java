/*
 * Drives the login, registration and password-reset screens under Robolectric against the server
 * started by TestSupport.startServer, typing into their fields and clicking their buttons as a
 * user would. Each test builds the first screen, reads the Intent it started from its shadow, and
 * builds the next screen from that Intent, so screens chain the way the app launches them.
 * Verification codes are read back from the server's /stub/lastcode endpoint for the phone used.
 * Results are checked through toasts and the AppConfig singleton's login state. The static helpers
 * type, assertToast and awaitToast are also imported by MyPagesTest.
 */
package com.galledex.iball.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galledex.iball.R;
import com.galledex.iball.TestSupport;
import com.galledex.iball.activity.LoginActivity;
import com.galledex.iball.activity.RegActivity;
import com.galledex.iball.activity.RequestPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.galledex.iball.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10 login, J11 registration and J12 password reset, from their screens against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Resets the token on the shared AppConfig singleton before any screen reads it, so each
        // test starts from the same login state.
        AppConfig.getInstance().setToken("");
    }

    @Test
    public void registrationWithIssuedCodeLogsInAndClosesLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_header_right).performClick();
        // The header button starts RegActivity for a result; keeping the request lets the
        // registration result be fed back into the login screen at the end.
        ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegActivity.class.getName(), forResult.intent.getComponent().getClassName());
        RegActivity reg = Robolectric.buildActivity(RegActivity.class, forResult.intent).setup().get();

        type(reg, R.id.et_phone, "2345");
        reg.findViewById(R.id.btn_checkCode).performClick();
        // Checked right after the click, without waiting, so this toast must appear during the
        // click itself, before any request is answered.
        assertToast(reg, R.string.mobile_error);

        String phone = newPhone();
        type(reg, R.id.et_phone, phone);
        reg.findViewById(R.id.btn_checkCode).performClick();
        awaitToast(reg, R.string.request_auth_code_success);
        // Reads the code the server issued to this phone; trim drops any trailing whitespace or
        // newline in the response body.
        String code = TestSupport.get("/stub/lastcode?mobile=" + phone).trim();

        // Appending a digit makes the code wrong, so registration must fail and leave the account
        // signed out.
        type(reg, R.id.et_checkCode, code + "9");
        type(reg, R.id.et_password, "secret1");
        reg.findViewById(R.id.btn_reg).performClick();
        awaitToast(reg, R.string.auth_code_error);
        assertFalse(AppConfig.getInstance().isLoggedIn());

        type(reg, R.id.et_checkCode, code);
        reg.findViewById(R.id.btn_reg).performClick();
        await(reg::isFinishing);
        // Result code 1 is the value passed to the login screen below, which must then finish too.
        assertEquals(1, shadowOf(reg).getResultCode());
        assertTrue(AppConfig.getInstance().isLoggedIn());
        assertEquals(phone, AppConfig.getInstance().getAccount());

        // Delivers result code 1 for the registration request captured earlier; the login screen
        // closing on it is the behaviour under test.
        shadowOf(login).receiveResult(forResult.intent, 1, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordResetThenLoginWithTheNewPassword() throws Exception {
        String phone = TestSupport.loginNewAccount();
        // Keeps the phone of the freshly made account but resets the token, so the login screen
        // opens for an account that exists and is signed out.
        AppConfig.getInstance().setToken("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_forgotPassword).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        RequestPasswordActivity reset = Robolectric.buildActivity(RequestPasswordActivity.class, next).setup().get();

        type(reset, R.id.et_phone, phone);
        reset.findViewById(R.id.btn_checkCode).performClick();
        awaitToast(reset, R.string.request_auth_code_success);
        type(reset, R.id.et_checkCode, TestSupport.get("/stub/lastcode?mobile=" + phone).trim());
        type(reset, R.id.et_password, "newpass1");
        type(reset, R.id.et_password2, "newpass2");
        reset.findViewById(R.id.btn_confirm).performClick();
        // Mismatched passwords give their error at once, so no await is needed here.
        assertToast(reset, R.string.password_confirm_error);
        type(reset, R.id.et_password2, "newpass1");
        reset.findViewById(R.id.btn_confirm).performClick();
        await(reset::isFinishing);
        // The success toast is checked only after the screen has finished, since it is shown with
        // the reply.
        assertToast(reset, R.string.reset_password_success);

        // Reuses the login screen built before the reset screen opened; it stays open underneath.
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, "newpass1");
        login.findViewById(R.id.btn_Login).performClick();
        await(login::isFinishing);
        assertToast(login, R.string.login_success);
        assertTrue(AppConfig.getInstance().isLoggedIn());
    }

    @Test
    public void loginWithWrongPasswordShowsItsError() throws Exception {
        String phone = TestSupport.loginNewAccount();
        AppConfig.getInstance().setToken("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, "wrong12");
        login.findViewById(R.id.btn_Login).performClick();
        awaitToast(login, R.string.error_login_failed);
        // A rejected login must leave the screen open and the account signed out.
        assertFalse(login.isFinishing());
        assertFalse(AppConfig.getInstance().isLoggedIn());
    }

    static String newPhone() {
        // Always 11 digits starting with 137: the added part runs from 10000000 to 99999998; for
        // example Math.random() of 0.5 gives 44999999 + 10000000, so "13754999999".
        return "137" + (10000000 + (int) (Math.random() * 89999999));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void assertToast(Activity activity, int message) {
        // Reads only the most recent toast, so an earlier toast with the same text is not told
        // apart.
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    static void awaitToast(Activity activity, int message) throws Exception {
        // Resolves the string once, then polls until the latest toast matches it; used where the
        // toast comes with a reply to a request.
        String text = activity.getString(message);
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
