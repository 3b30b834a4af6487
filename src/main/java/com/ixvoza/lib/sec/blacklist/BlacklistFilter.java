/*
 * Turns a JSON array of rule objects into a list of BlacklistRule entries once, at construction,
 * and then reports whether an Event is caught by at least one of them. Each rule is tested on its
 * own, so the rules combine as an OR. When no pattern text is given or the text does not parse as
 * a JSON array, the list stays null and no event is reported as blacklisted.
 */
package com.ixvoza.lib.sec.blacklist;

import com.ixvoza.lib.sec.Event;
import com.ixvoza.lib.sec.util.SecLog;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlacklistFilter
{

    /**
     * Stays null unless the pattern text parses as a JSON array; if a later element fails to read
     * as an object, the list keeps the rules added before that failure.
     */
    private LinkedList<BlacklistRule> rules;


    public BlacklistFilter(String blacklistPatterns)
    {
        if (blacklistPatterns != null)
        {
            try
            {
                JSONArray arr = new JSONArray(blacklistPatterns);
                rules = new LinkedList<BlacklistRule>();
                JSONObject object;

                SecLog.logWarning("[Client Setting] Blacklist:");

                for (int i = 0; i < arr.length(); i++)
                {
                    object = arr.getJSONObject(i);

                    if (object != null)
                    {
                        String action = null;
                        String context = null;
                        String tags = null;

                        // Each key is optional: a missing key throws here and leaves the field
                        // null, which BlacklistRule treats as no constraint on that attribute.
                        try
                        {
                            action = object.getString("event-action");
                        }
                        catch (JSONException e)
                        {}

                        try
                        {
                            context = object.getString("event-context");
                        }
                        catch (JSONException e)
                        {}

                        try
                        {
                            tags = object.getString("event-tags");
                        }
                        catch (JSONException e)
                        {}

                        BlacklistRule blacklistRule = new BlacklistRule(action, context, tags);
                        rules.add(blacklistRule);
                        SecLog.logWarning("    +---" + blacklistRule.toString());
                    }
                }
            }
            catch (JSONException e)
            {
                SecLog.logError("Failed creating blacklist.", e);
            }
            catch (Exception e)
            {
                SecLog.logError("Failed creating blacklist.", e);
            }
        }
    }


    public boolean isBlacklisted(Event event)
    {
        // An empty or never-built rule list blacklists nothing.
        if (rules == null || rules.size() == 0 || event == null)
        {
            return false;
        }

        for (BlacklistRule rule : rules)
        {
            if (rule != null && rule.matches(event))
            {
                return true;
            }
        }

        return false;

    }

}
