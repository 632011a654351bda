/*
 * Empty class that carries the data binding library's @BindingBuildInfo annotation.
 */
package com.landario.ruvie;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {
}
