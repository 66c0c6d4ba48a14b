package com.lannoren.appmakerstorenative;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.lannoren.appmakerstorenative.utils.AppContentSettings;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the app's activities: the app's theme and font.
 */
public class BaseAppActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets inflated views take the configured font; it has
        // to happen before any view is inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /** Call before super.onCreate: the stored app's theme; before the first load, the default one. */
    public void applyTheme() {
        AppContentSettings settings = AppContentSettings.getInstance();
        // Until content has been loaded once, the theme the activity already has stays.
        if (settings.isContentReady()) {
            setTheme(settings.getCurrentTheme());
        }
    }

    /** The action bar's up button, for screens below the main one. */
    public void initToolbar() {
        ActionBar actionBar = getSupportActionBar();
        // Null under a theme without an action bar, such as NoActionBar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
