/*
 * Shows the details page of one service, found by the package name passed in the intent. It
 * reports a service details event carrying that package name and the service's display name.
 * setupViews chooses between a static logo in an ImageView and an animation in a WebView, using
 * isStaticImage on the stored image URL. For the animation, resolveServiceUrl first turns that URL
 * into a loadable file URL. Back, by button or by key, only closes the page, and onDestroy
 * releases the WebView.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.sew.database.tables.ServiceTableController;
import com.ixvoza.vodafone360updates.sew.event.EventWrapper;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.sew.model.ServiceDetails;
import com.ixvoza.vodafone360updates.sew.util.DoubleTapTouchListener;

import java.io.File;

/**
 * Service page activity shows required details about service.
 */
public class SetupWizardServiceActivity extends DialogActivity implements View.OnClickListener {
	
	/**
	 * Loaded in onCreate and read by setupViews, which also overwrites its service_image_url with
	 * the resolved URL when showing an animation.
	 */
	private ServiceDetails serviceInfo;

	private ServiceTableController serviceManager = null;

	@Override
	public String getLogTag() {
		return "SetupWizardServiceActivity";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// The field starts as null, so on creation the table controller is fetched from the
		// application.
		if (serviceManager == null) {
			serviceManager = ((HugoApplication)getApplication()).getSetupWizardController().getDatabaseController().getServiceListTable();
		}

		final String PACKAGE_NAME = super.getIntent().getStringExtra("com.ixvoza.vodafone360updates.intent.extra.EXTRA_SETUPWIZARD_SERVICE_PAGE");
		serviceInfo = serviceManager.getServiceByPackageName(PACKAGE_NAME);
		log("packageName("+PACKAGE_NAME+")");
		setupViews();
		// Runs after setupViews, taking the title from the service's display name and app version.
		setServiceTitle(serviceInfo.display_name,serviceInfo.app_version);

		// Send "service details page" event
		EventWrapper event = SmapiReportingController.serviceDetailsPageShownEvent(getApplication());
		SmapiReportingController.addPayload(event, "package_name", PACKAGE_NAME);
		SmapiReportingController.addPayload(event, "service_name", serviceInfo.display_name);	
		SmapiReportingController.sendEvent(event);
	}

	@SuppressLint("NewApi")
	private void setupViews() {
		Button back = (Button) findViewById(R.id.back_button);
		back.setText(localize("ID sw_buttonBack"));
		back.setOnClickListener(this);

		WebView animation = (WebView) super.findViewById(R.id.animated_logo_webview);

		TextView description_Title = (TextView) super.findViewById(R.id.serviceTitleDescription);
		TextView serviceName = (TextView) super.findViewById(R.id.serviceName);
		TextView serviceDescription = (TextView) super.findViewById(R.id.service_description);

		ImageView serviceImageView = (ImageView) findViewById(R.id.logo_image);
		if (isStaticImage(serviceInfo.service_image_url)){
			serviceImageView.setVisibility(View.VISIBLE);
			animation.setVisibility(View.GONE);

			serviceImageView.setImageDrawable(loadServiceImage(
					serviceInfo.service_image_url));
		} else {
			log("Showing Webview with animation");
			serviceImageView.setVisibility(View.GONE);
			animation.setVisibility(View.VISIBLE);
			// The resolved URL is written back into serviceInfo, and that value is what the
			// WebView loads.
			serviceInfo.service_image_url = resolveServiceUrl(serviceInfo.service_image_url);
			
			animation.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			animation.getSettings().setJavaScriptEnabled(true);
			animation.getSettings().setUseWideViewPort(true);
			animation.getSettings().setLoadWithOverviewMode(true);
			animation.getSettings().setSupportZoom(false);
			animation.getSettings().setBuiltInZoomControls(false);
			animation.setHorizontalScrollBarEnabled(false);
			animation.setVerticalScrollBarEnabled(false);

			animation.setWebViewClient(new BrokenLinkWebViewClient(this, serviceImageView, animation));
	        animation.setOnTouchListener(new DoubleTapTouchListener());

			animation.loadUrl(serviceInfo.service_image_url);
		}
		description_Title.setText(serviceInfo.description_title);
		serviceDescription.setText(serviceInfo.description);
		serviceName.setText(serviceInfo.display_name);
	}

	private String resolveServiceUrl(String url) {

		// A null URL is logged and returned unchanged.
		if (url != null) {
			if (url.startsWith("/sw_data")) {
				url = "file:///android_asset" + url;
				if (!url.contains(".")) {
					url = url + "/index.html";
				}
			} else {
				// Other paths are resolved under the files directory, where the file system, not a
				// dot, decides whether index.html is appended.
				String filename = getApplication().getFilesDir() + url;
				File file = new File(filename);
				Uri filepathUri = Uri.fromFile(file);
				if(file.isDirectory()){
					url = filepathUri.toString() + "/index.html";
				} else {
					url = filepathUri.toString();
				}
			}
		}
		log("Url(" + url + ")");
		return url;
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; clicks on other views are ignored.
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		default:
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is looked up again after super.onDestroy and destroyed to release its
		// resources.
		WebView animation = (WebView) super.findViewById(R.id.animated_logo_webview);
		if (animation != null) {
			animation.destroy();
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.setup_wizard_service_page;
	}

    @Override
    public String getScreenId() {
        return "Service Page";
    }

	@Override
	public void onBackPressed() {
		log("onBackPressed called");
		finish();
	}
}
