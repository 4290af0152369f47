/*
 * Declares an empty public class with no fields, methods or nested types.
 */
package com.alrelix.music;

public class AppUtils {

}
