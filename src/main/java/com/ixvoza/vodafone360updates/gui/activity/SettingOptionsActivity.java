/*
 * Shows a short list of choices for one setting, picked by the integer setting extra: 1 for
 * automatic install with three options, 2 for notifications with two. onCreate reads the stored
 * value, marks the matching option and shows its localized description. onClick stores a new
 * choice in AppSettings, moves the highlight and updates the description. selectedOptionId must be
 * set before bindOption runs, because bindOption highlights the option whose id matches it. Any
 * other setting value leaves the option views unbound.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.storage.StringProvider;
import com.ixvoza.vodafone360updates.utils.AppSettings;

/**
 * The settings' custom option activity. Currently it is being used to
 * select notifications settings and auto install applications' setting.
 * In addition, it also shows the ui for wifi settings.
 * 
 * <pre>
 * To start auto install settings: start(Context)
 * </pre>
 * 
 */
public class SettingOptionsActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Opens the screen in automatic-install mode by passing setting 1.
     */
    public static void start(final Context context) {
        Intent intent = new Intent(context, SettingOptionsActivity.class);
        intent.putExtra("setting", 1);
        context.startActivity(intent);
    }

    /**
     * View id of the option currently shown as selected; clicks on it are ignored.
     */
    private int selectedOptionId;

    private StringProvider localizer;

    /**
     * Value of the setting extra, or -1 when it is absent: 1 selects automatic install, 2
     * notifications.
     */
    private int settingMode;

    @Override
    public void onClick(View v) {
        int option = v.getId();
        // Clicking the option that is already selected does nothing, so settings and the dirty
        // flag change only on a real switch.
        if (selectedOptionId != option) {
            String description = "";
            if (settingMode == 1) {
                // Option views map to stored automaticinstall values: first to 1, second to 2,
                // third to 0. Any other view stores nothing but still gets highlighted, with a
                // fallback description key.
                switch (option) {
                    case R.id.option_first:
                        AppSettings.putInt(getApplication(),"automaticinstall",
                                1);
                        description = "ID auto_inst_all_desc";
                        break;
                    case R.id.option_second:
                        AppSettings.putInt(getApplication(),"automaticinstall",
                                2);
                        description = "ID auto_inst_up_desc";
                        break;
                    case R.id.option_third:
                        AppSettings.putInt(getApplication(),"automaticinstall",
                                0);
                        description = "ID auto_inst_none_desc";
                        break;
                    default:
                        description = "ID 01.4.1_e";
                        break;
                }
                highlightOption(findViewById(selectedOptionId), false);
                highlightOption(v, true);
                selectedOptionId = option;
                ((TextView) findViewById(R.id.description)).setText(localizer.getText(description));
            } else if (settingMode == 2) {
                if (option == R.id.option_first) {
                    AppSettings.putBoolean(getApplication(),"notifications",
                            true);
                    description = "ID 01.4.3_d_v3";
                } else {
                    AppSettings.putBoolean(getApplication(),"notifications",
                            false);
                    description = "ID 01.4.3_e_v3";
                }
                // notifications_dirty is flipped, not set, on each real switch, so two switches
                // cancel out: starting from false, on to off makes it true and off to on makes it
                // false again.
                boolean dirty = AppSettings.getBoolean(getApplication(),
                        "notifications_dirty");
                // Toggle dirty flag
                dirty = !dirty;
                AppSettings.putBoolean(getApplication(),"notifications_dirty",
                        dirty);

                highlightOption(findViewById(selectedOptionId), false);
                highlightOption(v, true);
                selectedOptionId = option;
                ((TextView) findViewById(R.id.description)).setText(localizer.getText(description));
            } else {
                // Without a known mode only the highlight moves; nothing is stored.
                highlightOption(findViewById(selectedOptionId), false);
                highlightOption(v, true);
                selectedOptionId = option;
            }
        }
    }

    /**
     * Builds the options screen based on the type of the settings
     * passed via intent as extra into the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingMode = getIntent().getIntExtra("setting", -1);
        localizer = ((HugoApplication) getApplication()).getStringProvider();
        setContentView(R.layout.setting_options_screen);
        if (settingMode == 1) {
            initTitleBar("ID 01.4_a_v2", "ID 01.4.1_a", false,
                    SettingsActivity.class);
            String description = "";
            // Stored value 1 selects the first option and 2 the second; 0 and any other value fall
            // back to the third, which matches the values onClick writes.
            switch (AppSettings.getAutomaticInstall(getApplication())) {
                case 1:
                    selectedOptionId = R.id.option_first;
                    description = "ID auto_inst_all_desc";
                    break;

                case 2:
                    selectedOptionId = R.id.option_second;
                    description = "ID auto_inst_up_desc";
                    break;

                case 0:
                default:
                    selectedOptionId = R.id.option_third;
                    description = "ID auto_inst_none_desc";
                    break;
            }

            // In this mode all three options are shown, unlike mode 2, which hides the third.
            findViewById(R.id.option_third).setVisibility(View.VISIBLE);
            bindOption(R.id.option_first, "ID 01.4.1_b_v3");
            bindOption(R.id.option_second, "ID 01.4.1_c");
            bindOption(R.id.option_third, "ID 01.4.1_d");

            // In this mode the header is hidden and disabled but still gets its label, and its
            // mark is hidden.
            View options = findViewById(R.id.option_header);
            options.setVisibility(View.GONE);
            findViewById(R.id.option_header_wifi).setVisibility(View.GONE);

            options.setFocusable(false);
            findViewById(R.id.option_header_wifi).setVisibility(View.GONE);
            bindOption(R.id.option_header, "ID 01.4.1_a");
            options.findViewById(R.id.mark).setVisibility(View.GONE);
            options.setEnabled(false);

            TextView description_text = (TextView) findViewById(R.id.description);
            description_text.setText(localizer.getText(description));
            int top = description_text.getPaddingTop();
            description_text.setPadding(description_text.getPaddingLeft(), top,
                    description_text.getPaddingRight(), description_text.getPaddingBottom());
            findViewById(R.id.list).requestFocus();
        } else if (settingMode == 2) {
            String description = "";
            // Notifications on selects the first option and off the second.
            if (AppSettings.areNotificationsEnabled(getApplication())) {
                selectedOptionId = R.id.option_first;
                description = "ID 01.4.3_d_v3";
            } else {
                selectedOptionId = R.id.option_second;
                description = "ID 01.4.3_e_v3";
            }

            findViewById(R.id.option_third).setVisibility(View.GONE);
            bindOption(R.id.option_first, "ID nss_yes");
            bindOption(R.id.option_second, "ID 01.4.3_c");

            // Here the header stays visible as a non-focusable, disabled title with its mark
            // hidden.
            View options = findViewById(R.id.option_header);
            options.setFocusable(false);
            findViewById(R.id.option_header_wifi).setVisibility(View.GONE);
            bindOption(R.id.option_header, "ID 01.4.3_a");
            options.findViewById(R.id.mark).setVisibility(View.GONE);
            options.setEnabled(false);

            TextView description_text = (TextView) findViewById(R.id.description);
            description_text.setText(localizer.getText(description));

            int top = description_text.getPaddingTop();
            description_text.setPadding(description_text.getPaddingLeft(), top,
                    description_text.getPaddingRight(), description_text.getPaddingBottom());
            findViewById(R.id.list).requestFocus();
        }
    }

    /**
     * Sets the option item's text
     */
    private void bindOption(int id, String label) {
        String subheadLabel = "";
        View view;
        if (id == R.id.option_header_wifi) {
            view = findViewById(R.id.option_header_wifi);
            view.findViewById(R.id.mark).setVisibility(View.GONE);
            subheadLabel = "ID s_opt_s_wifi_blocked";

            TextView headView = (TextView) view.findViewById(R.id.heading);
            headView.setText(localizer.getText(label));
            TextView subheadView = (TextView) view.findViewById(R.id.subheading_blocked);
            subheadView.setText(localizer.getText(subheadLabel));
            view.setOnClickListener(this);
            highlightOption(view, id == selectedOptionId);
            view.setEnabled(false);
            headView.setTextColor(getResources().getColor(R.color.wifi_auth_gray));
        } else {
            view = findViewById(id);
            TextView labelView = (TextView) view.findViewById(R.id.heading);
            labelView.setText(localizer.getText(label));
            view.setBackgroundResource(R.drawable.list_item_normal);
            view.setOnClickListener(this);
            highlightOption(view, id == selectedOptionId);
        }
    }

    /**
     * Highlights an option view.
     * 
     * @param optionView
     *            Option view to be highlighted.
     * @param selected
     *            True if the option view is selected.
     */
    private void highlightOption(View optionView, boolean selected) {
        // Selection is shown by the mark's enabled state and the heading's bold or plain style;
        // onClick calls this with false on the old option before true on the new one.
        optionView.findViewById(R.id.mark).setEnabled(selected);
        int style = selected ? R.style.Text_Heading_Bold : R.style.Text_Heading;
        ((TextView) optionView.findViewById(R.id.heading)).setTextAppearance(this, style);
    }
}
