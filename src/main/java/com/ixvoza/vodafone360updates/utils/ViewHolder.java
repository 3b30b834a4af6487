/*
 * Caches a row's radio button and title view so that recycled rows skip the lookups.
 */
package com.ixvoza.vodafone360updates.utils;

import android.widget.RadioButton;
import android.widget.TextView;

class ViewHolder
{

    final SingleChoiceAdapter adapter;

    RadioButton radioButton;

    TextView titleView;

    ViewHolder( SingleChoiceAdapter adapter )
    {
        this.adapter = adapter;
    }
}
