/*
 * Shows one stored campaign as a scrolling page of sections and records views and clicks on it.
 * onCreate reads the campaign id from the intent and checks that a row exists. It then starts
 * ContentLoadTask, which fills headline, campaignXml, urgentFlag and personaId off the UI thread.
 * onPostExecute then calls loadContent, which parses the XML and posts headline, app-info, section
 * and module work to the shared handler. Because every post goes through that one handler, the
 * posts run in the order they were made. onDestroy clears pending posts and cancels the task,
 * whose onCancelled sets the cancelled flag that the rendering loops check.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.Communication.CommunicationController;
import com.ixvoza.vodafone360updates.controllers.Communication.messages.ActionMessage;
import com.ixvoza.vodafone360updates.controllers.Communication.messages.CampaignAction;
import com.ixvoza.vodafone360updates.controllers.analytics.Analytics;
import com.ixvoza.vodafone360updates.controllers.analytics.AnalyticsEvent;
import com.ixvoza.vodafone360updates.controllers.data.ActionReporter;
import com.ixvoza.vodafone360updates.controllers.data.CampaignDao;
import com.ixvoza.vodafone360updates.controllers.data.CampaignStore;
import com.ixvoza.vodafone360updates.controllers.data.PictureDao;
import com.ixvoza.vodafone360updates.controllers.data.StringProvider;
import com.ixvoza.vodafone360updates.gui.view.ButtonAction;
import com.ixvoza.vodafone360updates.gui.view.ButtonColor;
import com.ixvoza.vodafone360updates.gui.view.ButtonParam;
import com.ixvoza.vodafone360updates.gui.view.PanelPosition;
import com.ixvoza.vodafone360updates.gui.view.SectionView;
import com.ixvoza.vodafone360updates.utils.BitmapUtils;
import com.ixvoza.vodafone360updates.utils.CommunicationManager;
import com.ixvoza.vodafone360updates.utils.Logger;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CampaignActivity extends ActivityWrapper {

	/**
	 * Created on the main thread in onCreate, so every runnable posted here runs on the UI thread
	 * in posting order; onDestroy removes whatever is still queued.
	 */
	Handler handler;
	ViewGroup contentList;

	StringProvider stringProvider;
	/**
	 * Set only by ContentLoadTask.onCancelled; loadContent checks it before each post, and
	 * renderSections checks it before each section.
	 */
	boolean cancelled;
	int campaignId;
	private ContentLoadTask contentLoadTask;
	/**
	 * Source of the campaign row (title, XML, urgent flag, persona id); appDao below is queried by
	 * persona id for the app's display name, description and icon.
	 */
	CampaignStore campaignDao;
	private PictureDao pictureDao;
	private ActionReporter actionReporter;
	private CommunicationController reportingQueue;
	CampaignDao appDao;
	/**
	 * Stays null until the load task finds a row, which keeps the custom back handling off until
	 * then.
	 */
	String personaId;
	String headline;
	Context context;
	protected CommunicationManager communicationManager;
	String campaignXml;
	boolean urgentFlag;
	private String campaignTitle;
	/**
	 * "1" by default and "0" when opened from a notification; sent with every view and action
	 * report and checked by onKeyDown.
	 */
	String origin = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.campaign_screen);
		HugoApplication app = (HugoApplication) getApplication();
		stringProvider = app.getStringProvider();
		appDao = app.getCampaignDao();
		campaignDao = app.getCampaignStore();
		pictureDao = app.getPictureDao();
		actionReporter = app.getActionReporter();
		reportingQueue = app.getCommunicationController();

		context = getApplicationContext();
		communicationManager = app.getCommunicationManager();

		handler = new Handler();

		boolean fromNotification = this.getIntent().getBooleanExtra(
				"com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICATION", false);

		if (fromNotification) {
			origin = "0";
		}

		contentLoadTask = new ContentLoadTask();
		// A missing extra yields -1, which is looked up like any other id.
		campaignId = getIntent().getIntExtra("id", -1);
		Cursor readyCampaignCount = campaignDao.getCampaign(String
				.valueOf(campaignId));

		// With no row, the error is shown and the activity finishes; the return keeps the load
		// task from ever starting.
		if (!readyCampaignCount.moveToFirst()) {

			Logger.log("CampaignActivity: There isn't any campaign for the id: "
					+ campaignId + ". ");
			readyCampaignCount.close();
			NotificationUtils.showError(this, 0);
			finish();
			return;
		}
		// Kept for the display_name parameter of the analytics events.
		campaignTitle = readyCampaignCount.getString(readyCampaignCount
				.getColumnIndex("title"));
		readyCampaignCount.close();

		contentLoadTask.execute();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_help_exit, menu);
		menu.findItem(R.id.menu_item_help).setTitle(
				stringProvider.getString("ID 01_x_3"));
		menu.findItem(R.id.menu_item_exit).setTitle(
				stringProvider.getString("ID 01_x_4"));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Logger.log("CampaignActivity: call content loading cancel ");
		// Dropping queued runnables stops posted view work from touching the destroyed activity;
		// cancel(true) interrupts the background read and leads to onCancelled setting the
		// cancelled flag.
		handler.removeCallbacksAndMessages(null);

		if (contentLoadTask != null) {
			contentLoadTask.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only when opened from a notification does back lead to the persona screen; personaId is
		// filled by the load task, so while it is still null back keeps its default behaviour.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0
				&& origin.equalsIgnoreCase("0")
				&& personaId != null) {
			Intent intent = new Intent(this, PersonaActivity.class);
			// personaId comes from the database as a string; a non-numeric value makes parseInt
			// throw NumberFormatException.
			intent.putExtra("persona_id", Integer.parseInt(personaId));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICATION", true);
			startActivity(intent);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finds the first descendant with that tag at any depth, not only among direct children; when
	 * the tag is absent, item(0) is null and the result is "".
	 */
	private static String getElementText(Element parent, String tagName) {
		return getNodeText(parent.getElementsByTagName(tagName).item(0));
	}

	/**
	 * Returns the value of the first text or CDATA child only; for <a>x<b/>y</a> it gives "x", and
	 * a leading whitespace text node is returned ahead of a following CDATA section.
	 */
	private static String getNodeText(Node node) {
		if (node != null && node.hasChildNodes()) {
			Node child = node.getFirstChild();
			while (child != null) {
				if (child.getNodeType() == Node.CDATA_SECTION_NODE
						|| child.getNodeType() == Node.TEXT_NODE) {
					return child.getNodeValue();
				}
				child = child.getNextSibling();
			}
		}
		return "";
	}

	/**
	 * Parse failures are logged and null is returned; loadContent then fails on the null document
	 * and stops in its own catch.
	 */
	private static Document parseXml(String xml) {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);
		} catch (Exception e) {
			Logger.log("CampaignActivity: Failed building DOM "
					+ "document from XML file");
		}
		return doc;
	}

	/**
	 * Runs on the UI thread because it is reached from onPostExecute; view changes are still
	 * posted so they keep their order with the headline posts.
	 */
	private void renderSections(Document doc) {
		NodeList sectionsList = doc.getElementsByTagName("section");
		for (int i = 0; i < sectionsList.getLength(); i++) {
			if (cancelled) {
				return;
			}
			Element section = (Element) sectionsList.item(i);
			String colorText = section.getAttribute("background_color");
			// An empty attribute gives 0 (transparent); an unparsable colour throws
			// IllegalArgumentException, which loadContent's catch turns into skipping this and
			// every later section.
			int backgroundColor = (colorText.length() == 0) ? 0 : Color
					.parseColor(colorText);
			// True only for "true" in any case; it triggers an extra refresh after this section's
			// modules have been queued.
			boolean moreDataAfter = Boolean.parseBoolean(section
					.getAttribute("delimiter"));

			NodeList bricks = section.getElementsByTagName("module");
			int numberOfBricks = bricks.getLength();

			// A lone module marked left or right gets a two-slot SectionView so it fills half the
			// width; for example, one module with panel="left" makes numberOfBricks 2.
			if (numberOfBricks == 1) { // only bricks that want to be in
										// halfs
				Element brick = (Element) bricks.item(0);
				String panelName = brick.getAttribute("panel");
				boolean isHalf = "right".equals(panelName)
						|| "left".equals(panelName);
				numberOfBricks = isHalf ? 2 : numberOfBricks;
			}
			final SectionView view = new SectionView(context, this,
					numberOfBricks, backgroundColor);

			// Queued before the module runnables below, so the view is in the list before any
			// module is set on it.
			handler.post(new Runnable() {
				@Override
				public void run() {
					contentList.addView(view);
				}
			});

			// The real count is re-read because numberOfBricks may have been raised to 2 above;
			// looping to 2 with a single module would call getAttribute on a null item(1).
			bricks = section.getElementsByTagName("module");
			numberOfBricks = bricks.getLength();

			for (int j = 0; j < numberOfBricks; j++) {
				Element brick = (Element) bricks.item(j);
				String panelName = brick.getAttribute("panel");
				// Any other panel value, including an empty one, fills the whole row.
				PanelPosition panelPosition = "right".equals(panelName) ? PanelPosition.RIGHT
						: "left".equals(panelName) ? PanelPosition.LEFT
								: PanelPosition.FULL;
				String module = brick.getAttribute("type");
				// Unknown module types are skipped, and the boolean returned by each render method
				// is ignored here.
				if (module.equals("html")) {
					renderHtmlModule(panelPosition, view, brick);
				} else if (module.equals("picture")) {
					renderPictureModule(panelPosition, view, brick);
				} else if (module.equals("carousel")) {
					renderCarouselModule(panelPosition, view, brick);
				} else if (module.equals("button")) {
					renderButtonModule(panelPosition, view, brick);
				}

			}
			if (moreDataAfter) {
				refreshContent();
			}

		}

	}

	private boolean renderHtmlModule(final PanelPosition panelPosition,
			final SectionView container, final Element brick) {
		try {

			// Unlike the button fields, HTML content is passed on without URL decoding.
			final String text = getElementText(brick, "content");
			handler.post(new Runnable() {
				@Override
				public void run() {

					container.setModule(panelPosition,
							new HtmlViewWrapper(text, CampaignActivity.this));
					refreshContent();
				}

			});
			return true;
		} catch (Exception ex) {
			Logger.log("CampaignActivity: Failed rendering module: "
					+ "html" + " - " + ex.getMessage());
			return false;
		}
	}

	private boolean renderPictureModule(final PanelPosition panelPosition,
			final SectionView container, final Element brick) {
		try {
			// An absent width or height gives "", so Integer.valueOf throws NumberFormatException;
			// the catch logs it and the module is not shown.
			final int width = Integer.valueOf(getElementText(brick, "width"));
			final int height = Integer.valueOf(getElementText(brick, "height"));
			final String picture = getElementText(brick, "picture");

			Cursor pictures = pictureDao.getPicture(picture,
					String.valueOf(campaignId));

			// The picture is matched by name and campaign id; with no row, nothing is posted and
			// false is returned.
			if (pictures.moveToFirst()) {
				String image = pictures.getString(pictures
						.getColumnIndex("image"));

				pictures.close();

				if (image != null) {
					// Joined by plain concatenation: a files dir of "/data/x/files" and a stored
					// "/a.png" give "/data/x/files/a.png".
					image = this.getFilesDir() + image;
				}
				final String imagePath = image;

				handler.post(new Runnable() {
					@Override
					public void run() {

						container.setImage(panelPosition, imagePath, width,
								height);
						refreshContent();
					}

				});
				return true;
			} else {

				pictures.close();
				return false;
			}

		} catch (Exception ex) {
			Logger.log("CampaignActivity: Failed rendering module: "
					+ "image" + " - " + ex.getMessage());
			return false;
		}
	}

	/**
	 * Posting the refresh places it after the work already queued, so it sees the module just set;
	 * nothing happens while the root layout is not yet in contentList.
	 */
	final void refreshContent() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				View v = contentList.findViewById(Constants.ID_ROOT_LAYOUT);
				if (v != null)
					ViewUtil.refreshAll(v);
			}
		});
	}

	private boolean renderCarouselModule(final PanelPosition panelPosition,
			final SectionView container, final Element brick) {
		try {
			final int width = Integer.valueOf(getElementText(brick, "width"));
			final int height = Integer.valueOf(getElementText(brick, "height"));

			// Each picture element is resolved on its own, and names with no stored row are left
			// out, so the list keeps document order but may be shorter or empty.
			NodeList pictures = brick.getElementsByTagName("picture");
			final List<String> pictureList = new ArrayList<String>();
			for (int p = 0; p < pictures.getLength(); p++) {
				String picture = getNodeText((Element) pictures.item(p));

				Cursor campaigns = pictureDao.getPicture(picture,
						String.valueOf(campaignId));

				if (campaigns.moveToFirst()) {

					String image = campaigns
							.getString(campaigns
									.getColumnIndex("image"));
					campaigns.close();

					if (image != null) {
						image = this.getFilesDir() + image;
					}
					final String imagePath = image;

					pictureList.add(imagePath);
				}

			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					container.setCarousel(panelPosition, pictureList, width,
							height);
					refreshContent();
				}

			});

			return true;
		} catch (Exception ex) {

			Logger.log("CampaignActivity: Failed rendering module: "
					+ "carousel" + " - "
					+ ex.getMessage());
			return false;
		}
	}

	private boolean renderButtonModule(final PanelPosition panelPosition,
			final SectionView container, final Element brick) {
		try {
			// Any value other than the five listed, including an absent action, leaves the action
			// null for addButton.
			final String action = getElementText(brick, "action");
			final ButtonAction campaignButtonAction;
			if ("clickToSMS".equals(action)) {
				campaignButtonAction = ButtonAction.SMS;

			} else if ("clickToVideo".equals(action)) {
				campaignButtonAction = ButtonAction.VIDEO;

			} else if ("clickToURL".equals(action)) {
				campaignButtonAction = ButtonAction.URL;

			} else if ("clickToApplication".equals(action)) {
				campaignButtonAction = ButtonAction.APP;

			} else if ("clickToCall".equals(action)) {
				campaignButtonAction = ButtonAction.CALL;

			} else {
				campaignButtonAction = null;
			}

			final SparseArray<Object> buttonParams = new SparseArray<Object>();

			// Only non-empty values are stored, so a missing tag means the key is absent rather
			// than empty; a malformed % escape throws IllegalArgumentException and the catch drops
			// the whole button.
			String aux = URLDecoder.decode(getElementText(brick, "label"));
			if (!"".equals(aux)) {
				// Entries are keyed by the ButtonParam constants' hashCode values, so SectionView
				// must read them back with the same keys.
				buttonParams.put(ButtonParam.LABEL.hashCode(), aux);
			}

			aux = URLDecoder.decode(getElementText(brick, "label_sms_sent"));
			if (!"".equals(aux)) {
				buttonParams.put(ButtonParam.LABEL_AFTER.hashCode(), aux);
			}

			aux = URLDecoder.decode(getElementText(brick, "number"));
			if (!"".equals(aux)) {
				buttonParams.put(ButtonParam.NUMBER.hashCode(), aux);
			}

			aux = URLDecoder.decode(getElementText(brick, "sms_text"));
			if (!"".equals(aux)) {
				buttonParams.put(ButtonParam.SMS_TEXT.hashCode(), aux);
			}

			// The colour is not URL-decoded; any value other than grey or purple still stores a
			// null style under STYLE.
			aux = getElementText(brick, "color");
			if (!"".equals(aux)) {
				ButtonColor style = null;
				if ("grey".equals(aux)) {
					style = ButtonColor.LIGHTGREY;
				} else if ("purple".equals(aux)) {
					style = ButtonColor.PURPLE;
				}
				buttonParams.put(ButtonParam.STYLE.hashCode(), style);
			}

			aux = URLDecoder.decode(getElementText(brick, "url"));
			if (!"".equals(aux)) {
				buttonParams.put(ButtonParam.URL.hashCode(), aux);
			}

			aux = URLDecoder.decode(getElementText(brick, "picture"));
			if (!"".equals(aux)) {
				buttonParams.put(ButtonParam.PICTURE.hashCode(), aux);
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					container.addButton(panelPosition, campaignButtonAction,
							buttonParams);
					refreshContent();
				}

			});
			return true;
		} catch (Exception ex) {
			Logger.log("CampaignActivity: Failed rendering module: action button"
					+ " - " + ex.getMessage());
		}
		return false;
	}

	// Parses the campaign XML and renders the headline, the app info and all sections.
	private void loadContent() {
		boolean hasUrgentText = false;
		if (!cancelled) {
			handler.post(new LoadStartRunnable(this));
			// Assigned before any post that reads contentList is queued, so the refresh and
			// addView runnables never see it unset.
			contentList = (ViewGroup) findViewById(R.id.campaign_content_list);
			contentList.setVisibility(View.VISIBLE);
			try {
				// The stored XML is a fragment, and wrapping it gives one root; if no row was
				// loaded, campaignXml is null, this parses "<campaign>null</campaign>", the
				// missing headline makes headlineElement null, and the catch ends the load.
				Document document = parseXml("<campaign>" + campaignXml
						+ "</campaign>");
				Element headlineElement = (Element) document
						.getElementsByTagName("headline").item(0);
				String colorText = headlineElement
						.getAttribute("background_color");
				if (colorText.length() != 0) {
					// The result is discarded; the call only makes an invalid headline colour
					// throw and abort the whole load.
					Color.parseColor(colorText);
				}
				boolean moreDataAfter = Boolean.parseBoolean(headlineElement
						.getAttribute("delimiter"));
				String urgentText = URLDecoder.decode(getElementText(
						headlineElement, "urgent_text"));
				if (urgentText.length() != 0) {
					hasUrgentText = true;
				}
				String text = URLDecoder.decode(getElementText(
						headlineElement, "text"));
				// The title shown comes from the campaign row's title column, not from the XML.
				String title = headline;
				if (!cancelled) {
					handler.post(new HeadlineRunnable(this, hasUrgentText,
							title, urgentText, text));
				}
				if (moreDataAfter) {
					refreshContent();
				}
				Cursor app = appDao.query(personaId);
				if (app != null) {
					if (app.moveToFirst()) {
						String displayName = app.getString(app
								.getColumnIndex("display_name"));
						String description = app.getString(app
								.getColumnIndex("description"));
						// The icon blob is decoded at the size of the app-list icon dimensions.
						Bitmap icon = BitmapUtils.decodeScaled(
								app.getBlob(app.getColumnIndex("icon")),
								getResources().getDimensionPixelSize(
										R.dimen.allservices_item_icon_width),
								getResources().getDimensionPixelSize(
										R.dimen.allservices_item_icon_height));
						if (!cancelled) {
							handler.post(new AppInfoRunnable(this,
									displayName, description, icon));
						}
					}
					app.close();
				}
				// Called after the headline and app-info posts, so those runnables run before any
				// section is added.
				renderSections(document);
			} catch (Exception ex) {
				// A failure here stops the remaining rendering, but the runnables already posted
				// still run, so part of the page can appear.
				Logger.log("CampaignActivity: Error while parsing campaign's content XML");
			}
		}
	}

	/**
	 * Unlike reportAction, this sends the view message and analytics event on every call, with no
	 * stored record and null parameters.
	 */
	public final void reportView() {
		CampaignAction action = new CampaignAction(
				String.valueOf(campaignId), origin, null);
		LinkedList<CampaignAction> actionList = new LinkedList<CampaignAction>();
		actionList.add(action);
		ActionMessage actionMessage = new ActionMessage(
				"campaign_view", actionList,
				null);
		communicationManager.send(actionMessage);
		AnalyticsEvent event = Analytics.createCampaignViewEvent();
		Analytics.putParameter(event,
				"campaign_id", String.valueOf(campaignId));
		Analytics.putTextParameter(event,
				"display_name", campaignTitle);
		Analytics.track(event);
	}

	public final void reportAction(String type, String info) {
		// Whether a report is repeated is decided only from the info string; the type and campaign
		// id are not passed to the check.
		if (!actionReporter.isReported(info)) {
			Logger
					.log("CampaignsActivity: "
							+ "Action not report, inserting on database and adding on reporting queue. ");
			ContentValues actionContent = new ContentValues();
			actionContent.put("type", type);
			actionContent.put("action", info);
			actionContent.put("campaignId", campaignId);
			// The action is stored locally before the message is sent and the analytics event is
			// tracked.
			actionReporter.insert(actionContent);

			HashMap<String, String> params = new HashMap<String, String>();
			// The action's parameters form a single pair that maps the action type to its info.
			params.put(type, info);
			CampaignAction action = new CampaignAction(
					String.valueOf(campaignId), origin, params);
			LinkedList<CampaignAction> actionList = new LinkedList<CampaignAction>();
			actionList.add(action);
			ActionMessage actionMessage = new ActionMessage(
					"campaign_action_clicked", actionList,
					null);
			communicationManager.send(actionMessage);
			AnalyticsEvent event = Analytics.createCampaignActionEvent();
			Analytics.putParameter(event,
					"campaign_id", String.valueOf(campaignId));
			Analytics.putTextParameter(event,
					"display_name", campaignTitle);
			Analytics.putParameter(event,
					"action_type", type.toLowerCase());
			Analytics.putParameter(event,
					"action_info", info);
			Analytics.track(event);
		} else {
			Logger.log("CampaignsActivity: Action already reported. ");
		}
	}

	public final int getCampaignId() {
		return campaignId;
	}

	/**
	 * Reads the campaign row in doInBackground and hands off to loadContent in onPostExecute;
	 * AsyncTask makes the field writes visible to the UI thread.
	 */
	private class ContentLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Cursor fields = campaignDao.getCampaign(String
						.valueOf(campaignId));
				// With no row, every field stays null, and loadContent ends in its catch as traced
				// there.
				if (fields.moveToFirst()) {
					headline = fields.getString(fields
							.getColumnIndex("title"));
					campaignXml = fields.getString(fields
							.getColumnIndex(Constants.TABLE_CAMPAIGN_FIELD_XML));
					// Boolean.valueOf is true only for "true" in any case; null or any other text
					// gives false.
					urgentFlag = Boolean.valueOf(fields.getString(fields
							.getColumnIndex(Constants.TABLE_CAMPAIGN_FIELD_URGENT)));
					personaId = fields
							.getString(fields
									.getColumnIndex(Constants.TABLE_CAMPAIGN_FIELD_PERSONA_ID));
				}
				fields.close();
			} catch (Exception ex) {
				Logger
						.log("CampaignActivity: "
								+ "Failed loading campaign content from database: "
								+ ex.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread and is skipped when the task was cancelled, in which case
			// onCancelled runs instead.
			loadContent();
		}

		@Override
		protected void onCancelled() {
			cancelled = true;
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// The help and exit items consume the event; any other item goes to the superclass.
		switch (item.getItemId()) {

		case R.id.menu_item_help:
			NotificationUtils.showHelp(context,
					"ID campaigns_help_title", "ID campaigns_help");
			break;
		case R.id.menu_item_exit:
			NotificationUtils.exitApplication(this);
			break;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Workaround for Android bug 19917.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

}
