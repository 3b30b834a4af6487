/*
 * Holds one precompiled matcher for each template placeholder. Each pattern goes through
 * Pattern.quote, so the dollar sign and braces match literally instead of acting as regex syntax.
 * Every matcher starts on an empty input, so a caller must reset it onto the template text before
 * searching or replacing, for example appName.reset(text).replaceAll(value). Each is a single
 * static instance shared by every caller, and a Matcher keeps its input and position between
 * calls.
 */
package com.ixvoza.vodafone360updates.sew.gui.template;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matchers for the tokens that can be used in the templates
 */
public final class TemplateTokens {
	/**
	 * Example: reset onto "Update ${appname} now" and replaced with "X", this gives "Update X
	 * now". The token must match in lowercase exactly, because no case-insensitive flag is set.
	 */
	public static final Matcher appName = Pattern.compile(Pattern.quote("${appname}")).matcher("");
	public static final Matcher appVersion = Pattern.compile(Pattern.quote("${appversion}")).matcher("");
	public static final Matcher updVersion = Pattern.compile(Pattern.quote("${updversion}")).matcher("");
	public static final Matcher appDescription = Pattern.compile(Pattern.quote("${appdescription}")).matcher("");
	public static final Matcher updDescription = Pattern.compile(Pattern.quote("${upddescription}")).matcher("");
	public static final Matcher appSummary = Pattern.compile(Pattern.quote("${appsummary}")).matcher("");
	public static final Matcher updSummary = Pattern.compile(Pattern.quote("${updsummary}")).matcher("");
	public static final Matcher termsAndConditions = Pattern.compile(Pattern.quote("${termsnconditions}")).matcher("");
	public static final Matcher appSize = Pattern.compile(Pattern.quote("${appsize}")).matcher("");
	public static final Matcher day = Pattern.compile(Pattern.quote("${day}")).matcher("");
	public static final Matcher month = Pattern.compile(Pattern.quote("${month}")).matcher("");
	public static final Matcher year = Pattern.compile(Pattern.quote("${year}")).matcher("");
	public static final Matcher counter = Pattern.compile(Pattern.quote("${counter}")).matcher("");
	public static final Matcher total = Pattern.compile(Pattern.quote("${total}")).matcher("");
	public static final Matcher appList = Pattern.compile(Pattern.quote("${applist}")).matcher("");
	public static final Matcher msisdn = Pattern.compile(Pattern.quote("${msisdn}")).matcher("");
	public static final Matcher email = Pattern.compile(Pattern.quote("${email}")).matcher("");
	public static final Matcher serviceName = Pattern.compile(Pattern.quote("${service_name}")).matcher("");
	public static final Matcher service = Pattern.compile(Pattern.quote("${service}")).matcher("");
	public static final Matcher services = Pattern.compile(Pattern.quote("${services}")).matcher("");
	/**
	 * Underscored tokens are separate literals. ${services} does not match inside
	 * ${installed_services}, because "${" must come directly before "services".
	 */
	public static final Matcher installedServices = Pattern.compile(Pattern.quote("${installed_services}"))
            .matcher("");
	public static final Matcher notInstalledServices = Pattern.compile(Pattern.quote("${not_installed_services}"))
            .matcher("");
	public static final Matcher selected = Pattern.compile(Pattern.quote("${selected}")).matcher("");
	/**
	 * Built from the same ${total} literal as total, so both matchers find the same text.
	 */
	public static final Matcher totalAlt = Pattern.compile(Pattern.quote("${total}")).matcher("");
}
