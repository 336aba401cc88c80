// Stand-in for the support library's DefaultItemAnimator (android.support.v7.widget.DefaultItemAnimator): the stand-in RecyclerView does not animate, so it carries nothing.
package android.support.v7.widget;

public class DefaultItemAnimator {
}
