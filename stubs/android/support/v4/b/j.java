// Stand-in for the support library's Fragment (obfuscated name android.support.v4.b.j): a framework Fragment whose lifecycle callbacks each run the obfuscated hook once.
package android.support.v4.b;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Extends the framework Fragment, not the support library's own class, so it lives under the
 * activity's framework fragment manager.
 */
public class j extends Fragment {
    /** The host, non-null only while the fragment is attached. */
    public Host C;

    /** Starts activities on behalf of an attached fragment. */
    public static final class Host {
        public void a(j fragment, Intent intent, int requestCode) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        C = new Host();
        a(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        a();
        C = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        c(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        q();
    }

    @Override
    public void onPause() {
        super.onPause();
        r();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        s();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        a(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    // Obfuscated hooks, run once by the framework callbacks above; empty by default.
    public void a(Activity activity) {}
    public void a() {}
    public void a(Bundle savedInstanceState) {}
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }
    public void c(Bundle savedInstanceState) {}
    public void q() {}
    public void r() {}
    public void s() {}
    public void a(Menu menu, MenuInflater inflater) {}
    public boolean a(MenuItem item) { return false; }

    public final Activity g() { return getActivity(); }
    public final Resources h() { return getResources(); }
    public final Context f() { return getContext(); }
    public final String a(int resId) { return getString(resId); }
    /**
     * Takes no flag and always turns the options menu on, where setHasOptionsMenu takes a boolean.
     */
    public final void k() { setHasOptionsMenu(true); }
}
