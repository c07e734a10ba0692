/*
 * Stream predicate that keeps non-null strings, used to drop unset product ids before the store
 * lookup.
 */
package com.rennera.iap;

final class NonNullStringFilter<T> implements com.annimon.stream.function.Predicate {
    public static final NonNullStringFilter INSTANCE = new NonNullStringFilter();

    @Override
    public boolean test(Object o) {
        return isNonNull((String) o);
    }

    public final boolean isNonNull(String string) {
        return string != null;
    }
}
