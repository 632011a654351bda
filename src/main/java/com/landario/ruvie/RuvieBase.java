/*
 * An empty abstract class with no members that declares nothing for subclasses.
 */
package com.landario.ruvie;

public abstract class RuvieBase {
}
