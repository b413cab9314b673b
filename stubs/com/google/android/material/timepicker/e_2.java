/*
 * Stand-in for the time picker part UiTask type 8 calls; the app has no time picker.
 */
package com.google.android.material.timepicker;

public class e_2 {
    public void e() {
    }
}
