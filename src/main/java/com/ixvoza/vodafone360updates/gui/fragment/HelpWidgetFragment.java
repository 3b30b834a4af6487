/*
 * Shows the help screen for the widget: three translated texts are fetched when the fragment is
 * created and placed in the inflated layout as an image description, a title and body text. The
 * overrides report it as a tracked, final, main screen with a fixed screen name and id.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.common.FragmentAnimations;
import com.ixvoza.vodafone360updates.utils.templates.Translator;

public class HelpWidgetFragment extends AbstractFragment {

    private String widgetTitle;
    private String widgetIntro;
    private String widgetText;
    private HugoApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (HugoApplication) getAppContext();
        // Translated once in onCreate, so the view shows the values in effect at that moment.
        widgetTitle = Translator.translate(application, "so.help.widget.title");
        widgetIntro = Translator.translate(application, "so.help.widget.intro");
        widgetText = Translator.translate(application, "so.help.widget.text");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_widget_screen, container, false);
        setupToolbar(view, widgetTitle);
        ((ImageView) view.findViewById(R.id.image)).setContentDescription(widgetIntro);
        ((TextView) view.findViewById(R.id.title)).setText(Html.fromHtml(widgetIntro));
        ((TextView) view.findViewById(R.id.text)).setText(Html.fromHtml(widgetText));
        return view;
    }

    @Override
    protected String getLogTag() {
        return "HelpWidgetFragment";
    }

    @Override
    public boolean isMainScreen() {
        return true;
    }

    @Override
    public String getFragmentName() {
        return "HelpWidgetFragment";
    }

    @Override
    public FragmentAnimations getTransition() {
        return new FragmentAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
    }

    @Override
    protected boolean shouldTrackScreen() {
        return true;
    }

    @Override
    protected String getScreenName() {
        return "help-widget-screen";
    }

    @Override
    protected String getScreenTitle() {
        // Translates again on each call rather than reusing widgetTitle.
        return Translator.translate(application, "so.help.widget.title");
    }

    @Override
    protected String getScreenId() {
        return "help-widget-screen";
    }

    @Override
    protected boolean isFinalScreen() {
        return true;
    }
}
