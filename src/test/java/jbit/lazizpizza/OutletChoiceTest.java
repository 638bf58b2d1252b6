/*
 * Walks the state, city and area dialogs that MainOrderNow opens from its button, then checks the
 * ids and coordinates saved to prefs and that MenuActivity opens. tap clicks a radio button by
 * position in the dialog's group and confirm clicks the dialog's confirm button, so pick makes one
 * full choice. Each dialog is found by the text of one of its options. Other tests cover
 * confirming with nothing picked, a server that is down and then back, and a second visit where
 * the saved choice is already marked.
 */
package jbit.lazizpizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.nio.file.Paths;

import jbit.lazizpizza.AllAdepters.CustomAdapter;
import lazizserver.LazizServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OutletChoiceTest extends AppTest {

    /** The confirm button: the app gives it the picked or saved index as its id. */
    private static void confirm(Dialog dialog) {
        ((LinearLayout) dialog.findViewById(R.id.BallTrianglePath)).getChildAt(0).performClick();
    }

    private static void tap(Dialog dialog, int index) {
        LinearLayout radios = dialog.findViewById(R.id.ll_radio_btn);
        // The RadioGroup is the first child of ll_radio_btn, and index counts its children, which
        // are the options in order.
        RadioGroup group = (RadioGroup) radios.getChildAt(0);
        group.getChildAt(index).performClick();
    }

    private static void pick(Dialog dialog, int index) {
        tap(dialog, index);
        confirm(dialog);
    }

    @Test
    public void stateCityAreaOpenTheMenu() {
        MainOrderNow main = start(MainOrderNow.class);
        main.findViewById(R.id.btn).performClick();
        // State index 0 leads to cities that include New Delhi, and area index 1 there is outlet
        // 102.
        pick(waitForDialog("Maharashtra"), 0);
        pick(waitForDialog("New Delhi"), 0);
        pick(waitForDialog("Karol Bagh"), 1);
        assertEquals(MenuActivity.class.getName(), className(next(main)));
        assertEquals("1", prefs.getString("state_id", ""));
        assertEquals("11", prefs.getString("city_id", ""));
        assertEquals("102", prefs.getString("outlet_id", ""));
        assertEquals("28.6519", prefs.getString("latitude", ""));
        assertEquals("77.1909", prefs.getString("longitude", ""));
    }

    @Test
    public void pagerShowsTheWelcomePages() {
        ViewPager pager = start(MainOrderNow.class).findViewById(R.id.viewPager);
        assertTrue(pager.getAdapter() instanceof CustomAdapter);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(textOf(pager).contains("Pick your nearest outlet"));
    }

    @Test
    public void confirmingWithNothingPickedAsksForAPick() {
        MainOrderNow main = start(MainOrderNow.class);
        main.findViewById(R.id.btn).performClick();
        Dialog states = waitForDialog("Maharashtra");
        // Goa is expected to be missing from the states the server lists.
        assertFalse(textOf(states.getWindow().getDecorView()).contains("Goa"));
        confirm(states);
        assertEquals("Please select your State", ShadowToast.getTextOfLatestToast());
        // pick reuses the same dialog: after the toast it still accepts a choice.
        pick(states, 0);
        pick(waitForDialog("New Delhi"), 0);
        // Tapping an area, backing out of its dialog and starting over with another state.
        Dialog areas = waitForDialog("Karol Bagh");
        tap(areas, 1);
        // Cancelling leaves the tapped area unconfirmed, so nothing is saved and no menu opens.
        areas.cancel();
        main.findViewById(R.id.btn).performClick();
        pick(waitForDialog("Maharashtra"), 1);
        Dialog cities = waitForDialog("Mumbai");
        assertFalse(textOf(cities.getWindow().getDecorView()).contains("Nagpur"));
        // The city picked under the first state does not carry over to the new state, so
        // confirming asks for a city again.
        confirm(cities);
        assertEquals("Please select Your city", ShadowToast.getTextOfLatestToast());
        pick(cities, 0);
        // The area tapped in the cancelled dialog is not kept either, so Andheri's dialog asks for
        // an area.
        confirm(waitForDialog("Andheri"));
        assertEquals("Please select your Area!", ShadowToast.getTextOfLatestToast());
        // None of these confirmations started a screen.
        assertEquals(null, next(main));
    }

    @Test
    public void anUnreachableServerOffersTryAgain() throws Exception {
        server.stop();
        MainOrderNow main = start(MainOrderNow.class);
        main.findViewById(R.id.btn).performClick();
        AlertDialog failed = (AlertDialog) waitForDialog("Connection Time out");
        // The server is restarted on the same port and data before the retry, and the field is
        // reassigned so it names the running instance.
        server = LazizServer.start(8089, Paths.get("stubs/server/data"));
        // The negative button retries the request, which now gets the states.
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForDialog("Maharashtra");
    }

    @Test
    public void aSecondVisitKeepsTheSavedChoice() {
        MainOrderNow first = start(MainOrderNow.class);
        first.findViewById(R.id.btn).performClick();
        pick(waitForDialog("Maharashtra"), 1);
        pick(waitForDialog("Mumbai"), 0);
        pick(waitForDialog("Andheri"), 0);
        // Back on the entry screen, the saved state, city and area are marked: confirm goes on.
        MainOrderNow again = start(MainOrderNow.class);
        again.findViewById(R.id.btn).performClick();
        for (String shown : new String[]{"Maharashtra", "Mumbai", "Andheri"}) {
            confirm(waitForDialog(shown));
        }
        assertEquals(MenuActivity.class.getName(), className(next(again)));
        // The first area under Mumbai gives outlet 201.
        assertEquals("201", prefs.getString("outlet_id", ""));
        assertEquals("72.8697", prefs.getString("longitude", ""));
    }
}
