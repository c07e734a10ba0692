/*
 * Part of the backend stand-in (see BackendServer): the catalogue the stand-in serves. Preset
 * collections with their presets (code, plan, colour, colour transform), the HQ presets with
 * the tasks that unlock them, and the challenges. The stand-in's answers are computed from this
 * data together with each user's state.
 */
package com.rennera.stubs.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalogue {

    static final String FREE = "FREE";
    static final String PREMIUM = "PREMIUM";

    static final class Collection {
        final int id;
        final String name;
        final String shortcode;
        final String colorcode;
        final String description;
        final boolean free;
        final double monthlyPrice;
        final double yearlyPrice;
        final List<Preset> presets = new ArrayList<>();

        Collection(int id, String name, String shortcode, String colorcode, String description, boolean free, double monthlyPrice, double yearlyPrice) {
            this.id = id;
            this.name = name;
            this.shortcode = shortcode;
            this.colorcode = colorcode;
            this.description = description;
            this.free = free;
            this.monthlyPrice = monthlyPrice;
            this.yearlyPrice = yearlyPrice;
        }
    }

    static final class Preset {
        final String code;
        final String plan;
        final String colorcode;
        final Collection collection; // null for HQ presets
        final Luts.Look look;

        Preset(String code, String plan, String colorcode, Collection collection, Luts.Look look) {
            this.code = code;
            this.plan = plan;
            this.colorcode = colorcode;
            this.collection = collection;
            this.look = look;
        }
    }

    /** An HQ preset: free once its task is done. */
    static final class HqPreset {
        final Preset preset;
        final String collectionName;
        final String collectionDescription;
        final String taskType; // "entries": challenge entries made; "favorites": presets in favourites
        final String taskTitle;
        final String taskDescription;
        final int total;
        final boolean hasButton;
        final String buttonTitle;
        final String buttonUrl;

        HqPreset(Preset preset, String collectionName, String collectionDescription, String taskType, String taskTitle,
                 String taskDescription, int total, boolean hasButton, String buttonTitle, String buttonUrl) {
            this.preset = preset;
            this.collectionName = collectionName;
            this.collectionDescription = collectionDescription;
            this.taskType = taskType;
            this.taskTitle = taskTitle;
            this.taskDescription = taskDescription;
            this.total = total;
            this.hasButton = hasButton;
            this.buttonTitle = buttonTitle;
            this.buttonUrl = buttonUrl;
        }
    }

    static final class Challenge {
        final int id;
        final String slug;
        final String title;
        final String description;
        final long createdAt;
        final boolean statsEnabled;

        Challenge(int id, String slug, String title, String description, long createdAt, boolean statsEnabled) {
            this.id = id;
            this.slug = slug;
            this.title = title;
            this.description = description;
            this.createdAt = createdAt;
            this.statsEnabled = statsEnabled;
        }
    }

    final List<Collection> collections = new ArrayList<>();
    final List<HqPreset> hqPresets = new ArrayList<>();
    final Map<String, Preset> presets = new LinkedHashMap<>();
    final List<Challenge> challenges = new ArrayList<>();

    Catalogue(long now) {
        Collection golden = collection(1, "Golden Hour", "GH", "#E3A33B", "Warm light and soft contrast for sunsets and portraits.", true, 0, 0);
        preset(golden, "GH1", FREE, new Luts.Look(0.10, 1.05, 1.10, 0.55, 0.00, 0.02, 0.00));
        preset(golden, "GH2", FREE, new Luts.Look(0.05, 1.12, 1.20, 0.85, -0.10, 0.00, 0.00));
        preset(golden, "GH3", PREMIUM, new Luts.Look(0.15, 0.95, 1.05, 1.10, 0.05, 0.06, 0.00));

        Collection nordic = collection(2, "Nordic", "ND", "#5B8DB8", "Cool tones and muted colours for landscapes.", false, 2.99, 19.99);
        preset(nordic, "ND1", PREMIUM, new Luts.Look(0.00, 1.08, 0.75, -0.60, 0.00, 0.03, 0.05));
        preset(nordic, "ND2", PREMIUM, new Luts.Look(-0.05, 1.15, 0.60, -0.90, 0.05, 0.00, 0.08));
        preset(nordic, "ND3", FREE, new Luts.Look(0.08, 0.98, 0.85, -0.35, -0.05, 0.08, 0.03));

        Collection film = collection(3, "Film", "FM", "#8C6E5D", "Faded blacks and gentle grain colours of analogue film.", false, 2.99, 19.99);
        preset(film, "FM1", PREMIUM, new Luts.Look(0.00, 0.90, 0.90, 0.20, 0.10, 0.12, 0.04));
        preset(film, "FM2", PREMIUM, new Luts.Look(-0.05, 1.20, 0.95, 0.10, -0.15, 0.08, 0.10));
        preset(film, "FM3", PREMIUM, new Luts.Look(0.10, 0.85, 1.15, 0.35, 0.20, 0.15, 0.00));

        Collection mono = collection(4, "Mono", "MO", "#4A4A4A", "Black and white with deep contrast.", false, 1.99, 14.99);
        preset(mono, "MO1", FREE, new Luts.Look(0.00, 1.25, 0.00, 0.00, 0.00, 0.00, 0.00));
        preset(mono, "MO2", PREMIUM, new Luts.Look(0.05, 1.05, 0.00, 0.00, 0.00, 0.10, 0.00));
        preset(mono, "MO3", PREMIUM, new Luts.Look(-0.10, 1.40, 0.12, 0.40, 0.00, 0.04, 0.00));

        hqPresets.add(new HqPreset(hq("HQ1", "#C2185B", new Luts.Look(0.05, 1.10, 1.30, 0.20, -0.25, 0.03, 0.06)),
                "Rennera HQ", "Presets made by the Rennera team, unlocked by tasks.", "entries",
                "Join a challenge", "Send a photo to any active challenge.", 1, false, null, null));
        hqPresets.add(new HqPreset(hq("HQ2", "#00897B", new Luts.Look(0.00, 1.05, 0.90, -0.20, 0.30, 0.05, 0.02)),
                "Rennera HQ", "Presets made by the Rennera team, unlocked by tasks.", "favorites",
                "Pick three favourites", "Add three presets to your favourites.", 3, true, "How favourites work",
                "rennera://open?screen=favorites"));

        long day = 24L * 3600 * 1000;
        challenges.add(new Challenge(1, "golden-light", "Golden Light", "Show us the warmest light you can find.", now - 9 * day, true));
        challenges.add(new Challenge(2, "blue-hour", "Blue Hour", "The quiet minutes after sunset.", now - 8 * day, true));
        challenges.add(new Challenge(3, "city-lines", "City Lines", "Streets, bridges and the lines between them.", now - 6 * day, false));
        challenges.add(new Challenge(4, "still-water", "Still Water", "Lakes, puddles and reflections.", now - 5 * day, true));
        challenges.add(new Challenge(5, "faces", "Faces", "Portraits in natural light.", now - 3 * day, true));
        challenges.add(new Challenge(6, "black-and-white", "Black and White", "No colour, all contrast.", now - 2 * day, false));
        challenges.add(new Challenge(7, "tiny-things", "Tiny Things", "Close-ups of small things.", now - day, true));
    }

    private Collection collection(int id, String name, String shortcode, String colorcode, String description, boolean free, double monthly, double yearly) {
        Collection c = new Collection(id, name, shortcode, colorcode, description, free, monthly, yearly);
        collections.add(c);
        return c;
    }

    private void preset(Collection collection, String code, String plan, Luts.Look look) {
        Preset p = new Preset(code, plan, collection.colorcode, collection, look);
        collection.presets.add(p);
        presets.put(code, p);
    }

    private Preset hq(String code, String colorcode, Luts.Look look) {
        Preset p = new Preset(code, FREE, colorcode, null, look);
        presets.put(code, p);
        return p;
    }

    /** Every preset with a LUT: collection presets first, then HQ presets. */
    List<Preset> allPresets() {
        return Collections.unmodifiableList(new ArrayList<>(presets.values()));
    }

    HqPreset hqOf(String code) {
        for (HqPreset hq : hqPresets)
            if (hq.preset.code.equals(code))
                return hq;
        return null;
    }

    Challenge challenge(String slug) {
        for (Challenge c : challenges)
            if (c.slug.equals(slug))
                return c;
        return null;
    }
}
