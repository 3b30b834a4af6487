/*
 * Builds and sends reporting events for the setup wizard and the updates client. Static factory
 * methods fill an EventWrapper through one of three private builders: createRequestEvent for HTTP
 * request events, createClientEvent (or createContextEvent, which passes no application) for user
 * and screen events, and createInternalEvent for internal steps. Callers may then add to the
 * wrapper with addRequestHeaders, addResponseHeaders and addPayload, and pass it to sendEvent,
 * which logs its Event on a fresh EventLoggingThread. The static clientType, set by
 * updateClientType, is copied into each wrapper when it is created, so it should be set before
 * events are built.
 */
package com.ixvoza.vodafone360updates.sew.event;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixvoza.lib.sec.Event;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.DeviceInformation;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;

public class SmapiReportingController {

	/**
	 * Shared by every builder and read when a wrapper is created. It stays "unknown" until
	 * updateClientType runs, and wrappers built earlier keep that value after it changes.
	 */
	private static String clientType = "unknown";

	/**
	 * Updates the client type searching and marking if it is embedded or not
	 * 
	 * @param appContext
	 *            unique HUGO application
	 */
	public static void updateClientType(final Context appContext) {
		// The cast requires the passed context to be the HugoApplication instance itself; any
		// other Context throws ClassCastException. isSystemClient alone decides between "embedded"
		// and "vanilla".
		HugoApplication application=(HugoApplication)appContext;
		if (application.isSystemClient()) {
			clientType = "embedded";
		} else {
			clientType = "vanilla";
		}
		Logger.log("SMAPIReportingController: Client Type: " + clientType);
	}

	/**
	 * Sends the event on a new thread.
	 * 
	 * @param eventWrapper
	 *            the event wrapper to be sent
	 */
	public static void sendEvent(final EventWrapper eventWrapper) {
		// This line is logged before the null check, so a null wrapper still produces a log line
		// ending in "SMnull)", and then nothing is sent.
		Logger.log("SMAPIReportingController: Sending Event(SM" + eventWrapper
				+ ")");
		if (eventWrapper != null) {
			// For request wrappers the order matters: evaluateResult runs first, then
			// applyToEvent. getEvent is read only after both, so the thread receives the Event as
			// it stands after those calls.
			if (eventWrapper instanceof RequestEventWrapper) {
				((RequestEventWrapper) eventWrapper).evaluateResult();
				Logger.log("SMAPIReportingController: Event is a RequestEventWrapper");
				((RequestEventWrapper) eventWrapper).applyToEvent();
			}
			Event event = eventWrapper.getEvent();
			// Each call starts a new thread that nothing joins, so this method returns at once,
			// and events sent close together may reach SecLib.logEvent in any order.
			EventLoggingThread thread = new EventLoggingThread(event);
			thread.start();
		}
	}

	/**
	 * Copies HTTP request headers onto the wrapper and returns the same wrapper for chaining. With
	 * a null wrapper the map is not read and null is returned.
	 */
	public static EventWrapper addRequestHeaders(EventWrapper eventWrapper,
			Map<String, List<String>> headers) {
		if (eventWrapper != null) {
			for (Map.Entry<String, List<String>> entry : headers.entrySet()) {

				// Entries with a null key are skipped, and only the first value of each list is
				// kept; a null list is stored as an empty string. For example, {"Accept": ["a",
				// "b"]} adds Accept=a.
				if (entry.getKey() != null) {
					eventWrapper.addRequestHeader(
							entry.getKey(),
							(entry.getValue() != null) ? entry.getValue()
									.get(0) : "");
				}

			}
		}
		return eventWrapper;
	}

	/**
	 * Copies the response headers the same way addRequestHeaders does, then records the status
	 * code and duration on the wrapper.
	 */
	public static EventWrapper addResponseHeaders(EventWrapper eventWrapper,
			Map<String, List<String>> headers, long duration, int responseCode) {
		if (eventWrapper != null) {
			for (Map.Entry<String, List<String>> entry : headers.entrySet()) {

				if (entry.getKey() != null) {
					eventWrapper.addResponseHeader(
							entry.getKey(),
							(entry.getValue() != null) ? entry.getValue()
									.get(0) : "");
				}
			}
			// setResponse takes the code first and the duration second, the reverse of this
			// method's parameter order. A null wrapper skips this step as well.
			eventWrapper.setResponse(responseCode, duration);
		}
		return eventWrapper;
	}

