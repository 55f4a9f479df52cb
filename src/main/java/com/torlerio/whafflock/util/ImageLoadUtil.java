/*
 * Declares an empty public class with no fields or methods.
 */
package com.torlerio.whafflock.util;

public class ImageLoadUtil {
}
