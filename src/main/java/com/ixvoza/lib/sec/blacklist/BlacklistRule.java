/*
 * Holds one blacklist rule built from up to three optional pattern strings and tests an Event's
 * attributes against them. Each pattern is classified once in the constructor by where its
 * asterisks sit, and matches later uses that stored type to pick a comparison in matchesPattern. A
 * null action or context places no constraint, and every non-null part must match for the rule to
 * match.
 */
package com.ixvoza.lib.sec.blacklist;

import com.ixvoza.lib.sec.Event;
import com.ixvoza.lib.sec.util.SecLog;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class BlacklistRule {

	private String action;
	private PatternType actionType;
	private String context;
	private PatternType contextType;
	private ArrayList<String> tags;
	private ArrayList<PatternType> tagTypes;

	public BlacklistRule(String action, String context, String tags) {
		this.action = action;
		this.actionType = classifyPattern(action);
		this.context = context;
		this.contextType = classifyPattern(context);
		this.tags = new ArrayList<String>();
		this.tagTypes = new ArrayList<PatternType>();

		if (tags != null) {
			// Tags are comma-separated; each token is trimmed and classified, and StringTokenizer
			// skips empty tokens, so "a,,b" gives two tags.
			StringTokenizer tokenizer = new StringTokenizer(tags, ",");
			String token;

			while (tokenizer.hasMoreTokens()) {
				token = tokenizer.nextToken();

				if (token != null) {
					this.tags.add(token.trim());
					this.tagTypes.add(classifyPattern(token.trim()));
				}
			}
		}
	}

	/**
	 * Checks the first and last characters before searching the middle, so "*x*" counts as both
	 * ends and a lone "*" also lands in WILDCARD_AT_BEGINNING_AND_END.
	 */
	private PatternType classifyPattern(String pattern) {
		if (pattern == null) {
			return PatternType.NONE;
		}

		if ((pattern.charAt(0) == '*')
				&& (pattern.charAt(pattern.length() - 1) == '*')) {
			return PatternType.WILDCARD_AT_BEGINNING_AND_END;
		} else if (pattern.charAt(0) == '*') {
			return PatternType.WILDCARD_AT_BEGINNING;
		} else if (pattern.charAt(pattern.length() - 1) == '*') {
			return PatternType.WILDCARD_AT_END;
		} else if (pattern.indexOf('*') != -1) {
			return PatternType.WILDCARD_INBETWEEN;
		} else {
			return PatternType.NONE;
		}
	}

	protected boolean matches(Event event) {
		if (event != null) {
			boolean matchesAction = true;
			boolean matchesContext = true;
			boolean matchesTags = true;

			// An event without an event-action attribute supplies null, which matchesPattern
			// rejects, so an action pattern never matches such an event.
			if (action != null) {
				if (matchesPattern((String) event.getAttributes().get(
						"event-action"), action, actionType)) {
					matchesAction = true;
					SecLog.logDebug("Action caught by blacklist-pattern: "
							+ action);
				} else {
					matchesAction = false;
				}
			}

			if (context != null) {
				if (matchesPattern((String) event.getAttributes().get(
						"event-context"), context, contextType)) {
					matchesContext = true;
					SecLog.logDebug("Context caught by blacklist-pattern: "
							+ context);
				} else {
					matchesContext = false;
				}
			}

			if ((tags == null) || (tags.size() == 0)) {
				matchesTags = true;
			} else {
				matchesTags = false;
			}

			return (matchesAction && matchesContext && matchesTags);
		}

		return false;
	}

	private boolean matchesPattern(String match, String pattern,
			PatternType pattternType) {

		if ((pattternType == null) || (match == null) || (pattern == null)) {
			return false;
		}

		switch (pattternType) {
		case NONE:
			return match.equals(pattern);
		case WILDCARD_AT_BEGINNING: {
			String matchPattern = pattern.substring(1);
			return ((match.endsWith(matchPattern)) || (match
					.equals(matchPattern)));
		}
		case WILDCARD_AT_END: {
			String matchPattern = pattern.substring(0, pattern.length() - 1);
			return ((match.startsWith(matchPattern)) || (match
					.equals(matchPattern)));
		}
		case WILDCARD_AT_BEGINNING_AND_END: {
			// For "*err*" this keeps "err" and tests contains; for a lone "*" the max keeps the
			// end at 1, giving an empty string that every non-null value contains.
			String matchPattern = pattern.substring(1,
					Math.max(1, pattern.length() - 1));
			return ((match.contains(matchPattern)) || (match
					.equals(matchPattern)));
		}
		case WILDCARD_INBETWEEN: {
			// "ab*cd" splits into "ab" and "cd", so "abXYcd" matches; a pattern with two inner
			// asterisks splits into three parts and never matches.
			String[] matchPatterns = pattern.split("\\*");
			return ((matchPatterns.length == 2)
					&& (match.startsWith(matchPatterns[0])) && (match
					.endsWith(matchPatterns[1])));
		}
		default:
			return false;
		}
	}

	@Override
	public String toString() {
		return "Action: " + action + " (" + actionType.name() + "); Context: "
				+ context + " (" + contextType.name() + ")";
	}

}