	/**
	 * A null-safe shortcut for putPayload that returns its wrapper. Factories such as
	 * remindLaterEvent use it to add keys without checking the wrapper themselves.
	 */
	public static EventWrapper addPayload(EventWrapper eventWrapper,
			String key, String value) {

		if (eventWrapper != null) {
			eventWrapper.putPayload(key, value);
		}

		return eventWrapper;
	}

	/**
	 * Creates an event from the given name, context and tags
	 * 
	 * @param name
	 *            the name for the event
	 * @param context
	 *            the context for the event
	 * @param tags
	 *            the tags for the event
	 * @return the event
	 */
	public static Event createEvent(final String name, final String context,
			final List<String> tags) {
		// A null tag list gives a null tag string, which is passed on as the client event payload.
		String tagsString = joinTags(tags);
		return buildEvent(name, context, tagsString);
	}

	/**
	 * Merges a string list into a string
	 * 
	 * @param list
	 *            the list to be merged
	 * @return the merged string
	 */
	private static String joinTags(final List<String> list) {
		if (list == null) {
			return null;
		}
		String result = "";

		// i records whether an item has already been written, so the separator goes before every
		// item except the first. For example, ["a", "b", "c"] gives "a, b, c", a single item gives
		// just that item, and an empty list gives "".
		int i = 0;
		for (String item : list) {
			if (i != 0) {
				result += ", ";
			}
			result += item;
			i++;
		}
		return result;
	}

	/**
	 * Adds device info to a given event
	 * 
	 * @param eventWrapper
	 *            the event to be edited
	 * @param application
	 *            the unique Hugo application object
	 */
	private static void addDeviceInfo(final EventWrapper eventWrapper,
			final Application application) {
		// Add device info
		if (eventWrapper != null) {
			// Adds four payload keys: msisdn, country, device_manufacturer and device_model. The
			// application must be the HugoApplication, because the msisdn lookup below casts it.
			DeviceInformation deviceInfo = new DeviceInformation(application);
			TelephonyManager telephonyManager = (TelephonyManager) application
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The country payload is the SIM country ISO code read from TelephonyManager.
			String operator = telephonyManager.getSimCountryIso();

			// The value is read from the table returned by getIdmInfoTable on every call, so each
			// client event built with an application performs one lookup.
			final String msisdn = ((HugoApplication) application)
					.getSetupWizardController().getDatabaseController().getIdmInfoTable()
					.getValue("msisdn");
			eventWrapper.putPayload("msisdn", msisdn);

			eventWrapper.putPayload("country", operator);
			eventWrapper.putPayload("device_manufacturer",
					deviceInfo.getManufacturer());
			eventWrapper.putPayload("device_model", deviceInfo.getModel());
		}
	}

	/**
	 * Adds the type of SeW execution to the event
	 * 
	 * @param application
	 *            the unique Hugo Application object
	 * @param event
	 *            the event that's edited
	 */
	private static void addType(final Application application,
			final EventWrapper event) {
		// Nothing is added unless both arguments are non-null. The type value is whatever
		// SettingsManager.getSewCurrentType returns at the moment the event is created.
		if (event != null && application != null) {
			event.putPayload("type",
					SettingsManager.getSewCurrentType(application));
		}
	}

	/**
	 * 
	 * Builds the event with the given payload
	 * 
	 * @param name
	 *            the event name
	 * @param context
	 *            the event context
	 * @param payload
	 *            the event payload
	 * @return the event
	 */
	public static Event buildEvent(final String name, final String context,
			final String payload) {
		// createEvent calls this with the joined tags, so for client events the tags fill the
		// payload slot.
		return Event.createClientEvent(name, context, payload);
	}

