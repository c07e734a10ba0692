/*
 * Gson model of the challenge API's validation error, with nested static classes that mirror the
 * JSON. The top-level error object holds a list of message items, so a text is reached through
 * getError().getMessages().get(i).getMessage(). Any step on that path may be null, and the list
 * may be empty.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Error body of the challenge API when a field fails validation:
 * {"error": {"messages": [{"message": "..."}]}}. error is null when its key is absent.
 */
public class ValidationErrorResponse {

    /**
     * Inside this class, the nested type named Error shadows java.lang.Error.
     */
    @SerializedName(value = "error")
    private Error error;

    public Error getError() {
        return error;
    }

    @Override
    public String toString() {
        return
                "ValidationErrorResponse{" +
                        "error = '" + error + '\'' +
                        "}";
    }

    public static class Error {

        /**
         * This is null when messages is missing; an empty JSON array gives an empty list.
         */
        @SerializedName(value = "messages")
        private List<MessagesItem> messages;

        public List<MessagesItem> getMessages() {
            return messages;
        }

        @Override
        public String toString() {
            return
                    "Error{" +
                            "messages = '" + messages + '\'' +
                            "}";
        }
    }

    /**
     * One entry of messages; message stays null when its key is absent.
     */
    public static class MessagesItem {

        @SerializedName(value = "message")
        private String message;

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return
                    "MessagesItem{" +
                            "message = '" + message + '\'' +
                            "}";
        }
    }
}
