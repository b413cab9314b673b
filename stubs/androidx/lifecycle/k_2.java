/*
 * Stand-in for the lifecycle registry of B_2.
 */
package androidx.lifecycle;

public class k_2 {
    public l_2 state;

    public void d(l_2 event) {
        state = event;
    }
}
