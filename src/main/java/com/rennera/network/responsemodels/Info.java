/*
 * Groups six nested objects that Gson decodes from one JSON object, each under the key written in
 * its annotation. Gson sets the fields by reflection, so the setters are not needed for parsing. A
 * key missing from the JSON leaves its field null, and each getter returns that reference as it
 * is.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

public class Info {

    @SerializedName("fixedImage")
    private FixedImage fixedImage;

    @SerializedName("paymentAfterOB")
    private PaymentAfterOB paymentAfterOB;

    /**
     * The keys "f3" and "f4" must match the JSON exactly; renaming the Java field does no harm,
     * but editing the annotation stops the value from being mapped.
     */
    @SerializedName("f3")
    private F3 f3;

    @SerializedName("f4")
    private F4 f4;

    @SerializedName("styleB")
    private StyleB styleB;

    @SerializedName("styleC")
    private StyleC styleC;

    public F3 getF3() {
        return f3;
    }

    public void setF3(F3 f3) {
        this.f3 = f3;
    }

    public F4 getF4() {
        return f4;
    }

    public void setF4(F4 f4) {
        this.f4 = f4;
    }

    public StyleB getStyleB() {
        return styleB;
    }

    public StyleC getStyleC() {
        return styleC;
    }

    public void setStyleC(StyleC styleC) {
        this.styleC = styleC;
    }

    public void setStyleB(StyleB styleB) {
        this.styleB = styleB;
    }

    public void setPaymentAfterOB(PaymentAfterOB paymentAfterOB) {
        this.paymentAfterOB = paymentAfterOB;
    }

    public PaymentAfterOB getPaymentAfterOB() {
        return paymentAfterOB;
    }

    public void setFixedImage(FixedImage fixedImage) {
        this.fixedImage = fixedImage;
    }

    public FixedImage getFixedImage() {
        return fixedImage;
    }

    /**
     * Lists all six fields in declaration order; a null nested object prints as null.
     */
    @Override
    public String toString() {
        return
                "Info{" +
                        "fixedImage = '" + fixedImage + '\'' +
                        ",paymentAfterOB = '" + paymentAfterOB + '\'' +
                        ",f3 = '" + f3 + '\'' +
                        ",f4 = '" + f4 + '\'' +
                        ",styleB = '" + styleB + '\'' +
                        ",styleC = '" + styleC + '\'' +
                        "}";
    }
}
