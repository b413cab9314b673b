/*
 * Stand-in for the side sheet behaviour UiTask type 10 settles; the app has no side sheet.
 */
package sheet;

public class SideSheetBehavior<V> {
    public DragHelper i;
    public int h;

    public void r(int state) {
        h = state;
    }
}
