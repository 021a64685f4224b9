/*
 * Ad that returns a ViewGroup from show() for the caller to place.
 */
package com.dorvabex.waterfall.sdk;

import android.view.ViewGroup;

public abstract class AdWithView extends Ad {
    public abstract ViewGroup show();
}
