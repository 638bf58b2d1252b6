/*
 * Drives the cart screen for a cart filled from the menu at outlet 101, checking rows, tax lines,
 * coupons and the checkout minimum, both on screen and in the cart, tax_vat and tax_serive tables.
 * Each row action makes the cart start MyCart again, so tapInRow carries on with a new MyCart
 * built from that intent. withText finds labels and buttons by their exact text, and apply types a
 * coupon code and taps Apply.
 */
package jbit.lazizpizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class MyCartTest extends AppTest {

    @Before
    public void pickOutlet() {
        // As the area dialog stores it: Connaught Place, outlet 101.
        prefs.edit().putString("outlet_id", "101").apply();
    }

    /** Margherita 250 (VAT 5%) and Farmhouse 320 (VAT 5%, service tax 6%) from the menu. */
    private MyCart fullCart() {
        // Menu positions 0 and 1, one of each. The sums in these tests follow from them: the
        // subtotal is 250 + 320 = 570.
        addFromMenu(0, 1);
        addFromMenu(1, 1);
        return start(MyCart.class);
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given string. Buttons
     * such as +, - and Remove match too, since Button is a TextView. Returns null when nothing in
     * the tree matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a view of the cart row showing the given product, as a user would. */
    private static MyCart tapInRow(MyCart cart, String product, String view) {
        ListView list = cart.findViewById(R.id.car_list);
        // A ListView only has children for rows it has laid out, so the test waits until every
        // adapter row has a child view; otherwise the product's row could be missed.
        waitFor("the cart rows", () -> list.getChildCount() == list.getAdapter().getCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row that shows the product gets its named view clicked.
            if (withText(list.getChildAt(i), product) != null) {
                withText(list.getChildAt(i), view).performClick();
            }
        }
        // The row action makes the cart start MyCart again. The test goes on with a screen built
        // from that intent, so the cart passed in is stale from here on.
        Intent relaunch = next(cart);
        assertEquals(MyCart.class.getName(), className(relaunch));
        return start(MyCart.class, relaunch);
    }

    private static String shown(MyCart cart, int id) {
        return ((TextView) cart.findViewById(id)).getText().toString();
    }

    private static void apply(MyCart cart, String code) {
        EditText edit = cart.findViewById(R.id.edt_cupan_code);
        edit.setText(code);
        // Typing gives the field focus (Robolectric keeps the activity's focus itself).
        shadowOf(cart).setCurrentFocus(edit);
        // The result of Apply arrives later, so callers poll for the discount text instead of
        // reading it at once.
        cart.findViewById(R.id.ll_apply).performClick();
    }

    @Test
    public void rowsAddMinusAndRemove() {
        MyCart cart = fullCart();
        String rows = textOf(cart.findViewById(R.id.car_list));
        assertTrue(rows, rows.contains("Margherita") && rows.contains("Rs.320"));
        // With two Farmhouse the row total is 640: 5% VAT is 32.0 and 6% service tax is 38.4, each
        // stored against product 2.
        cart = tapInRow(cart, "Farmhouse", "+");
        assertEquals("2", row("select qty from cart where products_id=2"));
        assertEquals("32.0", row("select printf('%.1f', total_price_with_vat) from tax_vat where products_id=2"));
        assertEquals("38.4", row("select printf('%.1f', total_price_with_service_tax) from tax_serive where products_id=2"));
        assertTrue(textOf(cart.findViewById(R.id.car_list)).contains("Rs.640"));
        // Back to one Farmhouse: the total returns to 320 and the service tax to 6% of it, 19.2.
        cart = tapInRow(cart, "Farmhouse", "-");
        assertEquals("320", row("select total from cart where products_id=2"));
        assertEquals("19.2", row("select printf('%.1f', total_price_with_service_tax) from tax_serive where products_id=2"));
        // Without Farmhouse no service-tax row is left. 250 plus 5% VAT of 12.5 is 262.5, shown
        // rounded as Rs.263.
        cart = tapInRow(cart, "Farmhouse", "Remove");
        assertEquals("0", row("select count(*) from tax_serive"));
        assertEquals("250", row("select sum(sub_total) from tax_vat"));
        assertEquals("Rs.263", shown(cart, R.id.txt_total_rate));
        // Removing the last product empties the cart and goes back to the menu.
        cart = tapInRow(cart, "Margherita", "Remove");
        assertEquals(View.VISIBLE, cart.findViewById(R.id.txt_record_not_found).getVisibility());
        // A copy is needed because a lambda may only capture an effectively final variable, and
        // cart is reassigned above.
        MyCart empty = cart;
        waitFor("the menu again", () -> {
            // The return to the menu does not happen at once, so each poll advances the main
            // looper by 100 ms before checking what the cart started.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return MenuActivity.class.getName().equals(className(next(empty)));
        });
    }

    @Test
    public void vatAndServiceTaxRowsAddToTheTotal() {
        MyCart cart = fullCart();
        ViewGroup charges = cart.findViewById(R.id.charge_show);
        // Service tax is charged only on Farmhouse (6% of 320 is 19.2), while VAT is charged on
        // the whole 570 (5% is 28.5). 570 + 19.2 + 28.5 = 617.7, shown as Rs.618.
        assertEquals("S.T.6.0 % (On 320)\nRs.19.2\n", textOf(charges.getChildAt(3)));
        assertEquals("Vat 5 % (On 570)\nRs.28.5\n", textOf(charges.getChildAt(4)));
        assertEquals("Rs.570", shown(cart, R.id.txt_subtotal_rate));
        assertEquals("Rs.618", shown(cart, R.id.txt_total_rate));
    }

    @Test
    public void couponsChangeDiscountAndTotal() {
        MyCart cart = fullCart();
        // An empty code and an unknown code each raise their own dialog, and no discount is shown
        // for either.
        apply(cart, "");
        waitForDialog("Please Enter Cupan Code!");
        apply(cart, "NOPE");
        waitForDialog("Invalid Coupon Code");
        // A flat coupon subtracts its amount from the rounded total: 618 - 50 = 568, shown with
        // one decimal.
        apply(cart, "FLAT50");
        waitFor("the amount coupon", () -> shown(cart, R.id.txt_discount_rate).equals("Rs.50"));
        assertEquals("Rs.568.0", shown(cart, R.id.txt_total_rate));
        // 10% of 618 is 61.8, of which 61 is taken off.
        apply(cart, "SAVE10");
        waitFor("the percentage coupon", () -> shown(cart, R.id.txt_discount_rate).equals("10 %"));
        // The percentage is taken from 618, not from the 568 left by FLAT50, so the second coupon
        // replaces the first rather than adding to it. This total prints with a space after Rs.
        assertEquals("Rs. 557", shown(cart, R.id.txt_total_rate));
    }

    @Test
    public void checkoutNeedsFourHundred() {
        // Margherita alone comes to 250 + 12.5 VAT = 262.5, under the 400 minimum, so checkout
        // shows only the dialog and starts nothing.
        addFromMenu(0, 1);
        MyCart small = start(MyCart.class);
        small.findViewById(R.id.ll_mycart_checkout).performClick();
        waitForDialog("Minimun Order Amount Rs. 400");
        assertEquals(null, next(small));

        // With Farmhouse added, the total is 618, or 568.0 after FLAT50. Checkout hands that
        // discounted amount and the code on to NewAddress.
        addFromMenu(1, 1);
        MyCart cart = start(MyCart.class);
        apply(cart, "FLAT50");
        waitFor("the coupon", () -> shown(cart, R.id.txt_discount_rate).equals("Rs.50"));
        cart.findViewById(R.id.ll_mycart_checkout).performClick();
        Intent order = next(cart);
        assertEquals(NewAddress.class.getName(), className(order));
        assertEquals("568.0", order.getStringExtra("totalorderamount"));
        assertEquals("FLAT50", order.getStringExtra("couponno"));
    }

    @Test
    public void removingARowKeepsTheTypedCouponCode() {
        MyCart cart = fullCart();
        ((EditText) cart.findViewById(R.id.edt_cupan_code)).setText("FLAT50");
        cart = tapInRow(cart, "Margherita", "Remove");
        assertEquals("FLAT50", ((EditText) cart.findViewById(R.id.edt_cupan_code)).getText().toString());
    }
}
