/*
 * Builds Gson instances that write null fields and read Date values from strings in either a
 * date-time or a date-only form. The date adapter is an inner class, so createGson makes it
 * through the shared JsonManager instance.
 */
package com.rennera.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import io.sentry.Sentry;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JsonManager {
    private static JsonManager instance = new JsonManager();

    public static JsonManager getInstance() {
        return instance;
    }

    private JsonManager(){

    }

    public Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonDateDeSerializer())
                .serializeNulls()
                .create();
    }

    public class GsonDateDeSerializer implements JsonDeserializer {
        /**
         * Each adapter has its own pair of formatters, using the default time zone and locale.
         */
        private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return deserializeDate(json, typeOfT, context);
        }

        /**
         * When neither format fits, the failure is sent to Sentry and rethrown as a
         * JsonParseException, which Gson passes on to the caller of fromJson.
         */
        public Date deserializeDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                return parseDate(json.getAsJsonPrimitive().getAsString());
            } catch (ParseException e) {
                Sentry.capture(e);
                throw new JsonParseException(e.getMessage(), e);
            }
        }

        // Tries date-time first, then falls back to a plain date
        private Date parseDate(String date) throws ParseException {
            // An empty or blank string becomes a null Date. A failed date-time parse is sent to
            // Sentry even when the date-only fallback then succeeds.
            if (date != null && date.trim().length() > 0) {
                try {
                    return dateTimeFormat.parse(date);
                } catch (ParseException e) {
                    Sentry.capture(e);
                    return dateFormat.parse(date);
                }
            }
            return null;
        }
    }
}
