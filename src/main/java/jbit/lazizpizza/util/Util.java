/*
 * Holds one public static name string that any class can read or reassign.
 */
package jbit.lazizpizza.util;

public class Util {
	public static String databasename="";
}
