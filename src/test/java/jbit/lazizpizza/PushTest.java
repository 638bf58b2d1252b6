/*
 * Feeds push messages to PushNotificationService and checks the notifications it posts. receive
 * turns key/value pairs into intent extras with a fixed sender, runs the service once and returns
 * the shadow notification manager. text reads a notification extra, and opens names the activity
 * its content intent starts. A plain message posts notification 0, which opens MyOrder; one with
 * an image URL posts notification 1, which opens NotificationMain and carries the fetched picture.
 */
package jbit.lazizpizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import jbit.lazizpizza.SideMenuClasses.MyOrder;
import jbit.lazizpizza.SideMenuClasses.NotificationMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends AppTest {

    /** Delivers a push message to the app's listener service as the GCM client would. */
    private ShadowNotificationManager receive(String... extras) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1234567890");
        // Extras come in key, value pairs, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        // startCommand(0, 1) passes flags 0 and start id 1. The listener's onStartCommand calls
        // onMessageReceived within this call.
        Robolectric.buildService(PushNotificationService.class, message).create().startCommand(0, 1);
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into the text "null", so the equality check fails
        // instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    private static String opens(Notification notification) {
        return className(shadowOf(notification.contentIntent).getSavedIntent());
    }

    @Test
    public void orderMessageOpensMyOrders() {
        ShadowNotificationManager manager = receive("title", "Order 1001", "message", "Your order is on its way");
        Notification order = manager.getNotification(0);
        assertEquals("Order 1001", text(order, Notification.EXTRA_TITLE));
        assertEquals("Your order is on its way", text(order, Notification.EXTRA_TEXT));
        assertEquals(MyOrder.class.getName(), opens(order));
    }

    @Test
    public void pictureMessageOpensNotifications() {
        ShadowNotificationManager manager = receive("title", "Weekend offer", "message", "10% off",
                "image", "http://localhost:8089/images/offer_blue.png");
        // The picture must first be downloaded from the local server, so this notification appears
        // later and the test polls for it.
        waitFor("the picture notification", () -> manager.getNotification(1) != null);
        Notification picture = manager.getNotification(1);
        // In this notification the title goes to EXTRA_TEXT and the message to EXTRA_SUB_TEXT.
        assertEquals("Weekend offer", text(picture, Notification.EXTRA_TEXT));
        assertEquals("10% off", text(picture, Notification.EXTRA_SUB_TEXT));
        assertNotNull(picture.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(NotificationMain.class.getName(), opens(picture));
    }
}
