package com.torrilio.versemem.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.a_2;
import android.support.v7.app.f;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A {@link android.preference.PreferenceActivity} which implements and proxies the necessary calls
 * to be used with AppCompat.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity
{
    /**
     * Created lazily; always reach it through getDelegate.
     */
    private f mDelegate;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // Both delegate calls run before super.onCreate, unlike the other lifecycle hooks, which
        // forward after calling super.
        getDelegate().i();
        getDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        getDelegate().b(savedInstanceState);
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        getDelegate().e();
    }

    @Override
    protected void onTitleChanged(final CharSequence title, final int color)
    {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        getDelegate().a(newConfig);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        getDelegate().d();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        getDelegate().g();
    }

    /**
     * Retrieves this activity's support action bar.
     *
     * @return The Activity's action bar, or null if it does not have one.
     */
    public a_2 getSupportActionBar()
    {
        return getDelegate().a();
    }

    /**
     * Sets a {@link android.support.v7.widget.Toolbar} to act as the action bar for this
     * Activity window.
     */
    public void setSupportActionBar(final Toolbar toolbar)
    {
        getDelegate().a(toolbar);
    }

    /**
     * This override and the ones below route to the delegate instead of calling super. The
     * platform implementation is never used for them.
     */
    @Override
    public MenuInflater getMenuInflater()
    {
        return getDelegate().b();
    }

    @Override
    public void setContentView(final int layoutResID)
    {
        getDelegate().b(layoutResID);
    }

    @Override
    public void setContentView(final View view)
    {
        getDelegate().a(view);
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params)
    {
        getDelegate().a(view, params);
    }

    @Override
    public void addContentView(final View view, final ViewGroup.LayoutParams params)
    {
        getDelegate().b(view, params);
    }

    @Override
    public void invalidateOptionsMenu()
    {
        getDelegate().f();
    }

    /**
     * Created on first use with this activity and a null second argument, then reused for the
     * activity's lifetime.
     */
    private f getDelegate()
    {
        if (mDelegate == null)
        {
            mDelegate = f.a(this, null);
        }
        return mDelegate;
    }
}