	/**
	 * Takes context before name, unlike createRequestEvent in this class, and passes them to
	 * Event.createRequestEvent in that order. The checked MalformedURLException can only come from
	 * that call.
	 */
	public static Event buildHttpEvent(String context, String name,
			String payload, String backend, String endpoint, String verb)
			throws MalformedURLException {
		return Event.createRequestEvent(context, name, payload, backend,
				endpoint, verb);
	}

	/**
	 * Each internal-event factory in this class reaches this with a null exception and a
	 * descriptive sentence as the context.
	 */
	public static Event buildExceptionEvent(String context, Exception e) {
		return Event.createInternalEvent(context, e);
	}

	/**
	 * Creates a request event wrapper
	 * 
	 * @param name
	 *            the event name
	 * @param context
	 *            the event context
	 * @param payload
	 *            the event payload
	 * @param backend
	 *            the backend
	 * @param protocol
	 *            the protocol
	 * @param verb
	 *            the HTTP verb
	 * @param useCase
	 *            the use case
	 * @param eventAction
	 *            the event action
	 * @return the event wrapper, or null if the event could not be built
	 */
	private static EventWrapper createRequestEvent(String name,
			String context, String payload, final String backend,
			final String protocol, final String verb, final String useCase,
			final String eventAction, boolean delivery) {
		// The constructor takes its arguments in the order payload, backend, protocol, name, verb,
		// context, delivery, which differs from this method's own parameter order.
		RequestEventWrapper eventWrapper = new RequestEventWrapper(payload,
				backend, protocol, name, verb, context, delivery);

		eventWrapper.setUseCase(useCase);
		eventWrapper.setClientType(clientType);
		eventWrapper.putPayload("event-action", eventAction);

		// If build yields null, the whole wrapper is dropped and null is returned. Every public
		// request factory passes that null straight back; sendEvent and the add* helpers skip a
		// null wrapper.
		final Event event = eventWrapper.build();
		if (event != null) {
			eventWrapper.setEvent(event);
		} else {
			eventWrapper = null;
		}

		return eventWrapper;
	}

	/**
	 * Creates a client event
	 * 
	 * @param application
	 *            the unique Hugo Application object
	 * @param context
	 *            the event context
	 * @param eventName
	 *            the event description
	 * @param tags
	 *            the context tags
	 * @param useCase
	 *            the use case
	 * @return the event
	 */
	private static EventWrapper createClientEvent(Application application,
			String context, String eventName, List<String> tags,
			final String useCase) {
		// The wrapper description becomes, for example, "Client Event (sw_finish_wizard)". The
		// Event's name, context and payload come from createEvent with the joined tags. This
		// method never returns null.
		EventWrapper eventWrapper = new EventWrapper("Client Event ("
				+ eventName + ")");
		Event event = createEvent(eventName, context, tags);

		eventWrapper.setEvent(event);
		eventWrapper.setUseCase(useCase);
		eventWrapper.setClientType(clientType);
		// The tags are joined a second time here only for the log line below; createEvent already
		// did its own join.
		String tagsString = joinTags(tags);
		// Device info, including the msisdn lookup, is added only when an application is given.
		// createContextEvent passes null, so its events carry none of those keys.
		if (application != null) {
			addDeviceInfo(eventWrapper, application);
		}

		Logger.log("SMAPIReportingController: " + eventWrapper + " context("
				+ context + ") tags(" + tagsString + ") useCase(" + useCase
				+ ")");

		return eventWrapper;
	}

	private static EventWrapper createContextEvent(String context,
			String eventName, List<String> tags, String useCase) {
		// Equivalent to createClientEvent with no application. The result therefore holds no
		// device payload, only the client type, use case and the Event itself.
		return createClientEvent(null, context, eventName, tags, useCase);
	}

	/**
	 * Creates an internal event
	 * 
	 * @param eventKey
	 *            the event description
	 * @param exception
	 *            the exception
	 * @param useCase
	 *            the use case
	 * @param eventAction
	 *            the event action
	 * @return the event
	 */
	private static EventWrapper createInternalEvent(String eventKey,
			Exception exception, final String useCase, String eventAction) {
		// eventKey serves as both the wrapper description and the Event context, so callers pass a
		// readable sentence here. The event-action payload carries a short key such as
		// sw_perform_autologin.
		EventWrapper eventWrapper = new EventWrapper("Internal Event ("
				+ eventKey + ")");
		Event event = buildExceptionEvent(eventKey, exception);

		eventWrapper.setEvent(event);
		eventWrapper.setUseCase(useCase);
		eventWrapper.setClientType(clientType);
		eventWrapper.putPayload("event-action", eventAction);

		Logger.log("SMAPIReportingController: " + eventWrapper + " exception("
				+ exception + ") useCase(" + useCase + ")");

		return eventWrapper;
	}

