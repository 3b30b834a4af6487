/*
 * Launches an app by package name when a section button is tapped. It first asks the package
 * manager for a launch intent. When there is none it looks the package up in the catalogue table,
 * by application id and then by package name, and lets AutoUpdateManager launch or open the entry
 * depending on whether it is marked installed. With no catalogue match it shows a translated
 * toast.
 */
package com.ixvoza.vodafone360updates.gui.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.database.tables.CatalogItemTableController;
import com.ixvoza.vodafone360updates.utils.AutoUpdateManager;
import com.ixvoza.vodafone360updates.utils.templates.Translator;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

class AppLaunchClickListener implements View.OnClickListener {
    
    final SectionView sectionView;
    
    final String packageName;
    
    AppLaunchClickListener(SectionView sectionView, String packageName) {
        this.sectionView = sectionView;
        this.packageName = packageName;
    }
    
    @Override
    public void onClick(View v) {
        PackageManager pm = sectionView.context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which sends control to the catalogue path.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK is required because the intent is started from sectionView.context, which
            // the cast below requires to be the application, not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sectionView.context.startActivity(intent);
            Logger.log("SectionView: application launched: " + packageName);
        }
        else {
            Logger.log("SectionView: error launching application: " + packageName);
            CatalogItemTableController catalogueTable =
                    ((BaseApplication) sectionView.context).getDatabaseController().getCatalogItemTableController();
            ApplicationCatalogueItem catalogueItem = catalogueTable.getByApplicationId(packageName);
            if (catalogueItem == null) {
                // try with getByPackageName
                catalogueItem = catalogueTable.getByPackageName(packageName);
            }
            if (catalogueItem != null) { // means that the application is in catalog
                // Reached only when no launch intent was found, yet an entry marked installed
                // still goes to launchApplication.
                if (catalogueItem.isInstalled()) {
                    AutoUpdateManager.getInstance().launchApplication(sectionView.campaignFragment.getActivity(),
                            catalogueItem);
                }
                else {
                    AutoUpdateManager.getInstance().openApplication(sectionView.campaignFragment.getActivity(),
                            catalogueItem);
                }
            }
            else {
                //The application is not installed or is not in the catalogue. Let the user know about this.
                String message = Translator.translate(sectionView.campaignFragment.getActivity().getApplicationContext(),
                		"so.campaign.error.toast.appnotinstalled");
				Toast.makeText(sectionView.context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
