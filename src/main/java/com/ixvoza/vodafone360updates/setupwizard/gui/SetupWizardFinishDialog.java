/*
 * Builds the untitled dialog that ends the setup wizard, filling its title, text and two button
 * labels from stored settings. The picture comes from looking up the finish_dialog_image_id
 * setting in the persona table, and its content path decides how it is shown. A directory under
 * the app's files directory is shown as a web page in a WebView, and any other path is decoded
 * into a bitmap for an ImageView. When no content matches the id, neither view is set up and only
 * the texts and buttons are filled.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageUtils;
import com.ixvoza.vodafone360updates.sew.model.ServiceContent;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.AppLog;

import java.io.File;

/**
 * Dialog shown at the end of the setup wizard, with an image or animation
 * and buttons to open the app or close the dialog.
 */
public class SetupWizardFinishDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = createContentView();
		builder.setView(view);
		final Dialog dialog = builder.create();
		// Hides the title bar; window features must be requested before the dialog's content is
		// installed, which for an AlertDialog happens when it is first shown.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Touches outside the dialog do not dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * calls method for configuration pop-up
	 * 
	 * @return view contains configured data
	 */
	private View createContentView() {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.setup_wizard_finish_dialog, null, false);
		TextView titleDialog;
		TextView textDialog;
		Button openApp;
		Button closeDialog;
		WebView webView;
		ImageView img;
		String webUrl;
		Application app = getActivity().getApplication();
		String title;
		String text;
		String open;
		String close;
		webView = (WebView) view.findViewById(R.id.wv_logo_app);
		img = (ImageView) view.findViewById(R.id.iv_logo_app);
		openApp = (Button) view.findViewById(R.id.bt_app);
		closeDialog = (Button) view.findViewById(R.id.bt_close);
		titleDialog = (TextView) view.findViewById(R.id.tv_first_text);
		textDialog = (TextView) view.findViewById(R.id.tv_second_text);

		title = SettingsManager.getStringSetting(app, "finish_dialog_title");
		text = SettingsManager.getStringSetting(app, "finish_dialog_text");
		open = SettingsManager.getStringSetting(app, "finish_dialog_open");
		close = SettingsManager.getStringSetting(app, "finish_dialog_close");

		String imageIdealId = SettingsManager.getStringSetting(app,
				"finish_dialog_image_id");

		HugoApplication hugoApplication = (HugoApplication) app;
		ServiceContent content = hugoApplication.getSetupWizardController().getDatabaseController()
				.getPersonaTable().getContent(imageIdealId);

		// A null result leaves both the ImageView and the WebView at their layout visibility with
		// nothing loaded.
		if (content != null) {
			String image_path = content.content_path;
			boolean isDirectory = isImageDirectory(app, image_path);
			logMessage("finish dialog image path is: " + image_path);

			// A directory is treated as an HTML animation, loaded from its index.html through
			// buildImageUrl with JavaScript on and zoom and scroll bars off.
			if (isDirectory) {
				img.setVisibility(View.INVISIBLE);

				webView.setVisibility(View.VISIBLE);
				webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setSupportZoom(false);
				webView.getSettings().setBuiltInZoomControls(false);
				webView.setHorizontalScrollBarEnabled(false);
				webView.setVerticalScrollBarEnabled(false);
				webUrl = buildImageUrl(app, image_path);
				webView.loadUrl(webUrl);

			} else {
				// Any other path, including an asset path under /sw_data, goes through
				// loadImageDrawable, which can return null and leave the ImageView empty.
				img.setVisibility(View.VISIBLE);
				webView.setVisibility(View.INVISIBLE);
				BitmapDrawable drawable = loadImageDrawable(app, image_path);
				img.setImageDrawable(drawable);
			}

		}

		titleDialog.setText(title);
		textDialog.setText(text);
		openApp.setText(open);
		closeDialog.setText(close);

		openApp.setOnClickListener(new FinishDialogClickListener(this));
		closeDialog.setOnClickListener(new DismissDialogClickListener(this, app));
		// Posting runs the button layout step after the view is attached and laid out, not during
		// this method.
		closeDialog.post(new FinishDialogLayoutRunnable(this, view, openApp,
				closeDialog));
		return view;
	}

	/**
	 * @param imagePath
	 *            path of the image below the app's files directory
	 * @return whether the path points to a directory
	 */
	private boolean isImageDirectory(Application app, String imagePath) {
		// The path is appended to the files directory as plain text, so it needs a leading slash:
		// "/finish/anim" gives "<files dir>/finish/anim".
		String fileName = app.getFilesDir() + imagePath;
		File file = new File(fileName);
		return file.isDirectory();
	}

	/**
	 * Loads the image from the assets or from internal memory
	 * 
	 * @param url
	 *            path of the image, in the assets or in internal memory
	 * @return bitmap drawable, or null if it could not be loaded
	 */
	protected BitmapDrawable loadImageDrawable(Application app, String url) {
		BitmapDrawable drawable = null;
		// The test uses contains, so the marker can sit anywhere in the path; the first character
		// is then dropped because asset paths are relative, turning "/sw_data/done.png" into
		// "sw_data/done.png".
		if (url.contains("/sw_data")) {
			// an asset
			try {
				drawable = new BitmapDrawable(ImageUtils.decodeStream(getContext()
						.getAssets().open(url.substring(1))));
			} catch (Exception e) {
				logMessage("Unable to decode stream: " + e);
				drawable = null;
			}
		} else {
			// from intern memory service
			String filename = app.getFilesDir() + url;

			logMessage("Showing image from internal memory url(" + url
					+ ") fileName(" + filename + ")");
			File file = new File(filename);
			// The file is read only when it exists; a missing file gives null rather than an
			// exception.
			if (file.exists()) {
				drawable = new BitmapDrawable(
						BitmapFactory.decodeFile(file.getAbsolutePath()));
			} else {
				logMessage("No image was found with file name " + filename
						+ " for the Finish Dialog");
				drawable = null;
			}
		}
		return drawable;
	}

	/**
	 * @param url
	 *            the url path from to load
	 * @return the formated string to be loaded to the web view
	 */
	private String buildImageUrl(Application app, String url) {

		String filename = app.getFilesDir() + url;
		File file = new File(filename);
		Uri filepathUri = Uri.fromFile(file);
		String result;
		if (file.isDirectory()) {
			result = filepathUri.toString() + "/index.html";
		} else {
			result = filepathUri.toString();
		}

		logMessage("Url(" + result + ")");
		return result;
	}

	public void logMessage(String message) {
		// Each message is prefixed with the class name so its entries can be picked out of the
		// shared log.
		AppLog.log("SetupWizardFinishDialog " + message);
	}

}