	/**
	 * The three image download events differ only in their event-action. Each is a GET with
	 * delivery false, and each returns null if the Event cannot be built.
	 */
	public static EventWrapper downloadApplicationImageEvent(String name,
			String context, final String useCase) {
		return createRequestEvent(name, context,
				"sent when an image is downloaded", "vf-updates-mgmt-server",
				"HTTP/1.1", "GET", useCase, "download_application_image", false);
	}

	public static EventWrapper downloadSetupWizardImageEvent(String name,
			String context, String useCase) {
		return createRequestEvent(name, context,
				"sent when an image is downloaded", "vf-updates-mgmt-server",
				"HTTP/1.1", "GET", useCase, "download_setup_wizard_image", false);
	}

	public static EventWrapper downloadNotificationsImageEvent(String name,
			String context, String useCase) {
		return createRequestEvent(name, context,
				"sent when an image is downloaded", "vf-updates-mgmt-server",
				"HTTP/1.1", "GET", useCase, "download_notifications_image", false);
	}

	/**
	 * The flag set, copy texts and ingredients requests share the POST verb, the setup-wizard use
	 * case and delivery true; only the payload text and event-action change.
	 */
	public static EventWrapper flagSetRequestEvent(String name, String context) {
		return createRequestEvent(
				name,
				context,
				"Sent when the flagset is requested. Contains the result of the request",
				"vf-updates-mgmt-server", "HTTP/1.1", "POST", "setup-wizard",
				"sw_download_flag_set", true);
	}

	public static EventWrapper copyTextsRequestEvent(String name, String context) {
		return createRequestEvent(
				name,
				context,
				"Sent when the copy texts are requested. Contains the result of the request",
				"vf-updates-mgmt-server", "HTTP/1.1", "POST", "setup-wizard",
				"sw_download_copy_texts", true);
	}

	public static EventWrapper ingredientsRequestEvent(String name,
			String context) {
		return createRequestEvent(
				name,
				context,
				"Sent when the ingredients are requested. Contains the result of the request",
				"vf-updates-mgmt-server", "HTTP/1.1", "POST", "setup-wizard",
				"sw_download_service_ingredients", true);
	}

	/**
	 * The device details and application inventory updates use the normal use case instead of
	 * setup-wizard.
	 */
	public static EventWrapper deviceDetailsUpdateEvent(String name,
			String context) {
		return createRequestEvent(
				name,
				context,
				"Sent when client has sent information about app inventory to the Updates server based on a triggerUpdateDeviceDetailsByMsisdn command",
				"vf-updates-mgmt-server", "HTTP/1.1", "POST", "normal",
				"send_device_details_update", true);
	}

	public static EventWrapper applicationInventoryUpdateEvent(String name,
			String context) {
		return createRequestEvent(
				name,
				context,
				"Sent when client has sent information about app inventory to the Updates server based on a triggerUpdateApplicationInventory command",
				"vf-updates-mgmt-server", "HTTP/1.1", "POST", "normal",
				"send_application_inventory_update", true);
	}

	/**
	 * Unlike the requests above, this one names a different backend, uses GET and sets delivery
	 * false.
	 */
	public static EventWrapper msisdnDetectionEvent(String name, String context) {
		return createRequestEvent(
				name,
				context,
				"Sent when the Msisdn detection request has been performed. Contains the result of the request.",
				"vf-hap", "HTTP/1.1", "GET", "setup-wizard",
				"sw_perform_msisdn_detection", false);
	}

	/**
	 * The application download, install and uninstall events use a context and use case chosen by
	 * the caller. They carry no tags, no device info and no type payload.
	 */
	public static EventWrapper downloadApplicationEvent(String context,
			String useCase) {
		return createContextEvent(context, "download_application", null,
				useCase);
	}

