package com.rennera.iap

import io.reactivex.disposables.Disposable

/**
 * Puts this subscription into [bag], so that the bag's dispose() ends it. Returns the subscription.
 */
fun Disposable.addTo(bag: DisposeBag): Disposable {
    bag.add(this)
    return this
}
