/*
 * A SwitchCompat that reports an analytics event on each click. It reads a category, a label and
 * separate checked and unchecked actions from XML. Each click picks the action from the checked
 * state, sends the label, and only then lets the switch handle the click.
 */
package com.ixvoza.vodafone360updates.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.ixvoza.vodafone360updates.R;

public class SwitchCompatEvent extends SwitchCompat {

    private EventTracker tracker;
    private String checkedAction;
    private String uncheckedAction;

    public SwitchCompatEvent(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public SwitchCompatEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public SwitchCompatEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        String category = null;
        // Both actions are null unless XML sets them, and a null action is passed on to the
        // tracker as null.
        checkedAction = null;
        uncheckedAction = null;
        String label = null;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchCompatEvent, defStyle, 0);
            category = typedArray.getString(0);
            checkedAction = typedArray.getString(2);
            uncheckedAction = typedArray.getString(3);
            label = typedArray.getString(1);
            typedArray.recycle();
        }
        if (TextUtils.isEmpty(category)) {
            category = "button";
        }
        if (TextUtils.isEmpty(label)) {
            label = "none";
        }
        // The starting action follows the checked state at construction; performClick chooses it
        // again on every click.
        tracker = new EventTracker(category, isChecked() ? checkedAction : uncheckedAction, label);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // This override only passes the listener to the superclass.
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    public boolean performClick() {
        // The state is read before super.performClick toggles the switch, so clicking an unchecked
        // switch reports the unchecked action.
        tracker.setAction(isChecked() ? checkedAction : uncheckedAction);
        tracker.reportLabel();
        return super.performClick();
    }

    public void setLabel(CharSequence label) {
        // A null label is stored as the string "null".
        tracker.setLabel(String.valueOf(label));
    }
}
