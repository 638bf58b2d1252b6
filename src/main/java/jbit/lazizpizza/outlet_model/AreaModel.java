package jbit.lazizpizza.util;

/**
 * Has no fields or methods, so instances carry no data.
 */
public class AreaModel {
}
