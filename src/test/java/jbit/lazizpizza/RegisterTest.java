/*
 * Exercises sign-up on RegisterActivity: the field checks, the OTP dialog, geocoding of the
 * address through the local server's maps endpoint, and registration. signUp fills the five fields
 * in FIELDS order and taps Sign Up. enterOtp then answers the OTP dialog with the code the server
 * made for the phone, or with a wrong one. The server log shows which steps were reached: the
 * geocode request, the SMS request and the registration call.
 */
package jbit.lazizpizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Paths;

import lazizserver.LazizServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

    private static final int[] FIELDS = {R.id.edt_emailid, R.id.edt_password, R.id.edt_fullname,
            R.id.edt_address, R.id.edt_phone_number};

    /** Fills the form in FIELDS order and taps Sign Up. */
    private static void signUp(RegisterActivity register, String... values) {
        // Missing values become empty strings, so a shorter argument list blanks the later fields
        // instead of keeping text from an earlier call.
        for (int i = 0; i < FIELDS.length; i++) {
            ((TextView) register.findViewById(FIELDS[i])).setText(i < values.length ? values[i] : "");
        }
        register.findViewById(R.id.btn_sign_up).performClick();
    }

    /**
     * Depth-first search that returns the first EditText in the tree, or null; the OTP dialog's
     * field is reached this way, without an id.
     */
    private static EditText editIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the OTP dialog, enters the code (the one the server texted, or another) and validates. */
    private String enterOtp(boolean right) {
        AlertDialog otp = (AlertDialog) waitForDialog("Enter OTP");
        // otp gives the code sent to this phone number, and the x prefix makes sure a wrong code
        // differs from it.
        String code = otp("9876543210");
        editIn(otp.getWindow().getDecorView()).setText(right ? code : "x" + code);
        otp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return code;
    }

    @Test
    public void eachFieldIsChecked() {
        RegisterActivity register = start(RegisterActivity.class);
        // Each case fills one more field than the one before it, so the expected message names the
        // first empty or invalid field. The phone number is checked before the email format.
        String[][] cases = {
                {"Please enter your Email Id!"},
                {"Please enter Your Password!", "asha@mail.com"},
                {"Please enter Your Name!", "asha@mail.com", "pw1"},
                {"Please enter Your Address!", "asha@mail.com", "pw1", "Asha Rao"},
                {"Please enter Your Phone Number!", "asha@mail.com", "pw1", "Asha Rao", "Janpath"},
                {"Please enter Valid Phone Number!", "asha@mail.com", "pw1", "Asha Rao", "Janpath", "98765"},
                {"Please enter valid Email!", "asha@mail", "pw1", "Asha Rao", "Janpath", "9876543210"},
        };
        for (String[] c : cases) {
            signUp(register, java.util.Arrays.copyOfRange(c, 1, c.length));
            Dialog shown = waitForDialog(c[0]);
            // Dismissed so the next case starts with no dialog open.
            shown.dismiss();
        }
        // No case reached the SMS request, so every check runs before an OTP is sent.
        assertTrue(serverLog.stream().noneMatch(line -> line.contains("/sms_api")));
    }

    @Test
    public void rightOtpRegistersTheGeocodedUser() {
        RegisterActivity register = start(RegisterActivity.class);
        signUp(register, "asha@mail.com", "pw1", "Asha Rao", "Janpath", "9876543210");
        enterOtp(false);
        // A wrong code is refused with a toast, and registration is never called.
        waitFor("the refusal", () -> "Enter Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(serverLog.stream().noneMatch(line -> line.contains("registeruser")));

        // The form is sent again, which brings up a second OTP dialog.
        signUp(register, "asha@mail.com", "pw1", "Asha Rao", "Janpath", "9876543210");
        enterOtp(true);
        AlertDialog done = (AlertDialog) waitForDialog("Successfully Registered");
        // The address went through the maps setting (Apache HttpClient) to the place list.
        assertTrue(serverLog.contains("GET /maps/api/geocode/json"));
        assertEquals("1", prefs.getString("User_id", ""));
        assertEquals("asha@mail.com", prefs.getString("email", ""));
        assertEquals("Asha Rao", prefs.getString("fullname", ""));
        // These are the coordinates the geocode reply gives for Janpath.
        assertEquals("28.625", prefs.getString("userLatitute", ""));
        assertEquals("77.219", prefs.getString("userlogitute", ""));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MenuActivity.class.getName(), className(next(register)));
    }

    @Test
    public void aKnownEmailShowsTheServersMessage() throws Exception {
        // The email is registered on the server first, so this attempt is for an email that
        // already exists.
        post("registeruser.php", "email", "asha@mail.com", "password", "pw1");
        RegisterActivity register = start(RegisterActivity.class);
        signUp(register, "asha@mail.com", "pw2", "Asha Rao", "Janpath", "9876543210");
        enterOtp(true);
        waitFor("the server's answer",
                () -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        // When the server refuses, nothing is saved and no screen starts.
        assertEquals("", prefs.getString("User_id", ""));
        assertEquals(null, next(register));
    }

    @Test
    public void aFailedGeocodeStopsBeforeTheOtpAndOkRetries() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        // The place list does not know this address: the form is refused, not sent with 0,0.
        signUp(register, "asha@mail.com", "pw1", "Asha Rao", "Nowhere Lane", "9876543210");
        waitForDialog("Please enter valid Address!").dismiss();
        // The geocode request comes before any SMS, so a bad address never triggers an OTP.
        assertTrue(serverLog.contains("GET /maps/api/geocode/json"));
        assertTrue(serverLog.stream().noneMatch(line -> line.contains("/sms_api")));

        server.stop();
        // With the server down, the failure shows as a dialog instead of the OTP.
        signUp(register, "asha@mail.com", "pw1", "Asha Rao", "Janpath", "9876543210");
        Dialog failed = waitForDialog("Connection Timed Out!");
        server = LazizServer.start(8089, Paths.get("stubs/server/data"));
        // Pressing the dialog's button goes on against the restarted server, through the OTP to
        // registration.
        press(failed);
        enterOtp(true);
        waitForDialog("Successfully Registered");
        assertEquals("28.625", prefs.getString("userLatitute", ""));
    }
}
