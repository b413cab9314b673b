/*
 * Stand-in for the process lifecycle owner UiTask type 7 dispatches for.
 */
package androidx.lifecycle;

public class B_2 {
    public final k_2 k = new k_2();
    public int f;
    public int g;
    public boolean h;
    public boolean i;
}
