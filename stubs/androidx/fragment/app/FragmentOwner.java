/*
 * Stand-in for the fragment-side owner of CallbackHolder's kind 1, which the app never creates.
 */
package androidx.fragment.app;

public interface FragmentOwner {
}
