/* Stand-in (see AppUpdater): where the latest version would be looked up. */
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY
}
