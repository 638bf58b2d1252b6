/*
 * Declares the package-scoped permission name C2D_MESSAGE as a string constant.
 */
package jbit.lazizpizza;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE="jbit.lazizpizza.permission.C2D_MESSAGE";
	}
}
