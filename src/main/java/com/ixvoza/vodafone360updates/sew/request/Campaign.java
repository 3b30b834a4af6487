/*
 * Plain holder for one campaign: an id, an access type and an optional map from action type to
 * value; null actions leaves out the actions element.
 */
package com.ixvoza.vodafone360updates.sew.request;

import java.util.HashMap;

public class Campaign {
	String accessType;
	String id;
	HashMap<String, String> actions = null;
	
	public Campaign(String id, String accessType, HashMap<String, String> actions){
		this.id=id;
		this.accessType=accessType;
		this.actions=actions;
	}
}
