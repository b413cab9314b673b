/*
 * Stand-in for the date picker part ViewClickListener's kind 1 calls; the app has no date picker.
 */
package com.google.android.material.datepicker;

public class l_2 {
    public void G() {
    }
}
