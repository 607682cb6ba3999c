/*
 * Stand-in for the AppUpdater library (com.github.javiersantos:AppUpdater, not served), which the
 * older note list asks whether Google Play holds a newer version. Play's store pages can't be had
 * here, so the stand-in never finds an update and shows nothing; its settings change nothing.
 */
package com.github.javiersantos.appupdater;

import android.content.Context;

import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

public class AppUpdater {
    public AppUpdater(Context context) {
    }

    public AppUpdater setDisplay(Display display) {
        return this;
    }

    public AppUpdater setContentOnUpdateAvailable(String content) {
        return this;
    }

    public AppUpdater setContentOnUpdateNotAvailable(String content) {
        return this;
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        return this;
    }

    public AppUpdater showEvery(int times) {
        return this;
    }

    /** Would ask the store; there is no store here, so no update is found. */
    public void start() {
    }

    public void stop() {
    }
}
