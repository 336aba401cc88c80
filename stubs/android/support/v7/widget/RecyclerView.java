// Stand-in for the support library's RecyclerView (android.support.v7.widget.RecyclerView): a LinearLayout holding one row per adapter item, rebuilt on setAdapter and notifyDataSetChanged.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    /** The adapter: item count, row holder creation and binding. */
    public abstract static class a {
        private RecyclerView view;

        public abstract int a();

        public abstract t a(ViewGroup parent, int viewType);

        public abstract void a(t holder, int position);

        public final void notifyDataSetChanged() {
            view.rebuild();
        }
    }

    /** A row holder. */
    public static class t {
        public final View itemView;

        public t(View itemView) {
            this.itemView = itemView;
        }

        /** The row's current position in its list, -1 when not in one. */
        public final int d() {
            return itemView.getParent() instanceof ViewGroup ? ((ViewGroup) itemView.getParent()).indexOfChild(itemView) : -1;
        }
    }

    private a adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        setOrientation(layoutManager.orientation);
    }

    /** Rows appear without animation; the animator is accepted and not used. */
    public void setItemAnimator(DefaultItemAnimator animator) {
    }

    /** Row sizes are always measured; nothing to change. */
    public void setHasFixedSize(boolean fixedSize) {
    }

    public void setAdapter(a adapter) {
        this.adapter = adapter;
        adapter.view = this;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < adapter.a(); i++) {
            t holder = adapter.a(this, 0);
            addView(holder.itemView);
            adapter.a(holder, i);
        }
    }
}
