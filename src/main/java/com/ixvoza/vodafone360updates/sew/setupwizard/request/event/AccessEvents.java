/*
 * Static factories that build reportable setup-wizard events, each named by a fixed user_action
 * and filled through putAttribute. createReporter picks the reporter type from the event name, and
 * every factory that takes an Application adds the current experience type. Because putAttribute
 * turns null into an empty string, any null argument is reported as an empty attribute.
 */
package com.ixvoza.vodafone360updates.sew.setupwizard.request.event;

import android.app.Application;

import com.ixvoza.vodafone360updates.sew.request.ActionResultRequest2;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

public class AccessEvents {

	/**
	 * Event names reported through ActionResultRequest2 instead of AccessEventRequest; matching is
	 * exact and case-sensitive.
	 */
	private static final String[] campaignActions = new String[]{
		                                                     "campaign_notification",
		                                                     "campaign_notification_action",
		                                                     "campaign_view",
		                                                     "campaign_action_clicked",
		                                                     "persona_notification" };
	
	private static boolean contains(String str, String[] array) {
		
		// A linear scan that stops at the first equal item; an empty array gives false.
		boolean result = false;
		
		for (String item: array) {
			
			if( str.equals(item) ) {
				
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	public static AccessReporter createReporter(String eventName) {
		
		// Example: "campaign_view" yields an ActionResultRequest2, while "view_page" yields an
		// AccessEventRequest with no experience attribute, since the one-argument constructor adds
		// none.
		return contains(eventName,campaignActions) ?
			     new ActionResultRequest2(eventName) :
				 new AccessEventRequest(eventName);
	}
	
	private static void addExperience(Application application, AccessEventRequest event) {
		
		// A null event is skipped; otherwise experience is set, or replaced, with the current
		// type.
		if(event != null) {
			event.putAttribute("experience", SettingsManager.getSewCurrentType(application));
		}
	}
	
	public static AccessEventRequest startSeamless(Application context) {

		
		// Only experience is reported; welcomePageNextPressed, exitWizard and finishWizard
		// likewise carry experience alone.
		return new AccessEventRequest(context,"start_seamless");
	}

	
	public static AccessEventRequest viewPage(Application context,String pageName) {

		
		// Built with the one-argument constructor followed by addExperience, which gives the same
		// attributes as the Application constructor: page_name plus experience.
		AccessEventRequest event = new AccessEventRequest("view_page");
		event.putAttribute("page_name", pageName);
		addExperience(context,event);
		
		return event;
	}

	
	public static AccessEventRequest showNotification(Application context,String timeStamp) {

		
		AccessEventRequest event = new AccessEventRequest(context,"show_notification");
		// The timestamp is stored under page_name, so the report carries it as a page_name
		// element; clickNotification does the same.
		event.putAttribute("page_name", timeStamp);
		
		return event;
	}

	
	public static AccessEventRequest clickNotification(Application context,String timeStamp) {

		
		AccessEventRequest event = new AccessEventRequest(context,"click_notification");
		event.putAttribute("page_name", timeStamp);
		
		return event;
	}

	
	public static AccessEventRequest welcomePageNextPressed(Application context) {

		
		return new AccessEventRequest(context,"welcome_page_next_pressed");
	}

	
	public static AccessEventRequest selectedService(Application context,String pageName,String service, String version) {

		
		// Reports page_name, service and version plus experience; unselectedService sends the same
		// four under its own action name.
		AccessEventRequest event = new AccessEventRequest(context,"selected_service");
		event.putAttribute("page_name", pageName);
		event.putAttribute("service", service);
		event.putAttribute("version", version);
		
		return event;
	}

	
	public static AccessEventRequest unselectedService(Application context,String pageName,String service, String version) {

		
		AccessEventRequest event = new AccessEventRequest(context,"unselected_service");
		event.putAttribute("page_name", pageName);
		event.putAttribute("service", service); 
		event.putAttribute("version", version);
		
		return event;
	}

	
	public static AccessEventRequest installService(Application context,String status,String service, String version) {

		
		// install_service, update_service and log_in_service carry status, service and version;
		// registerService omits version.
		AccessEventRequest event = new AccessEventRequest(context,"install_service");
		event.putAttribute("status", status);
		event.putAttribute("service", service);
		event.putAttribute("version", version);
		
		return event;
	}

	
	public static AccessEventRequest updateService(Application context,String status,String service, String version) {

		
		AccessEventRequest event = new AccessEventRequest(context,"update_service");
		event.putAttribute("status", status);
		event.putAttribute("service", service);
		event.putAttribute("version", version);
		
		return event;
	}

	
	public static AccessEventRequest registerService(Application context,String status,String service) {

		
		AccessEventRequest event = new AccessEventRequest(context,"register_service");
		event.putAttribute("status", status);
		event.putAttribute("service", service);
		
		return event;
	}

	
	public static AccessEventRequest logInService(Application context, String status, String service, String version) {

		
		AccessEventRequest event = new AccessEventRequest(context,"log_in_service");
		event.putAttribute("status", status);
		event.putAttribute("service", service);
		event.putAttribute("version", version);
		
		return event;
	}

	
	public static AccessEventRequest loginAppSuccessful(Application context,String pageName) {

		
		AccessEventRequest event = new AccessEventRequest(context,"login_app_successful");
		event.putAttribute("page_name", pageName);
		
		return event;
	}

	
	public static AccessEventRequest exitWizard(Application context) {

		
		return new AccessEventRequest(context,"exit_wizard");
	}

	
	public static AccessEventRequest finishWizard(Application context) {

		
		return new AccessEventRequest(context,"finish_wizard");
	}

	
	public static AccessEventRequest detectStartStatus(Application context,boolean ready) {

		
		AccessEventRequest event = new AccessEventRequest(context,"detect_start_status");
		// The concatenation gives "true" or "false", so status is always one of those two strings.
		event.putAttribute("status", "" + ready);
		
		return event;
	}

	
	public static AccessEventRequest pressBack(Application context,String pageName) {

		
		// Each press and resume factory from here on sends only page_name and experience, so a
		// null page name is reported as empty.
		AccessEventRequest event = new AccessEventRequest(context,"press_back");
		event.putAttribute("page_name", pageName);
		
		return event;
	}

	
	public static AccessEventRequest pressCancel(Application context,String pageName) {

		
		AccessEventRequest event = new AccessEventRequest(context,"press_cancel");
		event.putAttribute("page_name", pageName);
		
		return event;
	}

	
	public static AccessEventRequest pressNext(Application context,String pageName) {

		
		AccessEventRequest event = new AccessEventRequest(context,"press_next");
		event.putAttribute("page_name", pageName);
		
		return event;
	}

	
	public static AccessEventRequest pressTryAgain(Application context,String pageName) {

		
		AccessEventRequest event = new AccessEventRequest(context,"press_try_again");
		event.putAttribute("page_name", pageName);
		
		return event;
	}

	
	public static AccessEventRequest pressUseMobileNetwork(Application context,String pageName) {

		
		AccessEventRequest event = new AccessEventRequest(context,"press_use_mobile_network");
		event.putAttribute("page_name", pageName);
		
		return event;
	}

	
	public static AccessEventRequest pressUseWifi(Application context,String pageName) {

		
		AccessEventRequest event = new AccessEventRequest(context,"press_use_wifi");
		event.putAttribute("page_name", pageName);
		
		return event;
	}

	
	public static AccessEventRequest resumeWizard(Application context,String pageName) {

		
		AccessEventRequest event = new AccessEventRequest(context,"resume_wizard");
		event.putAttribute("page_name", pageName);
		
		return event;
	}
}
