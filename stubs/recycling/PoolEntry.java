/*
 * Stand-in for the entry type ObjectPool.put takes; the app pools nothing.
 */
package recycling;

public interface PoolEntry {
}
