// Stand-in for FancyShowCaseView's dismiss callback (me.toptas.fancyshowcase), written from its
// callers.
package me.toptas.fancyshowcase;

public interface DismissListener {

    /** The showcase was closed; id is the show-once id, null when none was set. */
    void onDismiss(String id);

    /** The showcase was not shown because its show-once id had been seen before. */
    void onSkipped(String id);
}
