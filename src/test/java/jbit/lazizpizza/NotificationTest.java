/*
 * Opens the notification list filled from the local server and checks what its adapter builds for
 * two notifications: title, description, validity date and an image loaded through Picasso. It
 * then checks that a reused row view is fully rebound for a notification without an image, and
 * that tapping a row opens the menu.
 */
package jbit.lazizpizza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jbit.lazizpizza.SideMenuClasses.NotificationMain;

import org.junit.Test;

public class NotificationTest extends AppTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheServersNotificationsAndOpensTheMenu() {
        NotificationMain main = start(NotificationMain.class);
        ListView list = main.findViewById(R.id.list_notification);
        waitFor("the notifications", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // getView with no convertView builds row 0 fresh, outside any layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Weekend offer", text(row, R.id.txt_noti_tital));
        assertEquals("Use SAVE10 for 10% off orders of Rs.500 or more.", text(row, R.id.txt_noti_disc));
        assertEquals(main.getString(R.string.valid_till) + " 2030-12-31", text(row, R.id.date_notiification));
        ImageView image = row.findViewById(R.id.img_noti_child);
        // The image loads in the background, so the test waits both for the request in the server
        // log and for Picasso's drawable in the view.
        waitFor("the offer image", () -> serverLog.contains("GET /images/offer_blue.png")
                && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        // Scrolled on, row 0's view is reused for row 1, which has no image: the picture must go.
        assertEquals(row, list.getAdapter().getView(1, row, list));
        assertEquals("New outlet", text(row, R.id.txt_noti_tital));
        assertEquals(R.drawable.preloader_small, shadowOf(image.getDrawable()).getCreatedFromResId());

        // Tapping the second row starts MenuActivity.
        list.performItemClick(row, 1, 1);
        assertEquals(MenuActivity.class.getName(), className(next(main)));
    }
}
