package com.ralletro.delegate;

import android.app.Application;

/**
 * The app's Application (named in the manifest): hands the start to ApplicationWrapper.
 */
public class DelegateApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new ApplicationWrapper(this).onCreate();
    }
}