	public static EventWrapper installApplicationEvent(String context,
			String useCase) {
		return createContextEvent(context, "install_application", null,
				useCase);
	}

	public static EventWrapper uninstallApplicationEvent(String context,
			String useCase) {
		return createContextEvent(context, "uninstall_application", null,
				useCase);
	}

	/**
	 * Reuses the home_screen_pressed client event under the SetupWizard context, so the event name
	 * stays home_screen_pressed. The type here is the caller's value rather than
	 * SettingsManager's, and screen_name tells the screens apart. A non-null application must be
	 * the HugoApplication, because device info is added for it.
	 */
	public static EventWrapper setupWizardScreenEvent(
			final Application application, final String type,
			final String screenName) {
		EventWrapper event = homeScreenPressedEvent(application,
				"SetupWizard", "setup-wizard");
		event.putPayload("type", type);
		event.putPayload("screen_name", screenName);
		return event;
	}

	private static EventWrapper homeScreenPressedEvent(
			final Application application, final String context,
			final String useCase) {
		return createClientEvent(application, context, "home_screen_pressed",
				null, useCase);
	}

	public static EventWrapper startHappyPathEvent() {
		return createContextEvent("SetupWizard", "sw_start_happy_path", null,
				"setup-wizard");
	}

	/**
	 * Most setup wizard screen events follow this pattern: a SetupWizard context event with no
	 * device info, plus the current type from addType when the application is non-null.
	 */
	public static EventWrapper notificationShownEvent(Application application) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_show_notification", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	public static EventWrapper welcomePageShownEvent(Application application) {
		return createContextEvent("SetupWizard", "sw_show_welcome_page", null,
				"setup-wizard");
	}

	public static EventWrapper pressNotNowEvent(Application application) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_press_not_now", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	public static EventWrapper termsAndConditionsShownEvent(
			Application application) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_show_terms_and_conditions", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	public static EventWrapper summaryScreenPressNextEvent(
			Application application) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_summary_screen_press_next", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	public static EventWrapper wifiPopupShownEvent(Application application) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_show_wifi_popup", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	public static EventWrapper wifiPopupUseMobileEvent(Application application) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_wifi_popup_press_use_mobile_network", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	public static EventWrapper wifiPopupUseWifiEvent(Application application) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_wifi_popup_press_use_wifi", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	/**
	 * Modelled as a request event with delivery false, so like other request events it can return
	 * null.
	 */
	public static EventWrapper universalLoginAppShownEvent(String name,
			String context) {
		return createRequestEvent(name, context,
				"Universal Login App screen is shown", "vf-ula", "HTTP/1.1",
				"GET", "setup-wizard", "sw_show_universal_login_app",
				false);
	}

	public static EventWrapper universalLoginAppBackEvent(Application application) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_universal_login_app_press_back", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	public static EventWrapper summaryScreenShownEvent(Application application) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_show_summary_screen", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	public static EventWrapper summaryScreen2ShownEvent(Application application) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_show_summary_screen_2", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	/**
	 * Uses its own backend and the normal use case, with delivery true.
	 */
	public static EventWrapper idmTokenAttributesEvent(String name,
			String context) {
		return createRequestEvent(
				name,
				context,
				"Sent when Updates client retrieves individual information based on SSO token",
				"vf-lifecycle", "HTTP/1.1", "GET", "normal",
				"sw_call_idm_get_token_attributes", true);
	}

	public static EventWrapper summaryScreen2NextEvent(Application application) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_summary_screen_2_press_next", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	public static EventWrapper summaryScreen2CancelEvent(Application application) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_summary_screen_2_press_cancel", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	/**
	 * Internal events like this one pass a sentence as eventKey and a null exception; the
	 * event-action names the step.
	 */
	public static EventWrapper idmTokenRetrievedEvent() {
		return createInternalEvent(
				"Setup Wizard has extracted IDM SSO token from cookie", null,
				"setup-wizard", "sw_idm_retrieve_token");
	}

	public static EventWrapper activationPageShownEvent(Application application) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_show_activation_page", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	public static EventWrapper activationPageNextEvent(Application application) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_activation_page_press_next", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	public static EventWrapper activationPageTryAgainEvent(
			Application application) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_activation_page_press_try_again", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	public static EventWrapper resumeNotificationShownEvent(
			Application application) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_show_resume_notification", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	public static EventWrapper resumeWizardClickedEvent(Application application) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_click_resume_wizard", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	/**
	 * Like the other POST requests to the same backend, this one sets delivery true. Its payload
	 * text contains escaped quotes.
	 */
	public static EventWrapper startStatusDetectionEvent(String name,
			String context) {
		return createRequestEvent(name, context,
				"Setup Wizard requested \"Start\" status from server.",
				"vf-updates-mgmt-server", "HTTP/1.1", "POST", "normal",
				"sw_perform_start_status_detection", true);
	}

	/**
	 * createInternalEvent never returns null, so individual_id can be put directly on the wrapper.
	 * A null id is passed to putPayload unchanged.
	 */
	public static EventWrapper universalLoginSuccessEvent(String id) {
		EventWrapper event = createInternalEvent(
				"sent when user has successfully registered/logged in via ULA",
				null, "setup-wizard", "sw_universal_login_app_successful");
		event.putPayload("individual_id", id);
		return event;
	}

	public static EventWrapper selectServiceEvent(Application application) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_select_service", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	public static EventWrapper serviceDetailsPageShownEvent(
			Application application) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_show_service_details_page", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	public static EventWrapper finishWizardEvent() {
		return createContextEvent("SetupWizard", "sw_finish_wizard", null,
				"setup-wizard");
	}

	public static EventWrapper oemTriggerReceivedEvent() {
		return createInternalEvent(
				"Sent when the OEM Setup Wizard Trigger was received. Includes the intent name",
				null, "setup-wizard", "sw_receive_oem_trigger");
	}

	public static EventWrapper autologinEvent() {
		return createInternalEvent(
				"Sent when the autologin request has been performed. Contains the result",
				null, "setup-wizard", "sw_perform_autologin");
	}

	public static EventWrapper stickyNotificationShownEvent() {
		return createContextEvent("SetupWizard", "sw_show_sticky_notification",
				null, "setup-wizard");
	}

	public static EventWrapper stickyNotificationRemovedEvent() {
		return createContextEvent("SetupWizard",
				"sw_remove_sticky_notification", null, "setup-wizard");
	}

	public static EventWrapper wizardStatusCheckEvent() {
		return createInternalEvent(
				"Check Setup Wizard status locally on device", null,
				"setup-wizard", "sw_check_setup_wizard_status");
	}

	public static EventWrapper eligibilityCheckEvent() {
		return createInternalEvent(
				"Check in flagset if SeW shall be shown", null, "setup-wizard",
				"sw_check_setup_wizard_eligibility");
	}

	public static EventWrapper autoUpgradeFlagCheckEvent() {
		return createInternalEvent(
				"Created when Updates checks the information from the flagset if an auto upgrade shall be performed.",
				null, "setup-wizard", "sw_check_auto_upgrade_flag");
	}

	public static EventWrapper wizardStatusSetEvent() {
		return createInternalEvent("Set Setup Wizard status locally on device",
				null, "setup-wizard", "sw_set_setup_wizard_status");
	}

	public static EventWrapper waitForOemTriggerEvent() {
		return createInternalEvent(
				"Sent when Setup Wizard is \"ready\" and starts listening for the OEM Setup Wizard Trigger (and/or for user to click on non HP notification).",
				null, "setup-wizard", "sw_wait_for_oem_trigger");
	}

	/**
	 * The numbers become strings through concatenation; for example, reminderNumber 2 and alarm 5
	 * give the payload values "2" and "5".
	 */
	public static EventWrapper remindLaterEvent(int reminderNumber, int alarm) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_click_remind_me_later", null, "setup-wizard");
		addPayload(event, "reminder_number", "" + reminderNumber);
		addPayload(event, "alarm", "" + alarm);
		return event;
	}

	public static EventWrapper startWizardClickEvent() {
		return createContextEvent("SetupWizard", "sw_click_start_wizard", null,
				"setup-wizard");
	}

	public static EventWrapper notificationRemovedEvent() {
		return createContextEvent("SetupWizard", "sw_remove_notification",
				null, "setup-wizard");
	}

	/**
	 * notificationType is stored under notification_type exactly as given; no type from
	 * SettingsManager is added.
	 */
	public static EventWrapper notificationSwipedEvent(String notificationType) {
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_swipe_notification", null, "setup-wizard");
		addPayload(event, "notification_type", notificationType);
		return event;
	}

	/**
	 * Unlike the screens built with createContextEvent, the welcome and roaming events pass the
	 * application to createClientEvent. They therefore also carry the msisdn, country and device
	 * fields, and a non-null application must be the HugoApplication.
	 */
	public static EventWrapper welcomeNextEvent(Application application) {
		EventWrapper event = createClientEvent(application, "SetupWizard",
				"sw_welcome_page_press_next", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	public static EventWrapper roamingPopupShownEvent(Application application) {
		EventWrapper event = createClientEvent(application, "SetupWizard",
				"sw_show_roaming_popup", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	public static EventWrapper roamingPopupStartEvent(Application application) {
		EventWrapper event = createClientEvent(application, "SetupWizard",
				"sw_roaming_popup_press_start", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	public static EventWrapper roamingPopupLaterEvent(Application application) {
		EventWrapper event = createClientEvent(application, "SetupWizard",
				"sw_roaming_popup_press_later", null, "setup-wizard");
		addType(application, event);
		return event;
	}

	/**
	 * The no network popup events use the Updates context and the normal use case. They get device
	 * info but no type payload.
	 */
	public static EventWrapper noNetworkPopupShownEvent(Application application) {
		EventWrapper event = createClientEvent(application, "Updates",
				"show_no_network_popup", null, "normal");
		return event;
	}

	public static EventWrapper noNetworkPopupYesEvent(Application application) {
		EventWrapper event = createClientEvent(application, "Updates",
				"no_network_popup_press_yes", null, "normal");
		return event;
	}

	public static EventWrapper noNetworkPopupNoEvent(Application application) {
		EventWrapper event = createClientEvent(application, "Updates",
				"no_network_popup_press_no", null, "normal");
		return event;
	}

	/**
	 * method must be non-null. It is upper-cased for the verb, so "post" becomes "POST".
	 */
	public static EventWrapper httpRequestErrorEvent(String name,
			String context, String method) {
		return createRequestEvent(name, context,
				"Sent when there's an error in a HTTP request.",
				"vf-updates-mgmt-server", "HTTP/1.1", method.toUpperCase(),
				"normal", "http_request_error", true);
	}

	public static EventWrapper finalDialogShownEvent(
			final Application application, final String packageName) {
		// SmapiController.sendFinalDialogShown is called as soon as this factory runs, before the
		// wrapper exists. That report is sent even if the returned wrapper is never passed to
		// sendEvent.
		SmapiController.getInstance().sendFinalDialogShown(packageName);
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_show_final_dialog", null, "setup-wizard");
		addType(application, event);
		addPayload(event, "package_name", packageName);
		return event;
	}

	public static EventWrapper finalDialogOpenEvent(Application application,
			String packageName) {
		// The SmapiController touch label sw_final_dialog_open differs from the event name
		// sw_show_final_dialog_press_open. As in finalDialogShownEvent, this report is sent when
		// the wrapper is created, not when sendEvent runs.
		SmapiController.getInstance().sendButtonTouch("sw_final_dialog_open",
				packageName);
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_show_final_dialog_press_open", null, "setup-wizard");
		addType(application, event);
		addPayload(event, "package_name", packageName);
		return event;
	}

	public static EventWrapper finalDialogCloseEvent(Application application,
			String packageName) {
		// Mirrors finalDialogOpenEvent, using the close label and the close event name.
		SmapiController.getInstance().sendButtonTouch("sw_final_dialog_close",
				packageName);
		EventWrapper event = createContextEvent("SetupWizard",
				"sw_show_final_dialog_press_close", null, "setup-wizard");
		addType(application, event);
		addPayload(event, "package_name", packageName);
		return event;
	}
}
