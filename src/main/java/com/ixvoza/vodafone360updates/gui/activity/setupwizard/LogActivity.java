/*
 * Logs every lifecycle callback under the runtime class name, so a subclass's entries carry its
 * own name. onCreate logs after calling super, while the other callbacks log before it.
 */
package com.ixvoza.vodafone360updates.gui.activity.setupwizard;

import android.app.Activity;
import android.os.Bundle;

import com.ixvoza.vodafone360updates.utils.Logger;

public class LogActivity extends Activity
{
    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        Logger.log(getClass().getName() + ": onCreate");
    }

    protected void onDestroy()
    {
        Logger.log(getClass().getName() + ": onDestroy");
        super.onDestroy();
    }

    protected void onPause()
    {
        Logger.log(getClass().getName() + ": onPause");
        super.onPause();
    }

    protected void onRestart()
    {
        Logger.log(getClass().getName() + ": onRestart");
        super.onRestart();
    }

    protected void onResume()
    {
        Logger.log(getClass().getName() + ": onResume");
        super.onResume();
    }

    protected void onStart()
    {
        Logger.log(getClass().getName() + ": onStart");
        super.onStart();
    }

    protected void onStop()
    {
        Logger.log(getClass().getName() + ": onStop");
        super.onStop();
    }
}
