/*
 * Part of the backend stand-in (see BackendServer): its in-memory state. Accounts with their
 * tokens, uploads, favourites, receipts, subscriptions and challenge profile; challenge entries;
 * and the counters the answers are computed from. Nothing is written to disk.
 */
package com.rennera.stubs.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Store {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final char[] ALPHABET = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789".toCharArray();

    static final class User {
        final int id;
        final String email;
        String salt;
        String passwordHash;
        boolean activated;
        String activationToken;
        String resetToken;
        String utmCampaign, utmMedium, utmSource;
        String language, os, promoCode;
        String oneSignalDeviceId;
        String clientVersion;
        /** How the user pays for a new plan: ANDROID (Play) or STRIPE (card). */
        String purchaseMethod = "ANDROID";
        final LinkedHashSet<String> favorites = new LinkedHashSet<>();
        final Map<String, Upload> uploads = new LinkedHashMap<>();
        final List<Receipt> receipts = new ArrayList<>();
        final List<Subscription> subscriptions = new ArrayList<>();
        Profile profile;

        User(int id, String email) {
            this.id = id;
            this.email = email;
        }

        void setPassword(String password) {
            salt = randomToken(12);
            passwordHash = hash(salt, password);
        }

        boolean checkPassword(String password) {
            return password != null && passwordHash != null && MessageDigest.isEqual(
                    hash(salt, password).getBytes(StandardCharsets.UTF_8), passwordHash.getBytes(StandardCharsets.UTF_8));
        }

        /** Computed from the user id: "RN" and the id scrambled into base 36. */
        String referralCode() {
            long mixed = (id * 2654435761L + 97531L) % 2176782336L; // 36^6
            String code = Long.toString(mixed, 36).toUpperCase(Locale.ROOT);
            return "RN" + "000000".substring(code.length()) + code;
        }

        Subscription activeSubscription(long now) {
            for (Subscription s : subscriptions)
                if (s.grantsPremium(now))
                    return s;
            return null;
        }
    }

    static final class Upload {
        final String key;       // unguessable, names the upload in media URLs
        final String imageName; // the uploaded file's name, as the app names it in later calls
        final byte[] bytes;
        final String contentType;
        final java.awt.image.BufferedImage image; // decoded, at most 2048 px on its longer side

        Upload(String key, String imageName, byte[] bytes, String contentType, java.awt.image.BufferedImage image) {
            this.key = key;
            this.imageName = imageName;
            this.bytes = bytes;
            this.contentType = contentType;
            this.image = image;
        }
    }

    static final class Receipt {
        final String data;
        final String signature;
        final String endpoint; // "receipt" or "parse"
        final long receivedAt;

        Receipt(String data, String signature, String endpoint, long receivedAt) {
            this.data = data;
            this.signature = signature;
            this.endpoint = endpoint;
            this.receivedAt = receivedAt;
        }
    }

    static final class Subscription {
        final String subscriptionId;
        final int productId;
        final String name;
        final String interval;        // "monthly", "yearly"; null for onetime
        final String consumptionType; // "subscription" or "onetime"
        final double price;
        final long currentPeriodStart;
        final long currentPeriodEnd;
        final String purchaseMethod;
        String status = "active";     // "active", "waitingForCancellation", "cancelled"
        long cancelledAt;

        Subscription(String subscriptionId, int productId, String name, String interval, String consumptionType, double price,
                     long currentPeriodStart, long currentPeriodEnd, String purchaseMethod) {
            this.subscriptionId = subscriptionId;
            this.productId = productId;
            this.name = name;
            this.interval = interval;
            this.consumptionType = consumptionType;
            this.price = price;
            this.currentPeriodStart = currentPeriodStart;
            this.currentPeriodEnd = currentPeriodEnd;
            this.purchaseMethod = purchaseMethod;
        }

        boolean grantsPremium(long now) {
            if ("cancelled".equals(status))
                return false;
            return "onetime".equals(consumptionType) || currentPeriodEnd > now;
        }
    }

    static final class Profile {
        final int id;
        final int userId;
        String username;
        String biography;
        final long createdAt;

        Profile(int id, int userId, String username, String biography, long createdAt) {
            this.id = id;
            this.userId = userId;
            this.username = username;
            this.biography = biography;
            this.createdAt = createdAt;
        }
    }

    static final class EntryPicture {
        final String id;
        final int userId;
        final String challengeSlug;
        final byte[] bytes;

        EntryPicture(String id, int userId, String challengeSlug, byte[] bytes) {
            this.id = id;
            this.userId = userId;
            this.challengeSlug = challengeSlug;
            this.bytes = bytes;
        }
    }

    static final class Entry {
        final int id;
        final String shortId;
        final int userId;
        final int profileId;
        final int challengeId;
        final String pictureId;
        final String presetCode;
        final String caption;
        final long createdAt;

        Entry(int id, String shortId, int userId, int profileId, int challengeId, String pictureId, String presetCode, String caption, long createdAt) {
            this.id = id;
            this.shortId = shortId;
            this.userId = userId;
            this.profileId = profileId;
            this.challengeId = challengeId;
            this.pictureId = pictureId;
            this.presetCode = presetCode;
            this.caption = caption;
            this.createdAt = createdAt;
        }
    }

    final Map<String, User> usersByEmail = new LinkedHashMap<>();
    final Map<String, User> usersByToken = new HashMap<>();
    final Map<String, User> usersByActivation = new HashMap<>();
    final Map<String, User> usersByReset = new HashMap<>();
    final Map<String, User> usersByMagic = new HashMap<>();
    final Map<String, Upload> uploadsByKey = new HashMap<>();
    final Map<String, EntryPicture> entryPictures = new HashMap<>();
    final List<Entry> entries = new ArrayList<>();
    final Map<String, Integer> applyCounts = new HashMap<>();
    int nextUserId = 1;
    int nextProfileId = 1;
    int nextEntryId = 1;
    int nextSubscription = 1;

    static String normalizeEmail(String email) {
        return email == null ? null : email.trim().toLowerCase(Locale.ROOT);
    }

    User user(String email) {
        return email == null ? null : usersByEmail.get(normalizeEmail(email));
    }

    User byToken(String token) {
        return token == null ? null : usersByToken.get(token.trim());
    }

    User byUsername(String username) {
        for (User u : usersByEmail.values())
            if (u.profile != null && u.profile.username.equalsIgnoreCase(username))
                return u;
        return null;
    }

    static String randomToken(int length) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++)
            out[i] = ALPHABET[RANDOM.nextInt(ALPHABET.length)];
        return new String(out);
    }

    static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
