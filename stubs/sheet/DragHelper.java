/*
 * Stand-in for the drag helper of SideSheetBehavior.
 */
package sheet;

public class DragHelper {
    public boolean keepSettling() {
        return false;
    }
}
