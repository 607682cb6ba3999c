package app.recording.listener;

import p1.l0_2;

import h1.d_2;

/**
 * Both kinds start the player the same way, so kind does not change behaviour.
 */
public final class StartRunnable implements Runnable {
    public final int kind;

    public final d_2 player;

    public StartRunnable(d_2 player, int kind) {
        this.kind = kind;
        this.player = player;
    }

    @Override
    public final void run() {
        d_2 player = this.player;
        switch (this.kind) {
            default:
                l0_2.h(player, "$it");
                player.start();
                return;
            case 0:
                l0_2.h(player, "$it");
                player.start();
                return;
        }
    }

}
