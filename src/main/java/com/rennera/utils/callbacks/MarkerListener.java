/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.rennera.utils.callbacks;

public interface MarkerListener {
}
