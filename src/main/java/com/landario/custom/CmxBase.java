/*
 * Declares an empty abstract class with no fields, methods or behavior.
 */
package com.landario.custom;

public abstract class CmxBase {
}
