/*
 * Builds the side navigation menu, one item per entry, in a fixed order. The order is an optional
 * Vodafone ID login or logout entry, then messages, settings, help, legal and about. Titles come
 * from Translator keys, and each item carries an icon, the fragment class to open and a tracking
 * event name. The legal entry appears only when remote settings supply at least one legal URL. The
 * login entry depends on a stored home link and on the saved secure token.
 */
package com.ixvoza.vodafone360updates.common;

import android.content.Context;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.SecureToken;
import com.ixvoza.vodafone360updates.gui.fragment.AboutFragment;
import com.ixvoza.vodafone360updates.gui.fragment.HelpWidgetFragment;
import com.ixvoza.vodafone360updates.gui.fragment.LegalFragment;
import com.ixvoza.vodafone360updates.gui.fragment.SettingsFragment;
import com.ixvoza.vodafone360updates.gui.fragment.VodafoneIdFragment;
import com.ixvoza.vodafone360updates.gui.fragment.messagecenter.EmbeddedMessageCenterFragment;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.settings.RemoteSettings2;
import com.ixvoza.vodafone360updates.utils.templates.Translator;

import java.util.ArrayList;
import java.util.List;

public class NavMenuFactory {

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static NavMenuFactory instance = null;

    private NavMenuFactory() {
    }

    public static NavMenuFactory getInstance() {
        if (instance == null) {
            instance = new NavMenuFactory();
        }
        return instance;
    }

    public List<NavMenuItem> getMenuItems(Context context) {
        List<NavMenuItem> menuItems = new ArrayList<>();

        //vodafone id login/logout menu item
        NavMenuItem vodafoneIdMenuItem = getVodafoneIdItem(context);
        // The Vodafone ID entry is null when no usable authorize link is stored, and then it is
        // left out.
        if (vodafoneIdMenuItem != null) {
            menuItems.add(vodafoneIdMenuItem);
        }

        //messages
        menuItems.add(
                new NavMenuItem(
                        Translator.translate(context, "so.messagecenter.title"),
                        R.drawable.menu_messages,
                        EmbeddedMessageCenterFragment.class,
                        "menu_notifications_open"));

        //settings
        menuItems.add(new NavMenuItem(
                Translator.translate(context, "so.settings.title"),
                R.drawable.ic_menu_cog,
                SettingsFragment.class,
                "menu_settings_open"));

        //help
        menuItems.add(new NavMenuItem(
                Translator.translate(context, "so.sidemenu.help"),
                R.drawable.ic_menu_help,
                HelpWidgetFragment.class,
                "menu_help_open"));


        //legal
        String tcUrl = RemoteSettings2.getRemoteString(context,"tcUrl");
        String privacyPolicyUrl = RemoteSettings2.getRemoteString(context,"privacyPolicyUrl");
        // Either URL is enough. If tcUrl is empty but privacyPolicyUrl is set, the legal entry is
        // still added.
        if (!TextUtils.isEmpty(tcUrl) || !TextUtils.isEmpty(privacyPolicyUrl)) {
            menuItems.add(
                    new NavMenuItem(
                        Translator.translate(context, "so.sidemenu.legal"),
                        R.drawable.ic_menu_terms,
                        LegalFragment.class,
                        "menu_legal_open")
            );
        }


        //about
        menuItems.add(new NavMenuItem(
                Translator.translate(context, "so.about.title"),
                R.drawable.ic_menu_vodafone,
                AboutFragment.class,
                "menu_about_open"));


        // With a valid link and both URLs present the list holds six items; with neither it holds
        // four.
        return menuItems;

    }

    /**
     * Returns null unless the home link table has the authorize link with a non-empty href. The
     * context must be a BaseApplication for the database lookup.
     */
    private NavMenuItem getVodafoneIdItem(Context context) {
        NavMenuItem vodafoneIdMenuItem = null;

        Link link = ((BaseApplication) context).getDatabaseController().getHomeLinkTableController().getLinkByName("http://a42.ixvoza.com/rels/start-one/authorize-with-login");

        if (link != null && !TextUtils.isEmpty(link.getHref())) {
            SecureToken token = AppSettings.getSecureToken(context);
            // A token that is still valid gives the logout item, which has no fragment class. A
            // missing or expired token gives the login item, which opens VodafoneIdFragment with
            // arguments built from the link's href.
            if (token != null && token.isStillValid()) {
                vodafoneIdMenuItem = new NavMenuItem(
                        Translator.translate(context, "so.sidemenu.vodafoneid.logout"),
                        R.drawable.ic_menu_account,
                        "vodafone_id_logout_open",
                        true);
            } else {
                vodafoneIdMenuItem = new NavMenuItem(
                        Translator.translate(context, "so.sidemenu.vodafoneid.login"),
                        R.drawable.ic_menu_account,
                        VodafoneIdFragment.class,
                        VodafoneIdFragment.getSecureTokenFromCookies(link.getHref()),
                        "vodafone_id_login_open");
            }

        }

        return vodafoneIdMenuItem;
    }

}
