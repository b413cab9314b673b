/*
 * Stand-in for the end icon ViewClickListener's kind 3 calls; the app has no text field.
 */
package r1;

public class j_2 {
    public void u() {
    }
}
