/*
 * Holds process-wide values in static fields that any screen can read or change directly.
 */
package jbit.lazizpizza;

import java.util.HashMap;

public class StaticData
{

    public static String name;
    public static String email_id;
    public static String address;
    public static String phone_number;

    public static String GestureCounter_YesNo="4";

    public static String GestureCounter_mode="0";

    public static float GestureCounter_Scale=1;

    public static String GestureTouch_Scale="0";

    public static float Static_ScaleHeight= 1;

    public static float Static_ScaleWidht= 1;

    /**
     * HomeLiatAdapter.getTotalRate reads each value's index 0 as product JSON and index 1 as a
     * quantity.
     */
    public static HashMap<String,String[]> hasmapdata=new HashMap<>();

}
