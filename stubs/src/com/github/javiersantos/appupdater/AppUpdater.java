/*
 * Stand-in for the AppUpdater library (com.github.javiersantos:AppUpdater, not served), which the
 * older note list asks whether Google Play holds a newer version. Play's store pages can't be had
 * here, so the stand-in keeps the given settings, counts the starts that showEvery names, and
 * never finds an update, so it shows nothing.
 */
package com.github.javiersantos.appupdater;

import android.content.Context;

import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

public class AppUpdater {
    private final Context context;
    private Display display = Display.DIALOG;
    private UpdateFrom updateFrom = UpdateFrom.GOOGLE_PLAY;
    private String contentOnUpdateAvailable;
    private String contentOnUpdateNotAvailable;
    private int showEvery = 1;
    private int starts;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setDisplay(Display display) {
        this.display = display;
        return this;
    }

    public AppUpdater setContentOnUpdateAvailable(String content) {
        this.contentOnUpdateAvailable = content;
        return this;
    }

    public AppUpdater setContentOnUpdateNotAvailable(String content) {
        this.contentOnUpdateNotAvailable = content;
        return this;
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdater showEvery(int times) {
        this.showEvery = times;
        return this;
    }

    /** Counts this start; the store is asked on every showEvery-th one, and it never has an update. */
    public void start() {
        starts++;
    }

    public void stop() {
    }
}
