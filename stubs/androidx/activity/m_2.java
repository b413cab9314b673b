/*
 * Stand-in for the task UiTask type 5 hands on to.
 */
package androidx.activity;

public class m_2 {
    public static void b(m_2 task) {
    }
}
