// Stand-in for io.adtrace.sdk.AdTraceEvent (the AdTrace ad-tracking SDK, which no registry here
// serves): an event token and its revenue, nothing more.
package io.adtrace.sdk;

public class AdTraceEvent {
    private final String eventToken;
    private double revenue;
    private String currency;

    public AdTraceEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public String getEventToken() {
        return eventToken;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }
}
