/*
 * Holds a single int constant, _all, set to zero.
 */
package com.landario.ruvie;

public class BR {
    public static final int _all = 0;
}
