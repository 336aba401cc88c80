// Stand-in for the support library's AppCompatActivity (obfuscated name android.support.v7.a.f): a framework Activity with the fragment manager and action-bar delegate the app calls.
package android.support.v7.a;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.b.o;
import android.widget.Toolbar;

public class f extends Activity {
    /** The fragment manager of this activity. */
    public o d() {
        return new o(getFragmentManager());
    }

    /** Back pops the fragment back stack first, as Activity.onBackPressed does on a device (Robolectric's shadow only finishes). */
    @Override
    public void onBackPressed() {
        android.app.FragmentManager manager = getFragmentManager();
        if (!manager.isStateSaved() && manager.popBackStackImmediate()) {
            return;
        }
        super.onBackPressed();
    }

    public Delegate e() {
        return new Delegate();
    }

    public final class Delegate {
        /** The action bar, or null while no toolbar has been set (the theme has none). */
        public Bar a() {
            ActionBar bar = getActionBar();
            return bar == null ? null : new Bar(bar);
        }

        public void a(Toolbar toolbar) {
            setActionBar(toolbar);
        }

        public void f() {
            invalidateOptionsMenu();
        }
    }

    public static final class Bar {
        private final ActionBar bar;

        Bar(ActionBar bar) {
            this.bar = bar;
        }

        public void a(boolean showUp) {
            bar.setDisplayHomeAsUpEnabled(showUp);
        }

        public void a(String title) {
            bar.setTitle(title);
        }

        public void a(Drawable indicator) {
            bar.setHomeAsUpIndicator(indicator);
        }
    }
}
