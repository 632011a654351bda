/*
 * Declares an empty abstract class that carries no state or behavior.
 */
package com.landario;

public abstract class ReservedMarker {
}
