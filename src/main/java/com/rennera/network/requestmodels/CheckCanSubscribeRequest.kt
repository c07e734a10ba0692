/*
 * Mutable data holder for a nullable product type, product id and interval.
 */
package com.rennera.network.requestmodels

data class CheckCanSubscribeRequest(var productType: String?, var productId: Int?, var interval: String?)
