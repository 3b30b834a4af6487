/*
 * Persists one SecConfig in a private SharedPreferences file under seven fixed keys and rebuilds
 * it from there. saveConfiguration writes every key, loadConfiguration returns null until all
 * seven exist, and findChangedVersion compares a new configuration's client version against the
 * stored one.
 */
package com.ixvoza.lib.sec.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvoza.lib.sec.Environment;
import com.ixvoza.lib.sec.SecConfig;
import com.ixvoza.lib.sec.util.EditorCompat;

import java.security.InvalidParameterException;

public final class ConfigStore
{

    private final SharedPreferences prefs;


    public ConfigStore(Context context)
    {
        if (context == null)
        {
            throw new InvalidParameterException();
        }

        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("seclib_configuration", 0);
    }


    public boolean isConfigured()
    {
        return prefs.contains("KEY_APPLICATION_ID") 
            && prefs.contains("KEY_CLIENT_VERSION") 
            && prefs.contains("KEY_ENVIRONMENT")
            && prefs.contains("KEY_LOGGING") 
            && prefs.contains("KEY_CRASH_HANDLER") 
            && prefs.contains("KEY_CLIENT_ID") 
            && prefs.contains("KEY_CLIENT_SECRET");
    }


    public void saveConfiguration(SecConfig configuration)
    {
        if (configuration == null)
        {
            throw new InvalidParameterException("configuration must not be NULL");
        }

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("KEY_APPLICATION_ID", configuration.getAppId());
        editor.putString("KEY_CLIENT_VERSION", configuration.getClientVersion());
        // The environment is stored by enum name so loadConfiguration can restore it with
        // Environment.valueOf.
        editor.putString("KEY_ENVIRONMENT", configuration.getEnvironment().name());
        editor.putString("KEY_CLIENT_ID", configuration.getClientId());
        editor.putString("KEY_CLIENT_SECRET", configuration.getClientSecret());
        editor.putBoolean("KEY_LOGGING", configuration.isLogging());
        // The crash-handler key holds the test-mode flag, and loadConfiguration passes it back as
        // the last SecConfig argument.
        editor.putBoolean("KEY_CRASH_HANDLER", configuration.isTestMode());

        EditorCompat.applyOrCommit(editor);
    }


    public SecConfig loadConfiguration()
    {
        if (!isConfigured())
        {
            return null;
        }

        // The fallback values are never used here, since isConfigured has already confirmed that
        // every key exists.
        return new SecConfig(prefs.getString("KEY_APPLICATION_ID", null), 
                             prefs.getString("KEY_CLIENT_VERSION", null), 
                             Environment.valueOf(prefs.getString("KEY_ENVIRONMENT", null)), 
                             prefs.getString("KEY_CLIENT_ID", null),
                             prefs.getString("KEY_CLIENT_SECRET", null), 
                             prefs.getBoolean("KEY_LOGGING", true), 
                             prefs.getBoolean("KEY_CRASH_HANDLER", true));
    }


    public String findChangedVersion(SecConfig newConfiguration)
    {
        if (newConfiguration == null)
        {
            throw new InvalidParameterException("newConfiguration must not be NULL");
        }

        SecConfig current = loadConfiguration();

        // With "1.2" stored and "1.3" passed in, this returns "1.2"; nothing stored or an equal
        // version gives null, so callers get the previous version only on a real change.
        if (current == null || current.getClientVersion().equals(newConfiguration.getClientVersion()))
        {
            return null;
        }

        return current.getClientVersion();
    }

}
