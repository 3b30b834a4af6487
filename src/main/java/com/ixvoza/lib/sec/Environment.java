/*
 * Three deployment targets, each fixing a token endpoint, a SEC endpoint and an events endpoint.
 * urlFor picks one of the three per request.
 */
package com.ixvoza.lib.sec;

public enum  Environment {
    PROD(
        "https://api.provider.example/2/oauth/access-token",
        "https://api.provider.example/sec",
        "https://events.provider.example"
    ),
    REFERENCE(
        "https://apisit.provider.example/2/oauth/access-token",
        "https://apisit.provider.example/sec",
        "https://events-pre.provider.example"
    ),
    DEV_QA(
        "http://10.0.2.2:8888/oauth.php",
        "http://10.0.2.2:8888/homedoc.php",
        "http://10.0.2.2:8888/homedoc-sec.php"
    );
    private String tokenUrl;
    private String secUrl;
    private String eventsUrl;

    private Environment(String tokenUrl, String secUrl, String eventsUrl) {
        this.tokenUrl = tokenUrl;
        this.secUrl = secUrl;
        this.eventsUrl = eventsUrl;
    }

    /**
     * isTokenUrl wins over isEventUrl. Both true gives the token URL, only isEventUrl gives the
     * events URL, and both false gives the SEC URL.
     */
    public String urlFor(boolean isTokenUrl, boolean isEventUrl) {
        return (isTokenUrl ? tokenUrl : (isEventUrl ? eventsUrl : secUrl));
    }
}
