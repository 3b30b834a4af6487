/*
 * Id and value pair, written as one persona element and stored as "id,,value|".
 */
package com.ixvoza.vodafone360updates.sew.request;

public class Persona {
	String id;
	String value;
	
	public Persona(String id, String value){
		this.id=id;
		this.value=value;
	}
}
