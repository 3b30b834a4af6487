/*
 * Trace event backed by a single pooled spare instance. Each static factory takes an Event from
 * obtain, resets it with a fresh trace id, timestamp and base attributes, then adds type-specific
 * attributes and a summary. Request events can then be chained with a response code, a round-trip
 * time and headers. recycle stores the event as the spare that the next obtain hands out, so a
 * recycled event must not be touched again: the next factory call clears and refills it.
 */
package com.ixvoza.lib.sec;

import com.ixvoza.lib.sec.config.LifecycleCache;
import com.ixvoza.lib.sec.connectivity.Clock;
import com.ixvoza.lib.sec.util.CursorUtils;
import com.ixvoza.lib.sec.util.ParamUtils;
import com.ixvoza.lib.sec.util.SecLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Event {
   /**
    * reset uses this to write x-vf-trace-timestamp as date, time to the millisecond and a numeric
    * zone offset such as +0100. Locale.UK fixes the digit and symbol format.
    */
   private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.UK);
   /**
    * The spare event waiting for reuse. obtain takes it and sets this back to null, and recycle
    * stores the returned event here.
    */
   private static Event instance = null;

   /**
    * Holds every attribute of the event. reset clears this map rather than replacing it, so one
    * map lives for the whole life of the instance.
    */
   private Map<String, String> attributes;
   private EventType type;
   /**
    * Set in reset from Clock.now(), and formatted into the x-vf-trace-timestamp attribute.
    */
   private long timestamp;
   private long duration;
   private String detail;
   private String summary;
   /**
    * A new random id from ParamUtils.randomId() on each reset. It is written as
    * x-vf-trace-transaction-id and passed to the use-case lookup in addUseCaseId.
    */
   private String traceId;
   /**
    * withUseCase sets this and useCaseEnabled, and reset clears both. addUseCaseId reads them.
    */
   private String useCaseKey;
   private boolean useCaseEnabled;

   /**
    * action is required, while context and tags may be null. A null shows in the summary as the
    * word null, e.g. Action[tap] Context[null] Tags[null].
    */
   public static Event createClientEvent(String action, String context, String tags) {
      Event event = obtain();
      event.reset(EventType.CLIENT);

      if (action == null) {
         throw new InvalidParameterException("action must not be NULL");
      }
      ParamUtils.putIfNotNull(event.getAttributes(), "event-action", action);
      ParamUtils.putIfNotNull(event.getAttributes(), "event-context", context);
      ParamUtils.putIfNotNull(event.getAttributes(), "event-tags", tags);
      event.summary = "Action[" + action + "] Context[" + context + "] Tags[" + tags + "]";

      return event;
   }

   /**
    * traceDestination, protocol, url and method are required, while description and body may be
    * null. The url is parsed as a URI and stored whole and in parts, and the body is stored
    * stripped and parsed.
    */
   public static Event createRequestEvent(String description, String traceDestination, String protocol, String url, String method, String body) throws MalformedURLException {
      Event event = obtain();
      event.reset(EventType.REQUEST);

      if (traceDestination == null) {
         throw new InvalidParameterException("traceDestination must not be NULL");
      }
      if (protocol == null) {
         throw new InvalidParameterException("protocol must not be NULL");
      }
      if (url == null) {
         throw new InvalidParameterException("url must not be NULL");
      }
      if (method == null) {
         throw new InvalidParameterException("method must not be NULL");
      }

      ParamUtils.putIfNotNull(event.getAttributes(), "event-description", description);
      ParamUtils.putIfNotNull(event.getAttributes(), "x-vf-trace-destination", traceDestination);
      ParamUtils.putIfNotNull(event.getAttributes(), "request-protocol", protocol);

      try {
         URI uri = new URI(url);
         ParamUtils.putIfNotNull(event.getAttributes(), "request-url", url);
         ParamUtils.putIfNotNull(event.getAttributes(), "request-url-path", uri.getPath());
         ParamUtils.putIfNotNull(event.getAttributes(), "request-url-qs", uri.getQuery());
         // The parsed query parameters are added with the request-url-qs. prefix, alongside the
         // raw query string stored above.
         ParamUtils.putAllWithPrefix(event.getAttributes(), "request-url-qs.", ParamUtils.parseQuery(uri.getQuery()));
         ParamUtils.putIfNotNull(event.getAttributes(), "request-url-fragment", uri.getFragment());
         ParamUtils.putIfNotNull(event.getAttributes(), "request-method", method);
      } catch (URISyntaxException e) {
         // A URISyntaxException is rethrown as MalformedURLException, so callers handle a single
         // checked type. The new exception carries no message or cause.
         throw new MalformedURLException();
      }

      if (body != null) {
         // Strip line breaks
         final String sanitizedBody = body.replace("\n", "").replace("\r", "");
         // For example, "a=1\r\nb=2" is stored as "a=1b=2". The same stripped text is parsed as a
         // query string into request-body. attributes.
         ParamUtils.putIfNotNull(event.getAttributes(), "request-body", sanitizedBody);
         ParamUtils.putAllWithPrefix(event.getAttributes(), "request-body.", ParamUtils.parseQuery(sanitizedBody));
      }

      // The summary is built from the raw url, not from the parsed parts.
      event.summary = "Description[" + description + "] URL[" + url + "]";

      return event;
   }

   /**
    * The exception is optional. When one is given, its full stack trace is rendered to text and
    * stored as stack-trace. The summary carries only the description.
    */
   public static Event createInternalEvent(String description, Throwable exception) {
      Event event = obtain();
      event.reset(EventType.INTERNAL);

      ParamUtils.putIfNotNull(event.getAttributes(), "event-description", description);
      event.summary = "Description[" + description + "]";

      if (exception != null) {
         PrintWriter stackTrace = null;
         try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stackTrace = new PrintWriter(stream);
            exception.printStackTrace(stackTrace);
            // PrintWriter buffers its output, so it must be flushed before the byte stream is
            // read, or part of the trace could be missing from the string.
            stackTrace.flush();
            String stackTraceStr = stream.toString();
            ParamUtils.putIfNotNull(event.getAttributes(), "stack-trace", stackTraceStr);
         } finally {
            CursorUtils.closeQuietly(stackTrace);
         }
      }

      return event;
   }

   /**
    * Reached only through obtain, when no spare instance is held. Events are created through the
    * static factories.
    */
   private Event() {
      this.attributes = new HashMap<>();
      SecLog.logWarning("Create a new blank event");
   }

   /**
    * Valid only on REQUEST events. The status is stored as a decimal string, so 404 becomes "404".
    */
   public Event recordResponse(int status, long roundTripTime) {
      if (this.type != EventType.REQUEST) {
         throw new IllegalStateException("Only call this method for Request events");
      }

      ParamUtils.putIfNotNull(this.getAttributes(), "response-code", String.valueOf(status));
      ParamUtils.putIfSet(this.getAttributes(), "round-trip-time", roundTripTime);

      return this;
   }

   /**
    * Valid only on REQUEST events. Each header is stored under request-header.<name>, so Accept
    * becomes request-header.Accept. A repeated name replaces the earlier value because attributes
    * is a map.
    */
   public Event addRequestHeader(String name, String value) {
      if (this.type != EventType.REQUEST) {
         throw new IllegalStateException("Only call this method for Request events");
      }

      if (name == null) {
         throw new InvalidParameterException("key must not be NULL");
      }

      if (value == null) {
         throw new InvalidParameterException("value must not be NULL");
      }

      if (value != null) {
         this.attributes.put("request-header." + name, value);
      }
      return this;
   }

   /**
    * Follows the same rules as addRequestHeader, with keys prefixed by response-header.
    */
   public Event addResponseHeader(String name, String value) {
      if (this.type != EventType.REQUEST) {
         throw new IllegalStateException("Only call this method for Request events");
      }

      if (name == null) {
         throw new InvalidParameterException("key must not be NULL");
      }

      if (value == null) {
         throw new InvalidParameterException("value must not be NULL");
      }

      if (value != null) {
         this.attributes.put("response-header." + name, value);
      }
      return this;
   }

   /**
    * Puts the pair directly, with no null check or type check. An existing key, including a base
    * attribute written by reset, is overwritten.
    */
   public Event addAttribute(String key, String value) {
      this.attributes.put(key, value);
      return this;
   }

   /**
    * Only stores the key and the optional flag, as useCaseKey and useCaseEnabled. They take effect
    * when addUseCaseId is called.
    */
   public Event withUseCase(String useCaseKey, boolean optional) {
      this.useCaseKey = useCaseKey;
      this.useCaseEnabled = optional;
      return this;
   }

   public long getTimestamp() {
      return timestamp;
   }

   public Map<String, String> getAttributes() {
      return attributes;
   }

   public String getDetail() {
      return detail;
   }

   public long getDuration() {
      return duration;
   }

   public void addUseCaseId(LifecycleCache cache) {
      // Looks up a use-case name in the cache from the stored key, the flag and this event's trace
      // id, and records it as x-vf-trace-usecase-id. Call withUseCase first, or the lookup
      // receives a null key and false.
      ParamUtils.putIfNotNull(this.attributes, "x-vf-trace-usecase-id", cache.getUseCaseName(useCaseKey, useCaseEnabled, traceId));
   }

   /**
    * Returns this Event to the shared instance. The current event should not be used
    * after calling this method.
    */
   public synchronized void recycle() {
      // Replaces any spare already held, so the pool keeps only the most recently recycled event.
      Event.instance = this;
   }

   @Override
   public String toString() {
      // The type prints as its lowercase value, e.g. Type[client] followed by that event's
      // summary.
      return "Type[" + this.type + "] " + this.summary;
   }

   /**
    * Hands out the spare and empties the slot. Two calls without a recycle in between therefore
    * give two distinct events.
    */
   private static synchronized Event obtain() {
      Event event;
      if (Event.instance != null) {
         event = Event.instance;
         Event.instance = null;
      } else {
         event = new Event();
      }
      return event;
   }

   /**
    * Clears summary, detail, duration, the use-case fields and all attributes, so nothing from a
    * previous use of a pooled instance carries over. It then sets the type, a new trace id, the
    * timestamp and the three base attributes.
    */
   private void reset(EventType eventType) {
      if (eventType == null) {
         throw new InvalidParameterException("type must not be NULL");
      }
      this.attributes.clear();
      this.summary = null;
      this.detail = null;
      this.duration = 0;
      this.useCaseKey = null;
      this.useCaseEnabled = false;

      this.type = eventType;
      this.traceId = ParamUtils.randomId();
      this.timestamp = Clock.now();

      ParamUtils.putIfNotNull(this.attributes, "event-type", eventType.toString());
      ParamUtils.putIfNotNull(this.attributes, "x-vf-trace-transaction-id", this.traceId);
      // Formatted from the same Clock value stored in timestamp, so getTimestamp and this
      // attribute describe the same instant.
      ParamUtils.putIfNotNull(this.attributes, "x-vf-trace-timestamp", this.dateFormat.format(new Date(this.timestamp)));
   }
}
