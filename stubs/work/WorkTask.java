/*
 * Stand-in for the work task UiTask type 14 queues.
 */
package work;

public class WorkTask {
    public Object executor;
}
