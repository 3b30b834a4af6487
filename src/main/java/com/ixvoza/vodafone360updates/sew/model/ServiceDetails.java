package com.ixvoza.vodafone360updates.sew.model;

import android.text.TextUtils;

/**
 * One row of the services table: a service the Setup Wizard offers to install or update. The
 * table controllers fill the public fields by column name, so every column of
 * ServiceTableController.PROJECTION has a field of the same name here.
 */
public class ServiceDetails {

	public int _id;
	public String package_name;
	public String display_name;
	public int page_number;
	public int catalogue_services;
	public String activation_text;
	public String summary_icon_url;
	public String summary_icon_version;
	public String summary_icon_content_id;
	public String description_title;
	public String description;
	public String activation_done;
	public String benefits_text;
	public String service_image_content_id;
	public String service_image_url;
	public String service_image_version;
	public int content_downloaded;
	public String app_id;
	public String app_name;
	public String idm_service_name;
	public String supports_idm;
	public String supports_auto_login;
	public String auto_login_min_version;
	public int requires_security_pin;
	public int requires_security_token;
	public String app_version;
	public String url;
	public int present_idm_account_list;
	public int user_selected;
	public String security_pin;
	public String idm_security_token;
	public String installed_version;

	/**
	 * A service counts as installed when a version of its package was found on the device.
	 */
	public boolean isInstalled() {
		// A null version and an empty one both count as not installed.
		return !TextUtils.isEmpty(installed_version);
	}

	/**
	 * Rows read at different times stand for the same service when their package names match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ServiceDetails)) {
			return false;
		}
		// Only package_name is compared, so rows that differ in version or selection are still
		// equal. Two null package names are equal too.
		return TextUtils.equals(package_name, ((ServiceDetails) o).package_name);
	}

	@Override
	public int hashCode() {
		// This stays consistent with equals: the same package name gives the same hash, and a null
		// name hashes to 0.
		return package_name == null ? 0 : package_name.hashCode();
	}

	@Override
	public String toString() {
		return "ServiceDetails(" + package_name + ")";
	}
}
