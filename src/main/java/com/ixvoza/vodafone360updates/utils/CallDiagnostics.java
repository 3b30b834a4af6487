/*
 * Dumps the radio log buffer once through logcat, keeps every line holding one of four fixed
 * markers, and returns them as a JSON object string. The whole process output is read into memory
 * first. extractLogLines then scans that one buffer once per marker, and each list becomes a JSON
 * array in log order.
 */
package com.ixvoza.vodafone360updates.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallDiagnostics {

    private static JSONArray toJsonArray(final List<String> list)
    {
        final JSONArray jsonArray = new JSONArray();
        for (String string : list)
        {
            jsonArray.put(string);
        }
        return jsonArray;
    }

    private static void extractLogLines(final String searchString, final StringBuilder log,
            final List<String> out)
    {
        // Any null argument makes this a no-op and leaves out unchanged.
        if (out == null || searchString == null || log == null)
        {
            return;
        }

        try
        {
            int index = 0;
            // find all occurrences of the search string
            while ((index = log.indexOf(searchString, index)) > -1)
            {
                int start, end;
                // A line runs from the newline before the match to the newline after it. For "a\nx
                // onDisconnect: 3\n" with the match at 4, start is 1, end is 19, and "x
                // onDisconnect: 3" is added. A match on the first line or on a last line with no
                // trailing newline is skipped.
                if ((start = log.lastIndexOf("\n", index)) > -1
                        && (end = log.indexOf("\n", index)) > -1
                        && start < end)
                {
                    // "\n" is one character
                    out.add(log.substring(start + 1, end));
                }
                // Moving on by one continues the search past this match, so a line holding the
                // marker twice is added twice.
                index++;
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Collects the call related lines of the radio log and returns them as JSON.
     *
     */
    public static String collectCallDiagnostics() throws IOException, JSONException
    {
        Process process;
        final List<String> lastCallFailCauses = new ArrayList<>();
        final List<String> disconnectCauses = new ArrayList<>();
        final List<String> connectTimes = new ArrayList<>();
        final List<String> alertingTimes = new ArrayList<>();

        // the onDisconnect lines are in the radio log buffer
        process = Runtime.getRuntime().exec("logcat -v time -d -b radio");

        BufferedInputStream bufferedInputStream = new BufferedInputStream(
                process.getInputStream());
        byte[] line = new byte[90];
        int n = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads in chunks of up to 90 bytes until end of stream; the bytes are decoded below with
        // the platform default charset.
        while ((n = bufferedInputStream.read(line)) > 0)
        {
            baos.write(line, 0, n);
        }

        StringBuilder log = new StringBuilder(baos.toString());
        bufferedInputStream.close();

        extractLogLines("< LAST_CALL_FAIL_CAUSE", log, lastCallFailCauses);
        extractLogLines("onDisconnect:", log, disconnectCauses);
        extractLogLines("connectTime=", log, connectTimes);
        extractLogLines(",ALERTING,", log, alertingTimes);

        JSONObject json = new JSONObject();
        json.put("call-fail-cause", CallDiagnostics.toJsonArray(lastCallFailCauses));
        json.put("disconnect-cause", CallDiagnostics.toJsonArray(disconnectCauses));
        json.put("connect-time", CallDiagnostics.toJsonArray(connectTimes));
        json.put("alerting-time", CallDiagnostics.toJsonArray(alertingTimes));

        return json.toString();
    }

}
