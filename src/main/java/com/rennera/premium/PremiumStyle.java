/*
 * Lists four premium dialog styles: NONE and three lettered variants.
 */
package com.rennera.premium;

public enum PremiumStyle {
    NONE,
    STYLE_A,
    STYLE_B,
    STYLE_C
}
