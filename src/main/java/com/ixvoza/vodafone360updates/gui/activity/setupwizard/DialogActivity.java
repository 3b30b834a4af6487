/*
 * Base for setup-wizard screens drawn as a dialog: onCreate sets the shared dialog_screen frame,
 * fills its progress text, then inflates the subclass's own layout into the frame's
 * dialog_background container. Subclasses supply that layout through getLayoutResId and can hide
 * the frame's busy view once ready. Both back-handling paths set RESULT_CANCELED and finish.
 */
package com.ixvoza.vodafone360updates.gui.activity.setupwizard;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;

public abstract class DialogActivity extends SetupWizardCommonActivity
{
    /**
     * Called once from onCreate, after the shared frame is set, so the layout it names is nested
     * inside dialog_background.
     */
    public abstract int getLayoutResId();

    protected final void hideBusyIndicator()
    {
        View localView = findViewById(R.id.busy);
        // Null check lets layouts without a busy view call this without failing.
        if (localView != null)
            localView.setVisibility(View.INVISIBLE);
    }

    public void onBackPressed()
    {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);

        setContentView(R.layout.dialog_screen);
        // Not null-checked, so dialog_screen must contain a dialog_background view or the addView
        // call below throws.
        RelativeLayout localRelativeLayout = (RelativeLayout)findViewById(R.id.dialog_background);

        String str = lookupText("ID sw_waiting_screenText");
        TextView localTextView = (TextView)findViewById(R.id.progress_description);
        if (localTextView != null)
            localTextView.setText(str);

        int i = getLayoutResId();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with attachToRoot false applies RelativeLayout parameters to the child while
        // leaving the explicit addView to attach it.
        localRelativeLayout.addView(inflater.inflate(i, localRelativeLayout, false));
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        boolean result = true;
        // A repeat count of 0 limits this to the first press, so holding back does not finish
        // repeatedly; every other key goes to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getRepeatCount() == 0))
        {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        else
        {
            result = super.onKeyDown(keyCode, keyEvent);
        }
        return result;
    }
}
