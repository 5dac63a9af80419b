/*
 * Stand-in for the JL OTA SDK (com.jieli.otasdk, served by no registry): the application holder the
 * SDK reads its context from.
 */
package com.jieli.otasdk;

import android.app.Application;

public class MainApplication {
    private static MainApplication instance;
    private final Application application;

    private MainApplication(Application application) {
        this.application = application;
    }

    public static void init(Application application) {
        instance = new MainApplication(application);
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public Application getApplication() {
        return application;
    }
}
