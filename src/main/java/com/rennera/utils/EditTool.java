/*
 * Names the five edit operations: contrast, brightness, saturation, rotate and crop.
 */
package com.rennera.utils;

public enum EditTool {
    CONTRAST,
    BRIGHTNESS,
    SATURATION,
    ROTATE,
    CROP
}
