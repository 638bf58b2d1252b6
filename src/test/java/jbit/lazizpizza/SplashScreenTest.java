package jbit.lazizpizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class SplashScreenTest extends AppTest {

    /** Starts the launcher screen and waits until it opens the next one. */
    private void startSplash() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
                Uri.parse("android.resource://jbit.lazizpizza/" + R.raw.whoosh)),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        SplashScreen splash = start(SplashScreen.class);
        // next() reads the app-wide list of started screens: skip those started before the splash.
        waitFor("the splash to open the outlet choice", () -> MainOrderNow.class.getName().equals(className(next(splash))));
    }

    @Test
    public void splashOpensOutletChoice() {
        startSplash();
    }

    @Test
    public void pushTokenIsRegisteredOnceAndSentAtLogin() throws Exception {
        startSplash();
        String token = prefs.getString("device_token", "");
        assertFalse(token.isEmpty());

        signIn("asha@example.com", "secret1");
        assertTrue(serverLog.contains("Login of user " + prefs.getString("User_id", "") + " with device token " + token));

        prefs.edit().clear().commit(); // as signing out does; the app then restarts from the splash
        startSplash();
        assertEquals(token, prefs.getString("device_token", ""));
    }
}
