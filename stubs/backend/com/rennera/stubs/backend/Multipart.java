/*
 * Part of the backend stand-in (see BackendServer): a parser for multipart/form-data request
 * bodies, as OkHttp's MultipartBody writes them (the photo uploads of the app).
 */
package com.rennera.stubs.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    static final class Part {
        final String name;
        final String filename;
        final String contentType;
        final byte[] body;

        Part(String name, String filename, String contentType, byte[] body) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private Multipart() {
    }

    /** The parts of a multipart body; an empty list when the content type has no boundary. */
    static List<Part> parse(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        if (contentType == null)
            return parts;
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find())
            return parts;
        byte[] delimiter = ("--" + (m.group(1) != null ? m.group(1) : m.group(2))).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break; // closing delimiter
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0)
                break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n')
                end -= 2;
            else if (end >= 1 && body[end - 1] == '\n')
                end -= 1;
            Part part = readPart(Arrays.copyOfRange(body, start, Math.max(start, end)));
            if (part != null)
                parts.add(part);
            pos = next;
        }
        return parts;
    }

    static Part find(List<Part> parts, String name) {
        for (Part p : parts)
            if (name.equals(p.name))
                return p;
        return null;
    }

    private static Part readPart(byte[] raw) {
        int split = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        int bodyStart = split + 4;
        if (split < 0) {
            split = indexOf(raw, "\n\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            bodyStart = split + 2;
        }
        if (split < 0)
            return null;
        String headers = new String(raw, 0, split, StandardCharsets.UTF_8);
        String name = null, filename = null, type = null;
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0)
                continue;
            String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (key.equals("content-disposition")) {
                Matcher n = NAME.matcher(value);
                if (n.find())
                    name = n.group(1);
                Matcher f = FILENAME.matcher(value);
                if (f.find())
                    filename = f.group(1);
            } else if (key.equals("content-type")) {
                type = value;
            }
        }
        return new Part(name, filename, type, Arrays.copyOfRange(raw, bodyStart, raw.length));
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r')
            i++;
        if (i < b.length && b[i] == '\n')
            i++;
        return i;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++)
                if (haystack[i + j] != needle[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
