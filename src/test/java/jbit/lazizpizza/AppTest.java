package jbit.lazizpizza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import jbit.lazizpizza.db.Database;
import lazizserver.LazizServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Starts the server stand-in for each test and waits on the app's asynchronous calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected LazizServer server;
    protected Context context;
    protected SharedPreferences prefs;
    /** What the server stand-in logged during the test (its SMS and mail lines among them). */
    protected final List<String> serverLog = new ArrayList<>();
    private final Handler logHandler = new Handler() {
        @Override public void publish(LogRecord record) { synchronized (serverLog) { serverLog.add(record.getMessage()); } }
        @Override public void flush() { }
        @Override public void close() { }
    };

    @Before
    public void startServer() throws IOException {
        Logger.getLogger("lazizserver").addHandler(logHandler);
        server = LazizServer.start(8089, Paths.get("stubs/server/data"));
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("loginPrefs", 0);
    }

    @After
    public void stopServer() {
        server.stop();
        Logger.getLogger("lazizserver").removeHandler(logHandler);
    }

    /**
     * Runs the main looper until the condition holds, while network threads answer. The limit is
     * generous, as a loaded machine may stall for seconds; the looper runs once more after it, and
     * a timeout names what the screen showed.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        StringBuilder shown = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.append(" [").append(textOf(dialog.getWindow().getDecorView()).trim().replace('\n', ' ')).append(']');
            }
        }
        throw new AssertionError("timed out waiting for " + what + "; dialogs shown:" + shown
                + "; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The intent of the next activity that the given one started, or null. */
    protected static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    protected static String className(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Waits for a shown dialog whose text contains the given words, and returns it. */
    protected static Dialog waitForDialog(String text) {
        Dialog[] found = new Dialog[1];
        waitFor("a dialog saying " + text, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && textOf(dialog.getWindow().getDecorView()).contains(text)) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** All text shown in a view tree. */
    protected static String textOf(android.view.View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(textOf(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** A user known to the server (registered by form), signed in through the app's LoginActivity. */
    protected void signIn(String email, String password) throws IOException {
        post("registeruser.php", "email", email, "password", password, "fullname", "Asha Rao",
                "phone", "9876543210", "address", "Janpath", "latitude", "28.6250",
                "longitude", "77.2180", "device_token", "", "device_type", "android");
        LoginActivity login = start(LoginActivity.class);
        ((TextView) login.findViewById(R.id.edit_user_name)).setText(email);
        ((TextView) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor("login", () -> !prefs.getString("User_id", "").isEmpty());
    }

    /** Opens the menu of the outlet picked earlier and taps plus on a product row. */
    protected MenuActivity addFromMenu(int row, int times) {
        MenuActivity menu = start(MenuActivity.class);
        ListView list = menu.findViewById(R.id.list_menu);
        waitFor("the menu", () -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        View rowView = list.getAdapter().getView(row, null, list);
        for (int i = 0; i < times; i++) {
            rowView.findViewById(R.id.txt_pluse).performClick();
        }
        return menu;
    }

    /** Presses the positive button of a shown alert. */
    protected static void press(Dialog dialog) {
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The first row a query on the app's database gives, its columns joined by commas ("" for none). */
    protected String row(String sql) {
        Cursor c = new Database(context).getData(sql);
        StringBuilder out = new StringBuilder();
        if (c.moveToFirst()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                out.append(i == 0 ? "" : ",").append(c.getString(i));
            }
        }
        c.close();
        return out.toString();
    }

    /** The last one-time code the server stand-in texted to the phone, once it has. */
    protected String otp(String phone) {
        String prefix = "SMS to " + phone + ": Your OTP is ";
        String[] code = new String[1];
        waitFor("an OTP", () -> {
            synchronized (serverLog) {
                serverLog.stream().filter(line -> line.startsWith(prefix)).forEach(line -> code[0] = line.substring(prefix.length()));
            }
            return code[0] != null;
        });
        return code[0];
    }

    /** Posts a form to the server stand-in, as a user already known to it would have. */
    protected static String post(String path, String... fields) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8089/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
