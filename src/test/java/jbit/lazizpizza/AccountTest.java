/*
 * Drives the account screens end to end through the AppTest helpers. It covers the forgot-password
 * form, the profile and change-password screens reached from MenuActivity's side menu, and that
 * menu's signed-out and sign-out rows. Tests set field text, click views, wait for dialogs by
 * their message and follow the Intent each screen starts. Server effects are checked through
 * serverLog and local data through the SQLite tables.
 */
package jbit.lazizpizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import jbit.lazizpizza.SideMenuClasses.ChangePassword;
import jbit.lazizpizza.SideMenuClasses.MyProfile;
import jbit.lazizpizza.db.Database;

import org.junit.Test;

public class AccountTest extends AppTest {

    /** The side menu's row, as MenuActivity's side menu shows it. */
    private static View sideRow(int row) {
        // Relies on MenuActivity.resideMenu, which MenuActivity sets in onResume, and on its first
        // child being the menu's list. The row is built fresh from the adapter, so clicking it
        // runs the listener the adapter gave that row.
        ListView list = (ListView) MenuActivity.resideMenu.getChildAt(0);
        return list.getAdapter().getView(row, null, list);
    }

    /**
     * Sets text straight on the view instead of going through the keyboard.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void forgotPasswordSendsTheEmailAndShowsTheAnswer() throws Exception {
        ForfgotPassword forgot = start(ForfgotPassword.class);
        forgot.findViewById(R.id.btn_submit).performClick();
        // The first click has an empty field, so ForfgotPassword refuses it locally and sends no
        // request.
        waitForDialog("Please Enter Email Id!").dismiss();
        type(forgot, R.id.edt_email_id, "nobody@mail.com");
        forgot.findViewById(R.id.btn_submit).performClick();
        waitForDialog("This email is not registered").dismiss();

        // Registers the address first so the same form now gets a Success reply. Pressing that
        // dialog's Ok must finish the screen.
        post("registeruser.php", "email", "asha@mail.com", "password", "pw1");
        type(forgot, R.id.edt_email_id, "asha@mail.com");
        forgot.findViewById(R.id.btn_submit).performClick();
        press(waitForDialog("Password sent to your email"));
        assertTrue(serverLog.contains("Mail to asha@mail.com: Your password is pw1"));
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void myProfileShowsTheSignedInUser() throws Exception {
        signIn("asha@mail.com", "pw1");
        prefs.edit().putString("outlet_id", "101").apply();
        MenuActivity menu = start(MenuActivity.class);
        menu.findViewById(R.id.img_menu).performClick();
        sideRow(0).performClick();
        Intent intent = next(menu);
        assertEquals(MyProfile.class.getName(), className(intent));
        String shown = textOf(start(MyProfile.class, intent).getWindow().getDecorView());
        // Each expected profile value must appear as a whole line of the rendered text.
        assertTrue(shown, shown.contains("Asha Rao\n") && shown.contains("asha@mail.com\n")
                && shown.contains("9876543210\n") && shown.contains("Janpath\n"));
    }

    @Test
    public void changePasswordChecksEachFieldAndTheNewOneLogsIn() throws Exception {
        signIn("asha@mail.com", "pw1");
        prefs.edit().putString("outlet_id", "101").apply();
        MenuActivity menu = start(MenuActivity.class);
        sideRow(4).performClick();
        Intent intent = next(menu);
        assertEquals(ChangePassword.class.getName(), className(intent));
        ChangePassword change = start(ChangePassword.class, intent);
        // Each case is the expected message followed by the texts for old, new and confirm
        // password. The third case expects a new password of one space to count as blank.
        String[][] cases = {
                {"Please Enter old Password!", ""},
                {"Please Enter Correct old Password!", "pw2"},
                {"Please Enter new Password!", "pw1", " "},
                {"Please Enter Confirm Password!", "pw1", "pw2", ""},
                {"Confirm and new password does not matched...!", "pw1", "pw2", "pw3"},
        };
        int[] fields = {R.id.edt_old_password, R.id.edt_new_password, R.id.edt_confirm_password};
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) {
                // The i + 1 offset skips the message. Fields beyond a case's values get empty
                // text, e.g. the second case fills only the old password and clears the other two.
                type(change, fields[i], i + 1 < c.length ? c[i + 1] : "");
            }
            change.findViewById(R.id.ll_update).performClick();
            waitForDialog(c[0]).dismiss();
        }
        // After the last case the fields hold pw1, pw2 and pw3; changing only the confirm field to
        // pw2 makes the form valid.
        type(change, R.id.edt_confirm_password, "pw2");
        change.findViewById(R.id.ll_update).performClick();
        press(waitForDialog("Password updated Successfully"));
        assertEquals("pw2", prefs.getString("cpassword", ""));

        // Clearing the preferences signs out locally, so the login that follows shows the server
        // now accepts pw2.
        prefs.edit().clear().apply();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edit_user_name, "asha@mail.com");
        type(login, R.id.edt_password, "pw2");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("login with the new password", () -> !prefs.getString("User_id", "").isEmpty());
    }

    @Test
    public void signedOutTheSideMenuAsksToLogIn() {
        prefs.edit().putString("outlet_id", "101").apply();
        MenuActivity menu = start(MenuActivity.class);
        // While signed out, each of rows 0 to 4 must show the login prompt and start no activity.
        for (int row = 0; row < 5; row++) {
            sideRow(row).performClick();
            waitForDialog("You have to login first").dismiss();
            assertEquals(null, next(menu));
        }
        View signIn = sideRow(5);
        assertEquals("Sign In", textOf(signIn).trim());
        signIn.performClick();
        assertEquals(LoginActivity.class.getName(), className(next(menu)));
    }

    @Test
    public void signOutClearsTheSessionAndTheCart() throws Exception {
        signIn("asha@mail.com", "pw1");
        prefs.edit().putString("outlet_id", "101").apply();
        // Checked before sign-out that each of the three tables holds one row, so the later zero
        // counts show that sign-out emptied them.
        MenuActivity menu = addFromMenu(1, 1);
        SQLiteDatabase db = new Database(context).getReadableDatabase();
        String[] tables = {"cart", "tax_vat", "tax_serive"};
        for (String table : tables) {
            assertEquals(table, 1, DatabaseUtils.queryNumEntries(db, table));
        }
        View signOut = sideRow(5);
        assertEquals("SIGN OUT", textOf(signOut).trim());
        signOut.performClick();
        press(waitForDialog("Are you Sure ?"));
        // The test waits until the preferences are empty rather than asserting at once. It then
        // expects all three tables emptied, logout.php posted and SplashScreen started.
        waitFor("sign out", () -> prefs.getAll().isEmpty());
        for (String table : tables) {
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
        }
        assertTrue(serverLog.contains("POST /logout.php"));
        assertEquals(SplashScreen.class.getName(), className(next(menu)));
        assertTrue(menu.isFinishing());
    }
}
