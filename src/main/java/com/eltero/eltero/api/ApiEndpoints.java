package com.eltero.eltero.api;

public final class ApiEndpoints {

    /**
     * Evaluated during class initialization; the fields below keep that first result.
     */
    public static String getBaseUrl() {
        return route("https://api.service.example");
    }

    /**
     * The one setting that points the app's hosts at another machine: the system property
     * "eltero.server" (e.g. http://127.0.0.1:8089) replaces the scheme and host of a URL. Unset, the
     * hosts written in the code stay.
     */
    public static String route(String url) {
        String server = System.getProperty("eltero.server");
        return server == null || url == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
    }

    /**
     * The method call keeps these from being compile-time constants, so callers don't inline them.
     */
    public static final String loginUrl = getBaseUrl() + "/app_api/api_login";
    public static final String registerUrl = getBaseUrl() + "/app_api/register";
    public static final String activateUrl = getBaseUrl() + "/app_api/activate";
    public static final String smsActivationUrl = getBaseUrl() + "/app_api/sms_activation";
    public static final String checkBalanceUrl = getBaseUrl() + "/app_api/checkbalance";
    public static final String sendToInfoBlastUrl = getBaseUrl() + "/app_api/sendtoinfoblast";
    public static final String authUrl = getBaseUrl() + "/portal/auth";
    public static final String roamingUrl = getBaseUrl() + "/app_api/roaming";
}
