package com.ixvoza.vodafone360updates.gui.fragment;

import android.view.View;

import com.ixvoza.vodafone360updates.utils.DialogUtils;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

/**
 * Click listener for the auto update border button. Clicking on the button
 * reveals a dialog with a few options that drive the auto update procedure.
 */
class AutoUpdateSettingClickListener implements View.OnClickListener {

    /**
     * The fragment that supplies the labels and receives the choice.
     */
    final SettingsFragment fragment;
    final String title;

    AutoUpdateSettingClickListener(SettingsFragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    @Override
    public void onClick(View view) {
        // Display a dialog containing the three options for the
        // auto installer, along with the configured option.
        DialogUtils.showSingleChoiceDialog(this.fragment.getActivity(),
                this.title, new String[]{
                        this.fragment.getLabel("so.settings.dialog.autoupdate.messages.never"),
                        this.fragment.getLabel("so.settings.dialog.autoupdate.messages.anytime"),
                        this.fragment.getLabel("so.settings.dialog.autoupdate.messages.wifionly")
                },
                new String[]{
                        "settings_autoinstall_radio_button_off",
                        "settings_autoinstall_radio_button_all",
                        "settings_autoinstall_radio_button_wifi"
                },
                AppSettings.getInt(this.fragment.getContext(), "setting.autoupdate"),
                this.fragment.getLabel("so.settings.dialog.button"), this.fragment);
    }
}
