/*
 * Tests the feedback screen against the local LazizServer. An empty message is refused before any
 * request is made. A sent message is logged by the server under the user's id, and the screen
 * finishes only once the thanks alert is confirmed. When the server is stopped, a retry alert
 * resends the text once the server is back.
 */
package jbit.lazizpizza;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import java.nio.file.Paths;

import jbit.lazizpizza.SideMenuClasses.FeedBack;
import lazizserver.LazizServer;

import org.junit.Test;

public class FeedbackTest extends AppTest {

    private static void submit(FeedBack feedback, String message) {
        ((TextView) feedback.findViewById(R.id.edt_feedback)).setText(message);
        feedback.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void feedbackIsKeptAndThanksFinishTheScreen() throws Exception {
        signIn("asha@example.com", "secret1");
        FeedBack feedback = start(FeedBack.class);
        submit(feedback, "");
        press((AlertDialog) waitForDialog("Please Enter Your feedback!"));
        // The request log shows the empty message never reached the server.
        assertFalse(serverLog.contains("POST /feedback.php"));

        submit(feedback, "Hot and on time");
        AlertDialog thanks = (AlertDialog) waitForDialog("Thank you for your valuable feedback.");
        assertTrue(serverLog.contains("Feedback from user " + prefs.getString("User_id", "") + ": Hot and on time"));
        assertFalse(feedback.isFinishing());
        press(thanks);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void tryAgainSendsTheFeedbackOnceTheServerAnswers() throws Exception {
        signIn("ravi@example.com", "secret2");
        FeedBack feedback = start(FeedBack.class);
        // Stopping the server after the screen is open makes the submit itself fail.
        server.stop();
        submit(feedback, "Crust was cold");
        AlertDialog retry = (AlertDialog) waitForDialog("Connection Timed Out!");
        assertFalse(feedback.isFinishing());

        // The restarted server is kept in the field, so the @After stop ends this one.
        server = LazizServer.start(8089, Paths.get("stubs/server/data"));
        press(retry);
        waitForDialog("Thank you for your valuable feedback.");
        assertTrue(serverLog.contains("Feedback from user " + prefs.getString("User_id", "") + ": Crust was cold"));
    }
}
