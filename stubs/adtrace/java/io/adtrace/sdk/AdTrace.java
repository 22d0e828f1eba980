// Stand-in for io.adtrace.sdk.AdTrace (the AdTrace ad-tracking SDK, which no registry here
// serves). Nothing leaves the app: trackEvent only adds the event to TRACKED_EVENTS, which a test
// may read (and clear).
package io.adtrace.sdk;

import java.util.ArrayList;
import java.util.List;

public class AdTrace {
    public static final List<AdTraceEvent> TRACKED_EVENTS = new ArrayList<>();

    private AdTrace() {
    }

    public static void trackEvent(AdTraceEvent event) {
        TRACKED_EVENTS.add(event);
    }
}
