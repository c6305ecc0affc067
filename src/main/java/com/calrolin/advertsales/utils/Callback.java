package com.calrolin.advertsales.utils;

/**
 * A call back that takes one value and gives a result; R is Void where there is none.
 */
public interface Callback<R, P> {
    R onCallback(P p);
}
