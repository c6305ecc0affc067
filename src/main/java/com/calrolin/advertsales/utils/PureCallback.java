/*
 * One method with no arguments and no result, so a lambda can implement it.
 */
package com.calrolin.advertsales.utils;

public interface PureCallback {
    abstract void onCallback();
}
