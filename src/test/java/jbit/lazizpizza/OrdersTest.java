/*
 * Checks the order history screen against orders posted straight to the local server for a
 * signed-in user, and the cancel flow with its reason dialog. Each test starts with order 1001
 * from pendingOrder. order posts with fixed totals and varies only the product data and VAT. rows
 * waits for the server's list and builds each row through the adapter, and text appends each row's
 * nested product list, which has no layout here. The last test checks the connectivity helpers
 * when mobile network info is absent.
 */
package jbit.lazizpizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import java.io.IOException;

import jbit.lazizpizza.InternetConection.CheckInternetConection;
import jbit.lazizpizza.SideMenuClasses.MyOrder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class OrdersTest extends AppTest {

    /** A signed-in user whose order 1001 (two Margherita and a Cola, with VAT) is pending. */
    @Before
    public void pendingOrder() throws IOException {
        // order reads User_id from prefs, which the sign-in is expected to store, so the sign-in
        // must come first.
        signIn("asha@example.com", "secret1");
        // Each pair is a product id and a quantity, as the comment above reads: product 1 twice
        // and product 4 once.
        order("1-2,4-1", "25.0");
    }

    private void order(String productdata, String vat) throws IOException {
        // The amount is fixed at 585. For the default order that is 2 × 250 + 60 + 25.0 VAT, and
        // the row later shows it back as Rs.585.
        post("order.php", "couponno", "", "totalorderamount", "585", "shippingamount", "0", "total_vat", vat,
                "total_stax", "0.0", "outlet_id", "101", "productdata", productdata,
                "userid", prefs.getString("User_id", ""), "vehicleno", "", "codphone", "", "codaddress", "");
    }

    /** MyOrder's rows once the list has come from the server. */
    private static View[] rows(MyOrder screen, int count) {
        ListView list = screen.findViewById(R.id.list_order);
        // Polls until the adapter exists and holds exactly count orders; any other count keeps it
        // waiting.
        waitFor("the orders", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        View[] rows = new View[count];
        for (int i = 0; i < count; i++) {
            // Each row is built with no convertView, so the rows are separate views and none is
            // recycled.
            rows[i] = list.getAdapter().getView(i, null, list);
        }
        return rows;
    }

    /** A row's text with its products (the nested list is not laid out here). */
    private static String text(View row) {
        // textOf on the row alone would miss the products, because the nested ListView has no
        // laid-out children. Each product view is built from its adapter instead and appended in
        // order.
        ListView products = row.findViewById(R.id.child_list);
        StringBuilder out = new StringBuilder(textOf(row));
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            out.append(textOf(products.getAdapter().getView(i, null, products)));
        }
        return out.toString();
    }

    @Test
    public void listsOrdersWithStatusAndProducts() throws IOException {
        // A second order, product 3 with no VAT, becomes 1002 and is cancelled at once through the
        // server.
        order("3-1", "0.0");
        post("cancelorder.php", "orderno", "1002", "userid", prefs.getString("User_id", ""), "reason", "x");
        // Newest first: rows[0] is order 1002 and rows[1] is order 1001.
        View[] rows = rows(start(MyOrder.class), 2);
        String cancelled = text(rows[0]);
        assertTrue(cancelled, cancelled.contains("Order Id: 1002") && cancelled.contains("Canceled")
                && cancelled.contains("Paneer Tikka"));
        // A cancelled order has no cancel button, and with VAT posted as 0.0 its VAT line is
        // hidden.
        assertEquals(View.GONE, rows[0].findViewById(R.id.cancle_button).getVisibility());
        assertEquals(View.GONE, rows[0].findViewById(R.id.relative_vat).getVisibility());
        String pending = text(rows[1]);
        assertTrue(pending, pending.contains("Order Id: 1001") && pending.contains("Pending")
                && pending.contains("Margherita\nQty: 2\nRs.250") && pending.contains("Cola\nQty: 1\nRs.60")
                && pending.contains("Rs.25.0") && pending.contains("Rs.585"));
        assertEquals(View.VISIBLE, rows[1].findViewById(R.id.cancle_button).getVisibility());
        // Service tax was posted as 0.0, so that line is hidden while the VAT line shows Rs.25.0.
        assertEquals(View.GONE, rows[1].findViewById(R.id.relative_service).getVisibility());
    }

    @Test
    public void pendingOrderIsCancelledWithAReason() throws IOException {
        MyOrder screen = start(MyOrder.class);
        rows(screen, 1)[0].findViewById(R.id.cancle_button).performClick();
        Dialog reasons = waitForDialog("Why do you want to cancel this order?");
        // Submitting with no reason chosen shows a toast and leaves the dialog open.
        reasons.findViewById(R.id.ll_button_order_now).performClick();
        assertEquals("Please select any Reason", ShadowToast.getTextOfLatestToast());
        assertTrue(reasons.isShowing());
        // The second radio button carries the reason the server logs for order 1001.
        reasons.findViewById(R.id.radio_btn2).performClick();
        reasons.findViewById(R.id.ll_button_order_now).performClick();
        AlertDialog done = (AlertDialog) waitForDialog("Order Canceled Successfully");
        assertTrue(serverLog.contains("Order 1001 cancelled: Mistakenly Placed Order"));
        // After draining, the next check sees only what the OK button starts.
        while (next(screen) != null) {
            // drops what earlier screens started
        }
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MyOrder.class.getName(), className(next(screen)));
        // A fresh screen reloads the list from the server and shows the order as cancelled.
        String row = textOf(rows(start(MyOrder.class), 1)[0]);
        assertTrue(row, row.contains("Canceled"));
    }

    /** A wifi-only tablet: no mobile network at all, as the app's network checks see it. */
    @Test
    public void networkChecksOnAWifiOnlyTablet() {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Mobile info is null, as on a device with no mobile radio. The helpers must still answer:
        // connected, on wifi, and no other network.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertTrue(CheckInternetConection.isInternetConnection(context.getApplicationContext()));
        assertTrue(CheckInternetConection.isWifi(context.getApplicationContext()));
        assertFalse(CheckInternetConection.isOtherNetwork(context.getApplicationContext()));
    }
}
