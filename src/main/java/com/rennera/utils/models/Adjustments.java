/*
 * Gson model for the adjustments section of JsonFileModel: saturation, brightness and contrast as
 * floats, rotate and cropOccurrence as ints, intensity as a boxed Integer, and cropRect as an
 * unparsed string. Only getters exist, so values are set solely by deserialization through the
 * SerializedName keys.
 */
package com.rennera.utils.models;

import com.google.gson.annotations.SerializedName;

public class Adjustments {

    @SerializedName("saturation")
    private float saturation;

    @SerializedName("rotate")
    private int rotate;

    /**
     * Boxed so that a missing intensity key stays null, while missing primitive fields default to
     * 0.
     */
    @SerializedName("intensity")
    private Integer intensity;

    @SerializedName("brightness")
    private float brightness;

    @SerializedName("contrast")
    private float contrast;

    @SerializedName("cropRect")
    private String cropRect;

    @SerializedName("cropOccurrence")
    private int cropOccurrence;

    public String getCropRect() {
        return cropRect;
    }

    public float getSaturation() {
        return saturation;
    }

    public int getRotate() {
        return rotate;
    }

    public Integer getIntensity() {
        return intensity;
    }

    public float getBrightness() {
        return brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public int getCropOccurrence() {
        return cropOccurrence;
    }

    @Override
    public String toString() {
        return
                "Adjustments{" +
                        "saturation = '" + saturation + '\'' +
                        ",rotate = '" + rotate + '\'' +
                        ",intensity = '" + intensity + '\'' +
                        ",brightness = '" + brightness + '\'' +
                        ",contrast = '" + contrast + '\'' +
                        ",cropRect = '" + cropRect + '\'' +
                        ",cropOccurrence = '" + cropOccurrence + '\'' +
                        "}";
    }
}
