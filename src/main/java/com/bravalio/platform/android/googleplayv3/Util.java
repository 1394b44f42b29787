/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.bravalio.platform.android.googleplayv3;

public class Util {
}
