package com.rennera.iap;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds subscriptions so that one call ends them all. dispose() ends every held subscription and
 * empties the bag; the bag stays usable, so later adds are held again.
 */
public class DisposeBag {

    private final CompositeDisposable disposables = new CompositeDisposable();

    public void add(Disposable disposable) {
        disposables.add(disposable);
    }

    public void dispose() {
        disposables.clear();
    }
}
