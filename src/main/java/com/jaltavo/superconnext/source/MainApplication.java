/*
 * Wraps the base context through LocaleHelper.onAttach, passing "en" as the default language,
 * before the framework attaches it.
 */
package com.jaltavo.superconnext.source;

import android.app.Application;
import android.content.Context;

import com.jaltavo.superconnext.source.Helper.LocaleHelper;

public class MainApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base, DEFAULT_LANGUAGE));
    }

    private static final String DEFAULT_LANGUAGE = "en";
}
