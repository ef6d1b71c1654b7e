/*
 * Lets a PreferenceActivity use AppCompat features such as the support action bar. It forwards its
 * lifecycle callbacks, content-view calls, menu inflater and title changes to one
 * AppCompatDelegate, which is created on first use and kept for the activity's life.
 */
package com.torrilio.versemem.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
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
     * Created lazily by getDelegate; other members reach it only through that method.
     */
    private AppCompatDelegate mDelegate;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // The view factory and the delegate's onCreate must run before super.onCreate, so
        // AppCompat can take over view inflation before the framework builds any views.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(final CharSequence title, final int color)
    {
        super.onTitleChanged(title, color);
        // Passing the title on keeps the support action bar's title in step with the activity's
        // title.
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    /**
     * Retrieves this activity's support action bar.
     *
     * @return The Activity's action bar, or null if it does not have one.
     */
    public ActionBar getSupportActionBar()
    {
        return getDelegate().getSupportActionBar();
    }

    /**
     * Sets a {@link android.support.v7.widget.Toolbar} to act as the action bar for this
     * Activity window.
     */
    public void setSupportActionBar(final Toolbar toolbar)
    {
        getDelegate().setSupportActionBar(toolbar);
    }

    @Override
    public MenuInflater getMenuInflater()
    {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void setContentView(final int layoutResID)
    {
        // Content goes through the delegate so it is placed inside the layout AppCompat sets up
        // for its action bar, not straight into the window.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(final View view)
    {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params)
    {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(final View view, final ViewGroup.LayoutParams params)
    {
        getDelegate().addContentView(view, params);
    }

    @Override
    public void invalidateOptionsMenu()
    {
        getDelegate().invalidateOptionsMenu();
    }

    private AppCompatDelegate getDelegate()
    {
        if (mDelegate == null)
        {
            // Null means no extra AppCompat callback is supplied; the activity itself is the host.
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }
}
