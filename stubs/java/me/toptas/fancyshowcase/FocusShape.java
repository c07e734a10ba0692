// Stand-in for FancyShowCaseView's focus shape (me.toptas.fancyshowcase), which no Maven repository
// serves; written from its callers.
package me.toptas.fancyshowcase;

public enum FocusShape {
    CIRCLE
}
