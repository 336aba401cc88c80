/*
 * Base for the app's fragments that keeps a GPSCheater reference to its activity in host, set when
 * a(Activity) runs and cleared to null in a() and s().
 */
package net.garvilia.app.gpscheater.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.b.j;

import net.garvilia.app.gpscheater.GPSCheater;

public class BaseFragment extends j
{
    protected GPSCheater host = null;

    public BaseFragment()
    {
    }

    @Override
    public final void a()
    {
        super.a();
        host = null;
    }

    @Override
    public final void a(Activity activity)
    {
        super.a(activity);
        // Throws ClassCastException when the activity is not a GPSCheater.
        host = (GPSCheater)activity;
    }

    @Override
    public void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);
    }

    @Override
    public void c(Bundle savedInstanceState)
    {
        super.c(savedInstanceState);
        k();
    }

    @Override
    public void s()
    {
        super.s();
        host = null;
    }
}
