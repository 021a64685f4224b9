/*
 * Ad whose show() presents it and returns nothing to place.
 */
package com.dorvabex.waterfall.sdk;

public abstract class AdWithoutView extends Ad {
    public abstract void show();
}
