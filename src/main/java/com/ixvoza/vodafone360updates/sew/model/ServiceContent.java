package com.ixvoza.vodafone360updates.sew.model;

/**
 * One row of the service contents table: an image or other content the Setup Wizard shows,
 * with the path it is stored under and its version. Filled by column name.
 */
public class ServiceContent {

	/**
	 * Field names must match the table's column names, because rows are filled by name.
	 */
	public int _id;
	public String content_id;
	public String content_path;
	public String content_version;
}
