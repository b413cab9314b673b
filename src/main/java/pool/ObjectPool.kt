/*
 * Keeps released objects in a fixed-capacity array used as a stack. release and put push at index
 * size, and acquire pops from index size minus one, so the most recently returned object is handed
 * out first. Capacity is fixed when the pool is built: the given maximum, or 256.
 */
package pool

import recycling.PoolEntry

/**
 * A simple pool.
 */
public class ObjectPool {

    /**
     * 0 for a pool created with an explicit size, 1 for the default pool.
     */
    val mode: Int
    /**
     * Number of occupied slots. Slots 0 until size hold entries, and every slot from size upward
     * is null.
     */
    var size: Int
    val items: Array<Any?>

    /**
     * Creates a bounded pool with the maximum pool size.
     * @param maxSize the maximum pool size of the pool.
     */
    public constructor(maxSize: Int) {
        mode = 0
        // A zero or negative size throws IllegalArgumentException before the array is allocated.
        require(maxSize > 0) { "The max pool size must be > 0" }
        size = 0
        items = arrayOfNulls(maxSize)
    }

    /**
     * Creates a pool holding at most 256 instances.
     */
    constructor() {
        mode = 1
        size = 0
        items = arrayOfNulls(256)
    }

    /**
     * Acquires an instance from the pool, it can be null if the pool is empty.
     * @return the instance or `null`
     */
    public fun acquire(): Any? {
       when (mode) {
           0 -> {
               return if (size > 0) run {
                   val idx = size - 1
                   val instance = items[idx]!!
                   // Clearing the popped slot keeps slots at or above size null and drops the
                   // pool's reference to the instance.
                   items[idx] = null
                   size--
                   instance
               } else {
                   null
               }
           }

           else -> {
               return if (size > 0) run {
                   val idx = size - 1
                   val instance = items[idx]
                   items[idx] = null
                   size--
                   instance
               } else {
                   null
               }
           }
       }
    }

    /**
     * Pushes without the duplicate check that release makes, and drops the entry silently when all
     * slots are full.
     */
    public fun put(instance: PoolEntry) {
        if (size < items.size) {
            items[size] = instance
            size++
        }
    }

    /**
     * Releases an instance to the pool.
     * @param instance the instance to store
     * @return `true` if the instance was stored, `false` if the pool is full
     * @throws IllegalStateException if the instance is already in the pool
     */
    public fun release(instance: Any): Boolean {
        // Compares by identity, so an equal but distinct object is still accepted; the scan is
        // linear in size.
        if ((0 until size).any { items[it] === instance }) {
            throw IllegalStateException("Already in the pool!")
        }
        return if (size < items.size) {
            items[size] = instance
            size++
            true
        } else {
            false
        }
    }
}
