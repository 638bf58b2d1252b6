/*
 * Runs the NewAddress and NewAddress2 checkout screens end to end against the local LazizServer.
 * Each test starts with a signed-in user who has two units of menu row 1 in the cart. The test
 * picks a delivery mode with a radio button, taps place order, and answers the alerts the screen
 * raises. dropNext makes one chosen request fail, so the Connection Timed Out retry path runs.
 * assertOrdered is the shared success check: it reads the app's SQLite tables, asks the server for
 * the user's orders, and follows the last alert to MyOrder.
 */
package jbit.lazizpizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.IOException;

import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.future.SimpleCancellable;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;

import jbit.lazizpizza.SideMenuClasses.MyOrder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CheckoutTest extends AppTest {

    /** A signed-in user with two Farmhouse (VAT and service tax) in the cart of outlet 101, at checkout. */
    private <T extends Activity> T checkout(Class<T> screen) throws IOException {
        signIn("asha@example.com", "secret1");
        outlet("101", "28.6315", "77.2167");
        addFromMenu(1, 2);
        // The total passed in matches the cart: 2 × 320 = 640, plus 32.0 VAT and 38.4 service tax,
        // gives 710.4. These are the same rows MenuTest checks for this product.
        return start(screen, new Intent(context, screen).putExtra("totalorderamount", "710.4").putExtra("couponno", ""));
    }

    /** What the outlet dialogs store for the picked outlet. */
    private void outlet(String id, String lat, String lng) {
        prefs.edit().putString("outlet_id", id).putString("latitude", lat).putString("longitude", lng).apply();
    }

    private static void place(Activity screen) {
        screen.findViewById(R.id.ll_place_order).performClick();
    }

    private static EditText field(Activity screen, int id, String text) {
        EditText edit = screen.findViewById(id);
        edit.setText(text);
        return edit;
    }

    /** The app's next request to the path ("/order.php") fails as a lost network would; later ones go through. */
    private void dropNext(String path) {
        AsyncHttpClient client = Ion.getDefault(context).getHttpClient();
        client.insertMiddleware(new SimpleMiddleware() {
            @Override
            public Cancellable getSocket(GetSocketData data) {
                // Only the given path is failed, and only once. After this middleware has removed
                // itself, remove() returns false, so every later request gets null here and is
                // handled the usual way.
                if (!data.request.getUri().getPath().equals(path) || !client.getMiddleware().remove(this)) {
                    return null;
                }
                // Failing the connect callback with an IOException reaches the app as a network
                // error, which brings up its Connection Timed Out alert.
                data.connectCallback.onConnectCompleted(new IOException("network lost"), null);
                return new SimpleCancellable();
            }
        });
    }

    private String orders() throws IOException {
        // Asks the server, not the app, which orders the user has; the tests look for orderno 1001
        // or the No orders found reply.
        return post("myorders.php", "userid", prefs.getString("User_id", ""));
    }

    /** The order went through: cart and tax tables emptied, order id shown, Ok opens MyOrder. */
    private void assertOrdered(Activity screen) throws IOException {
        AlertDialog done = (AlertDialog) waitForDialog("Your Order ID : 1001");
        assertEquals("0", row("select count(*) from cart"));
        assertEquals("0", row("select count(*) from tax_vat"));
        assertEquals("0", row("select count(*) from tax_serive"));
        assertTrue(orders().contains("\"orderno\":\"1001\""));
        // Each next() call takes one started intent off the queue, so draining them here leaves
        // only what pressing Ok starts for the check below.
        while (next(screen) != null) {
            // drops what earlier screens started
        }
        press(done);
        assertEquals(MyOrder.class.getName(), className(next(screen)));
    }

    @Test
    public void sameAddressWithinReachPlacesTheOrder() throws IOException {
        NewAddress screen = checkout(NewAddress.class);
        // Two units of one product make one row in each tax table.
        assertEquals("1", row("select count(*) from tax_vat"));
        assertEquals("1", row("select count(*) from tax_serive"));
        // With no delivery mode chosen, placing only raises the address alert.
        place(screen);
        waitForDialog("Please Select Your Address!").dismiss();
        screen.findViewById(R.id.radio_btn_same_address).performClick();
        place(screen);
        assertOrdered(screen);
        assertTrue(serverLog.contains("GET /maps/api/distancematrix/json"));
    }

    @Test
    public void sameAddressTooFarShowsTheDeliveryArea() throws IOException {
        NewAddress screen = checkout(NewAddress.class);
        // Outlet 103 is stored before the same-address mode is chosen, and its coordinates put the
        // user out of reach, so no order reaches the server.
        outlet("103", "28.5815", "77.0590");
        screen.findViewById(R.id.radio_btn_same_address).performClick();
        place(screen);
        waitForDialog("deli. area");
        assertTrue(orders().contains("No orders found"));
    }

    @Test
    public void newAddressIsGeocodedAndFarOnesRefused() throws IOException {
        NewAddress screen = checkout(NewAddress.class);
        screen.findViewById(R.id.radio_btn_outher_address).performClick();
        // Choosing another address fills the phone field with the signed-in user's phone.
        assertEquals("9876543210", ((EditText) screen.findViewById(R.id.edt_email_id)).getText().toString());
        field(screen, R.id.edt_address, "Noida");
        // Noida is geocoded through the server and refused as too far; the same screen then takes
        // Janpath and places the order.
        place(screen);
        waitForDialog("deli. area").dismiss();
        assertTrue(serverLog.contains("GET /maps/api/geocode/json"));
        assertTrue(orders().contains("No orders found"));
        field(screen, R.id.edt_address, "Janpath");
        place(screen);
        assertOrdered(screen);
    }

    @Test
    public void newAddressWithAnotherPhoneAsksForTheOtp() throws IOException {
        NewAddress screen = checkout(NewAddress.class);
        screen.findViewById(R.id.radio_btn_outher_address).performClick();
        // The user types the other phone in; Robolectric reports focus only as told.
        shadowOf(screen).setCurrentFocus(field(screen, R.id.edt_email_id, "9123456789"));
        field(screen, R.id.edt_address, "Janpath");
        // A phone other than the user's makes placing send an SMS first. Dropping that request
        // shows that Ok on the timeout alert sends it again.
        dropNext("/sms_api");
        place(screen);
        press(waitForDialog("Connection Timed Out!"));
        // Putting an extra digit in front makes the code wrong, so the app shows a toast and
        // places nothing.
        enterOtp("1" + otp("9123456789"));
        assertEquals("Enter Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertTrue(orders().contains("No orders found"));
        // Clearing the log makes otp() wait for the next SMS instead of returning the earlier
        // code.
        serverLog.clear();
        place(screen);
        enterOtp(otp("9123456789"));
        assertOrdered(screen);
    }

    private static void enterOtp(String code) {
        // The code field is the first child of the alert's custom view.
        AlertDialog ask = (AlertDialog) waitForDialog("Enter OTP");
        ((EditText) ((ViewGroup) ask.findViewById(android.R.id.custom)).getChildAt(0)).setText(code);
        press(ask);
    }

    @Test
    public void carOrderChecksEachFieldAndSendsTheCar() throws IOException {
        NewAddress screen = checkout(NewAddress.class);
        screen.findViewById(R.id.radio_btn_order_in_my_car).performClick();
        EditText vehicle = field(screen, R.id.edt_name_my_order, "12AB");
        EditText name = field(screen, R.id.edt_number_my_order, "");
        EditText phone = field(screen, R.id.car_number_my_order, "98765");
        EditText address = field(screen, R.id.edt_address_my_order, "");
        // Each tap of place order stops at the first failing field, so the fields are fixed one at
        // a time in screen order. Going by the errors, edt_name_my_order holds the vehicle,
        // edt_number_my_order the name, and car_number_my_order the phone. 12AB and the five
        // digits 98765 are refused.
        place(screen);
        assertEquals("Vehicle number is not valid!", String.valueOf(vehicle.getError()));
        vehicle.setText("DL3CAB1234");
        place(screen);
        assertEquals("Please Enter your full name!", String.valueOf(name.getError()));
        name.setText("Ravi Kumar");
        place(screen);
        assertEquals("Please Enter valid phone number!", String.valueOf(phone.getError()));
        phone.setText("9876543210");
        place(screen);
        assertEquals("Please Enter your address!", String.valueOf(address.getError()));
        address.setText("Janpath");
        // This time the order request itself fails; Ok on the timeout alert sends it again, and
        // assertOrdered still expects id 1001.
        dropNext("/order.php");
        place(screen);
        press(waitForDialog("Connection Timed Out!"));
        assertOrdered(screen);
        // The server's log line records the car number, name, phone and address it received.
        assertTrue(serverLog.contains("Order 1001 placed by user 1: 2-2 to car DL3CAB1234 of Ravi Kumar, 9876543210, Janpath"));
    }

    @Test
    public void secondCheckoutPlacesASameAddressOrder() throws IOException {
        NewAddress2 screen = checkout(NewAddress2.class);
        screen.findViewById(R.id.radio_btn_same_address).performClick();
        place(screen);
        assertOrdered(screen);
    }

    @Test
    public void secondCheckoutSendsTheCarAgainAfterATimeout() throws IOException {
        NewAddress2 screen = checkout(NewAddress2.class);
        screen.findViewById(R.id.radio_btn_order_in_my_car).performClick();
        field(screen, R.id.edt_name_my_order, "DL3CAB1234");
        field(screen, R.id.edt_number_my_order, "Ravi Kumar");
        field(screen, R.id.car_number_my_order, "9876543210");
        field(screen, R.id.edt_address_my_order, "Janpath");
        dropNext("/order.php");
        place(screen);
        press(waitForDialog("Connection Timed Out!"));
        assertOrdered(screen);
        assertTrue(serverLog.contains("Order 1001 placed by user 1: 2-2 to car DL3CAB1234 of Ravi Kumar, 9876543210, Janpath"));
    }
}
