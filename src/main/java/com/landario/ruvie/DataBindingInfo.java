/*
 * Declares a class with no fields or methods, only a public no-argument constructor.
 */
package com.landario.ruvie;

public class DataBindingInfo {

    public DataBindingInfo() {
    }

}
