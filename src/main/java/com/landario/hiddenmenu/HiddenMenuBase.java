/*
 * Declares an empty abstract base type with no fields or methods of its own.
 */
package com.landario.hiddenmenu;

public abstract class HiddenMenuBase {
}
