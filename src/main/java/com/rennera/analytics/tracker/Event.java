package com.rennera.analytics.tracker;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>One tracker event: a name and its params. Queued by TrackerSession.submitTask, which attaches
 * the session, and sent over HTTP to the session's domain when it runs<p>
 *
 */
public class Event implements Runnable {
    /**
     * <p>name of the event<p>
     *
     */
    private final String name;
    /**
     * <p>params in the order they were added<p>
     *
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    /**
     * <p>session the event is sent for, set by attach<p>
     *
     */
    private TrackerSession session;

    public Event(String name){
        this.name = name;
    }

    public void addParam(String key, String value){
        params.put(key, value);
    }

    public void attach(TrackerSession session){
        this.session = session;
    }

    /**
     * <p>Name and params in one line, e.g. "APPLY_PRESET_ACTION {presetCode=A1}"<p>
     *
     */
    public String toLogString(){
        return name + " " + params;
    }

    @Override
    public void run(){
        Map<String, String> query = new LinkedHashMap<>();
        query.put("ce_name", name);
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.put("ce_" + param.getKey(), param.getValue());
        }
        send(session, "ce", query);
    }

    /**
     * <p>Sends one GET to http://domain/track/endpoint/ with the visitor, device and session
     * values followed by the given query. Failures are printed and dropped<p>
     *
     */
    static void send(TrackerSession session, String endpoint, Map<String, String> query){
        HttpURLConnection connection = null;
        try {
            WoopraTracker tracker = session.getTracker();
            Map<String, String> values = new LinkedHashMap<>();
            values.put("host", session.getName());
            values.put("cookie", tracker.getCookie().getCookieValue());
            values.put("timeout", String.valueOf(session.getTimeoutSeconds() * 1000));
            values.put("app", tracker.getDeviceInfo().getAppIdentifier());
            values.put("screen", tracker.getDeviceInfo().getResolution());
            values.put("language", tracker.getDeviceInfo().getLocale());
            for (Map.Entry<String, String> property : tracker.getCookie().getProperties().entrySet()) {
                values.put("cv_" + property.getKey(), property.getValue());
            }
            values.putAll(query);

            StringBuilder url = new StringBuilder()
                    .append("http://").append(session.getName())
                    .append("/track/").append(endpoint).append("/?");
            for (Map.Entry<String, String> value : values.entrySet()) {
                if (value.getValue() == null) {
                    continue;
                }
                url.append(encode(value.getKey())).append("=")
                        .append(encode(value.getValue())).append("&");
            }
            url.setLength(url.length() - 1);

            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", tracker.getDeviceInfo().getUserAgent());
            connection.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
