/*
 * Exercises MenuActivity on a screen tall enough for all three product rows of outlet 101. Plus
 * and minus taps on a row change the cart, tax_vat and tax_serive tables, together with the total
 * and count in MenuActivity's static views, which the tests read directly. Other tests open the
 * side menu and the cart, and check a second menu.
 */
package jbit.lazizpizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import com.special.ResideMenu.ResideMenu;

import jbit.lazizpizza.AllAdepters.SideMenuAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCloseGuard;

/** A phone tall enough to show the three pizzas at once. */
@Config(qualifiers = "w360dp-h800dp")
public class MenuTest extends AppTest {

    private MenuActivity menu;
    private ListView list;

    @Before
    public void openMenu() {
        // As the area dialog stores it: Connaught Place, outlet 101.
        prefs.edit().putString("outlet_id", "101").apply();
        // The outlet id is stored before start so the screen loads that outlet's products.
        menu = start(MenuActivity.class);
        list = menu.findViewById(R.id.list_menu);
        // This counts drawn children, not adapter items, so all three must fit on screen.
        waitFor("the menu rows", () -> list.getChildCount() == 3);
    }

    /** The first row of a query as "a,b,..", or "" when there is none. */
    private void tap(int row, int id) {
        // Waits for the row to be drawn, clicks one of its views, then waits for the list to
        // finish its layout, so the next check or tap sees the redrawn rows.
        waitFor("row " + row, () -> list.getChildCount() > row);
        list.getChildAt(row).findViewById(id).performClick();
        waitFor("the redrawn list", () -> !list.isLayoutRequested());
    }

    @Test
    public void plusAndMinusKeepCartTaxesTotalAndCountInStep() {
        String shown = textOf(list);
        assertTrue(shown, shown.contains("Margherita") && shown.contains("Rs. 250") && shown.contains("Rs. 380"));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.banner_image).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.banner_image).getVisibility());
        tap(1, R.id.txt_pluse);
        tap(1, R.id.txt_pluse);
        tap(0, R.id.txt_pluse);
        // Two taps on row 1 give qty 2 at 320 each, 640, with 5% VAT (32.0) and 6% service tax
        // (38.4) on that sub-total. The total of 890 adds row 0's 250, and the count 2 counts
        // products, not units.
        assertEquals("2,640", row("select qty,total from cart where products_id=2"));
        assertEquals("2,640,32.0", row("select qty,sub_total,printf('%.1f', total_price_with_vat) from tax_vat where products_id=2"));
        assertEquals("2,640,38.4", row("select qty,sub_total,printf('%.1f', total_price_with_service_tax) from tax_serive where products_id=2"));
        assertEquals("Total Rs. 890", MenuActivity.txt_total_rate.getText().toString());
        assertEquals("2", MenuActivity.cart.getText().toString());
        assertTrue(textOf(list.getChildAt(1)).contains("\n2\n"));

        // One minus takes both tax rows down with qty: on 320 they are 16.0 and 19.2.
        tap(1, R.id.txt_minese);
        assertEquals("1,320,16.0", row("select qty,sub_total,printf('%.1f', total_price_with_vat) from tax_vat where products_id=2"));
        assertEquals("1,320,19.2", row("select qty,sub_total,printf('%.1f', total_price_with_service_tax) from tax_serive where products_id=2"));
        // At qty 0 the product's rows are deleted from all three tables instead of kept at zero.
        tap(1, R.id.txt_minese);
        assertEquals("", row("select * from cart where products_id=2"));
        assertEquals("", row("select * from tax_vat where products_id=2"));
        assertEquals("", row("select * from tax_serive where products_id=2"));
        assertEquals("Total Rs. 250", MenuActivity.txt_total_rate.getText().toString());
        assertEquals("1", MenuActivity.cart.getText().toString());
        // Minus on a product not in the cart changes nothing.
        tap(2, R.id.txt_minese);
        assertEquals("1", MenuActivity.cart.getText().toString());
        // Each row drawn closes the cursor it read its quantity from.
        assertEquals(0, ShadowCloseGuard.getErrors().stream()
                .filter(open -> Arrays.toString(open.getStackTrace()).contains("HomeLiatAdapter.getView")).count());
    }

    @Test
    public void sideMenuShowsSixRowsAndARowTapClosesIt() {
        menu.findViewById(R.id.img_menu).performClick();
        ResideMenu side = MenuActivity.resideMenu;
        assertTrue(side.isOpened());
        // The side menu's first child is its ListView.
        ListView rows = (ListView) side.getChildAt(0);
        assertTrue(rows.getAdapter() instanceof SideMenuAdapter);
        waitFor("six side rows", () -> rows.getChildCount() == 6);
        String shown = textOf(rows);
        assertTrue(shown, shown.contains("My Profile") && shown.contains("Change Password") && shown.contains("Sign In"));
        // Row 5, the last one, closes the side menu and starts LoginActivity.
        rows.getChildAt(5).performClick();
        assertFalse(side.isOpened());
        assertEquals(LoginActivity.class.getName(), className(next(menu)));
    }

    @Test
    public void cartOpensMyCart() {
        menu.findViewById(R.id.ll_cart).performClick();
        assertEquals(MyCart.class.getName(), className(next(menu)));
    }

    @Test
    public void aSecondMenuTakesOverTheTotalAndCount() {
        // MyCart's back and "Add items" open a new MenuActivity on top of this one.
        tap(0, R.id.txt_pluse);
        // The new activity's own views are read through textOf, showing it fills the total and
        // count itself from the cart.
        MenuActivity again = start(MenuActivity.class);
        ListView other = again.findViewById(R.id.list_menu);
        waitFor("the second menu", () -> other.getChildCount() == 3);
        assertEquals("Total Rs. 250", textOf(again.findViewById(R.id.txt_total_rate)).trim());
        assertEquals("1", textOf(again.findViewById(R.id.cart)).trim());
        // The new list's first row shows qty 1, read from the cart table.
        assertTrue(textOf(other.getChildAt(0)).contains("\n1\n"));
    }
}
