/*
 * Declares a public class with no fields or methods.
 */
package com.galvovex.bjkx.bast.core;

public class InJavaScriptLocalObj {
}
