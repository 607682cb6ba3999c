/*
 * Runnable that starts the animated vector drawable it was built with, so the start can be
 * deferred by posting it. Every kind value takes the same path: check that the drawable is
 * non-null, then call start.
 */
package app.recording.listener;

import kotlin.jvm.internal.Intrinsics;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

public final class StartRunnable implements Runnable {
    public final int kind;

    public final AnimatedVectorDrawableCompat player;

    public StartRunnable(AnimatedVectorDrawableCompat player, int kind) {
        this.kind = kind;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default:
                Intrinsics.checkNotNullParameter(player, "$it");
                player.start();
                return;
            case 0:
                Intrinsics.checkNotNullParameter(player, "$it");
                player.start();
                return;
        }
    }

}
