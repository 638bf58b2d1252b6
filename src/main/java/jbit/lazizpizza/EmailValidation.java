package jbit.lazizpizza;

import android.location.Location;

/**
 * Static checks on the text of the sign-up and checkout fields.
 */
public class EmailValidation {

    public static boolean isEmailValid(String email) {
        return email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    /**
     * A phone number is exactly 10 digits, e.g. 9876543210.
     */
    public static boolean isNumberValid(String number) {
        return number.matches("[0-9]{10}");
    }

    /**
     * A vehicle registration number: state letters, district digits, series letters and the
     * four-digit number, with optional spaces or hyphens, e.g. MH12AB1234 or MH-12-AB-1234.
     */
    public static boolean isCarNumberValid(String number) {
        return number.matches("[A-Za-z]{2}[ -]?[0-9]{1,2}[ -]?[A-Za-z]{0,3}[ -]?[0-9]{4}");
    }

    /**
     * Straight-line distance in km between two points.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0] / 1000.0;
    }
}
