package com.calrolin.advertsales.base;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import timber.log.Timber;

/**
 * Hands a reply to onSuccess and an error to onFailure. It keeps no subscription state, so one
 * instance may be subscribed several times.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        Timber.e(e);
        onFailure(e.getMessage());
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onSuccess(T t);

    protected abstract void onFailure(String errorMessage);
}
