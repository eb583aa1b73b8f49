/*
 * Builds a context whose resources use the saved language, or the given default when LocalData has
 * none. setLocale also makes that locale the JVM default. It applies the locale to a copy of the
 * current configuration and returns a new context. The passed context keeps its old configuration,
 * so callers must use the returned one.
 */
package com.jaltavo.superconnext.source.Helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the app language kept in LocalData's "language" ("en" or "th") to a context.
 */
public class LocaleHelper {

    public static Context onAttach(Context context, String defaultLanguage) {
        String lang = new LocalData(context).read("language");
        return setLocale(context, lang != null ? lang : defaultLanguage);
    }

    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
