/*
 * Fills the general section of the settings screen with one auto-update row, whose subtitle
 * reflects the stored setting.autoupdate integer. Tapping the row triggers a click listener that
 * gets this fragment and the row title. Options picked in the dialog come back through onClick,
 * which stores the option and refreshes the subtitle.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

/**
 * Settings screen, such as the auto-update preference.
 */
public class SettingsFragment extends AbstractSettingsFragment implements DialogInterface.OnClickListener {
    @Override
    protected void setupViews(View root) {
        //Other settings
        final TextView generalSettings = (TextView) root.findViewById(R.id.tv_settings_separator_general);
        generalSettings.setVisibility(View.VISIBLE);
        generalSettings.setText(getLabel("so.settings.separator.general"));

        final View autoUpdateContainer = root.findViewById(R.id.rl_setting_auto_update_container);
        autoUpdateContainer.setVisibility(View.VISIBLE);
        final TextView autoUpdateTextView = (TextView) root.findViewById(R.id.tv_setting_auto_update);
        String autoUpdateText = getLabel("so.settings.dialog.autoupdate.title");
        // The listener gets the translated title, which is the same text the row shows.
        autoUpdateContainer.setOnClickListener(new AutoUpdateSettingClickListener(this, autoUpdateText));
        autoUpdateTextView.setText(autoUpdateText);
        updateSubtitle(root);
    }

    private void updateSubtitle(View rootView) {
        final TextView autoUpdateSubTextView = (TextView) rootView.findViewById(R.id.tv_setting_auto_update_subtitle);

        String autoUpdate;
        // The stored value 1 maps to anytime and 0 to never. Any other value, such as 2, falls
        // through to the Wi-Fi only label.
        switch(AppSettings.getInt(getContext(), "setting.autoupdate")) {
            case 1:
                //update anytime.
                autoUpdate = "so.settings.dialog.autoupdate.messages.anytime";
                break;
            case 0:
                //don't update ever.
                autoUpdate = "so.settings.dialog.autoupdate.messages.never";
                break;
            default:
                //Wi-Fi only.
                autoUpdate = "so.settings.dialog.autoupdate.messages.wifionly";
                break;
        }
        autoUpdateSubTextView.setText(getLabel(autoUpdate));
    }

    /**
     * @return fragment's name.
     */
    @Override
    public String getFragmentName() {
        return "SettingsFragment";
    }

    @Override
    public void onClick(DialogInterface dialog, int option) {
        // DialogInterface button constants are negative (BUTTON_POSITIVE is -1), so only list item
        // indexes pass this check. The index is stored as is, which means the dialog's list order
        // has to match the cases in updateSubtitle.
        if(option >= 0) { //is an option in the auto-update's dialog
            AppSettings.setInt(getContext(), "setting.autoupdate", option);
            updateSubtitle(getView());
        }
    }

    @Override
    protected String getLogTag() {
        return "SettingsFragment";
    }
}
