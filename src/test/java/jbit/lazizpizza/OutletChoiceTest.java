package jbit.lazizpizza;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import org.junit.Test;

public class OutletChoiceTest extends AppTest {

    private static void pick(Dialog dialog, int index) {
        // The app gives the confirm button the picked index as its id.
        android.view.View confirm = dialog.findViewById(R.id.ll_button_order_now);
        LinearLayout radios = dialog.findViewById(R.id.ll_radio_btn);
        RadioGroup group = (RadioGroup) radios.getChildAt(0);
        group.getChildAt(index).performClick();
        confirm.performClick();
    }

    @Test
    public void stateCityAreaOpenTheMenu() {
        MainOrderNow main = start(MainOrderNow.class);
        main.findViewById(R.id.btn).performClick();
        pick(waitForDialog("Maharashtra"), 0);
        pick(waitForDialog("New Delhi"), 0);
        pick(waitForDialog("Karol Bagh"), 1);
        assertEquals(MenuActivity.class.getName(), className(next(main)));
        assertEquals("1", prefs.getString("state_id", ""));
        assertEquals("11", prefs.getString("city_id", ""));
        assertEquals("102", prefs.getString("outlet_id", ""));
        assertEquals("28.6519", prefs.getString("latitude", ""));
    }
}
