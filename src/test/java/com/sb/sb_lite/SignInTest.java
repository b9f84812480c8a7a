/*
 * Robolectric tests for phone sign-in. LoginNumber takes the number, VeriftNumber takes the SMS
 * code, and on success LoginSuccessPage is started and then hands over to MainActivity.
 * toCodeScreen types a number and presses send, and typeCode fills in the code and presses verify.
 * Verification requests are observed through log lines tagged PhoneAuthProvider, and refusals
 * through the latest toast.
 */
package com.sb.sb_lite;

import android.content.Context;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.sb.sb_lite.activities.LoginNumber;
import com.sb.sb_lite.activities.LoginSuccessPage;
import com.sb.sb_lite.activities.MainActivity;
import com.sb.sb_lite.activities.VeriftNumber;
import com.sb.sb_lite.models.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends Harness {

    private static VeriftNumber toCodeScreen(String typed) {
        LoginNumber login = Robolectric.buildActivity(LoginNumber.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText(typed);
        login.findViewById(R.id.send_btn).performClick();
        return next(login);
    }

    private static void typeCode(VeriftNumber verify, String code) {
        ((EditText) verify.findViewById(R.id.code)).setText(code);
        verify.findViewById(R.id.verify_btn).performClick();
    }

    @Test
    public void numberAndCodeSignInLoadUserAndOpenMain() {
        VeriftNumber verify = toCodeScreen("01020000001");
        // VeriftNumber receives the verification id as the intent extra id.
        assertNotNull(verify.getIntent().getStringExtra("id"));
        typeCode(verify, smsCode());
        LoginSuccessPage success = next(verify);
        // The local number 01020000001 is stored in international form: the leading 0 is dropped
        // and +20 is put in front, giving +201020000001.
        assertEquals("+201020000001", Model.getInstance().getUser().getBilling().getPhone());
        assertTrue(next(success) instanceof MainActivity);
        assertTrue(success.isFinishing());
        // Success also writes the logged flag in the lite preferences, starts MainActivity and
        // finishes the success page.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("lite", Context.MODE_PRIVATE)
                .getBoolean("logged", false));

        // Typed in its international form, the number signs in the same store customer.
        Integer customer = Model.getInstance().getUser().getId();
        // The same number typed with +20 must lead to the same store customer id, so both forms
        // map to one account.
        verify = toCodeScreen("+201020000001");
        typeCode(verify, smsCode());
        next(verify);
        assertEquals(customer, Model.getInstance().getUser().getId());
    }

    @Test
    public void arabicIndicDigitsGoToVerificationAsAsciiDigits() {
        // The same number is typed in three forms in Arabic-Indic digits: with the leading zero,
        // without it, and with + and the country code. Each must reach verification as
        // +201020000004 in ASCII, as read from the newest PhoneAuthProvider log line.
        for (String typed : new String[]{"٠١٠٢٠٠٠٠٠٠٤", "١٠٢٠٠٠٠٠٠٤", "+٢٠١٠٢٠٠٠٠٠٠٤"}) {
            toCodeScreen(typed);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
            assertTrue(logs.get(logs.size() - 1).msg.startsWith("SMS code for +201020000004:"));
        }
    }

    @Test
    public void badNumbersAreRefusedWithoutVerification() {
        LoginNumber login = Robolectric.buildActivity(LoginNumber.class).setup().get();
        EditText phone = login.findViewById(R.id.phone);
        // Each case pairs a typed number with the toast it must raise. The first has a wrong
        // prefix, the second is 9 digits without a leading zero (10 are needed), and the third is
        // 10 digits with one (11 are needed).
        String[][] cases = {
                {"0201234567", "ادخل رقم هاتف صحيح"},
                {"101234567", "ادخل رقم صحيح مكون من 10 رقم "},
                {"0101234567", "ادخل رقم صحيح مكون من 11 رقم "}};
        for (String[] c : cases) {
            phone.setText(c[0]);
            login.findViewById(R.id.send_btn).performClick();
            // Half a second of looper time lets any delayed validation or toast run before the
            // toast is read.
            idleFor(500);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // An empty PhoneAuthProvider log means no verification was requested for any of the cases.
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthProvider").isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongOrEmptyCodeIsRefused() {
        VeriftNumber verify = toCodeScreen("01020000002");
        // The real code is read first so that the wrong code is sure to differ from it: 111111 is
        // used if the real code happens to be 000000.
        String code = smsCode();
        // An empty code is refused before any check, and its toast can be read without idling.
        typeCode(verify, "");
        assertEquals("ادخل الكود المرسل اليك", ShadowToast.getTextOfLatestToast());
        typeCode(verify, code.equals("000000") ? "111111" : "000000");
        idleFor(500);
        // A wrong code goes through verification and fails: the toast starts with invalide code,
        // no Firebase user is signed in and no screen opens.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("invalide code"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due in that time, which
     * a plain idle would not reach.
     */
    private static void idleFor(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
