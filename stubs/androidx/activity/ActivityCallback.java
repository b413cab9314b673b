/*
 * Stand-in for the callback type CallbackHolder keeps a field of; nothing sets it.
 */
package androidx.activity;

public interface ActivityCallback {
}
