/*
 * Base for the app's services: onCreate stores the application object in app, so subclasses must
 * call super.onCreate before using it.
 */
package com.ixvivel.babynurse.service;

import android.app.Service;

import com.ixvivel.babynurse.BNApplication;

public abstract class BaseService extends Service {

    protected BNApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = (BNApplication) getApplication();
    }
}
