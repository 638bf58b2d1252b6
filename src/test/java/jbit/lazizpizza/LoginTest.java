/*
 * Checks LoginActivity against the local LazizServer. A registered user's details land in the
 * loginPrefs SharedPreferences and MenuActivity starts. Empty fields, a wrong password or a
 * stopped server store nothing and start nothing. The last test only follows the screen's links.
 */
package jbit.lazizpizza;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private LoginActivity login(String email, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((TextView) login.findViewById(R.id.edit_user_name)).setText(email);
        ((TextView) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginStoresTheUserAndOpensTheMenu() throws Exception {
        // Registers the account directly on the server, so the login has a user to match.
        post("registeruser.php", "email", "asha@mail.com", "password", "pw1", "fullname", "Asha Rao",
                "phone", "9876543210", "address", "Janpath", "latitude", "28.625", "longitude", "77.219");
        LoginActivity login = login("asha@mail.com", "pw1");
        waitFor("login", () -> !prefs.getString("User_id", "").isEmpty());
        assertEquals("1", prefs.getString("User_id", ""));
        assertEquals("asha@mail.com", prefs.getString("email", ""));
        assertEquals("pw1", prefs.getString("cpassword", ""));
        assertEquals("Asha Rao", prefs.getString("fullname", ""));
        assertEquals("9876543210", prefs.getString("phone", ""));
        assertEquals("Janpath", prefs.getString("address", ""));
        // NewAddress reads the user's coordinates under these names.
        assertEquals("28.625", prefs.getString("userLatitute", ""));
        assertEquals("77.219", prefs.getString("userlogitute", ""));
        assertEquals(MenuActivity.class.getName(), className(next(login)));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        login("", "pw1");
        waitForDialog("Please enter your Email Id!");
        // A password of one space gets the same alert as an empty one.
        login("asha@mail.com", " ");
        waitForDialog("Please enter Your Password!");

        // Only email and password are registered; the server turns down the wrong password, and
        // the app shows the reply as a toast.
        post("registeruser.php", "email", "asha@mail.com", "password", "pw1");
        LoginActivity login = login("asha@mail.com", "wrong");
        // The toast appears only once the network thread has answered, hence the wait.
        waitFor("the server's answer", () -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs.getString("User_id", ""));
        // A null from next() means no screen was started.
        assertEquals(null, next(login));
    }

    @Test
    public void anUnreachableServerIsReported() {
        // With nothing listening on the port, the login request fails and the timeout alert
        // appears.
        server.stop();
        LoginActivity login = login("asha@mail.com", "pw1");
        waitForDialog("Connection Timed Out!");
        assertEquals("", prefs.getString("User_id", ""));
        assertEquals(null, next(login));
    }

    @Test
    public void skipAndLinksOpenTheirScreens() {
        LoginActivity login = start(LoginActivity.class);
        // Each click starts one screen and next() takes it off the queue, so each check sees only
        // the latest click.
        login.findViewById(R.id.skip).performClick();
        assertEquals(MenuActivity.class.getName(), className(next(login)));
        login.findViewById(R.id.new_user).performClick();
        assertEquals(RegisterActivity.class.getName(), className(next(login)));
        login.findViewById(R.id.txt_forgot_password).performClick();
        assertEquals(ForfgotPassword.class.getName(), className(next(login)));
    }
}
