/*
 * Represents one navigation entry that owns its own lifecycle, saved-state registry and ViewModel
 * store. The lifecycle is capped at the lower of two states. The first is t, read from the host
 * lifecycle owner at construction, or CREATED when there is none. The second is u, a maximum that
 * starts at RESUMED, and b() applies the cap. ViewModel stores live in the i_2 provider's map c,
 * keyed by the entry's UUID, so entries that share a UUID share a store. The default factory is a
 * SavedStateViewModelFactory that is built lazily over the entry's arguments.
 */
package androidx.navigation;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryController;
import androidx.savedstate.SavedStateRegistryOwner;

import java.util.UUID;

public final class h_2 implements LifecycleOwner, ViewModelStoreOwner, HasDefaultViewModelProviderFactory, SavedStateRegistryOwner {
    public Bundle p;
    public final Context n;
    public ViewModelProvider.Factory w;
    public final k_2 o;
    public final UUID s;
    public final LifecycleRegistry q;
    public Lifecycle.State u;
    public Lifecycle.State t;
    public final SavedStateRegistryController r;
    public i_2 v;

    public h_2(Context context, k_2 destination, Bundle arguments, LifecycleOwner lifecycleOwner, i_2 storeProvider, UUID uuid, Bundle savedState) {
        this.q = new LifecycleRegistry(this);
        SavedStateRegistryController controller = new SavedStateRegistryController(this);
        this.r = controller;
        this.t = Lifecycle.State.CREATED;
        this.u = Lifecycle.State.RESUMED;
        this.n = context;
        this.s = uuid;
        this.o = destination;
        this.p = arguments;
        this.v = storeProvider;
        // Restores the saved state before anything reads getSavedStateRegistry; for a new entry
        // from the five-argument constructor, savedState is null.
        controller.a(savedState);
        if (lifecycleOwner != null) {
            // Reads the host registry's state field b directly, so the owner's lifecycle must be a
            // LifecycleRegistry or the cast throws.
            this.t = ((LifecycleRegistry) lifecycleOwner.getLifecycle()).b;
        }
    }

    public h_2(Context context, k_2 destination, Bundle arguments, LifecycleOwner lifecycleOwner, i_2 storeProvider) {
        // A new entry gets a random UUID and no saved state.
        this(context, destination, arguments, lifecycleOwner, storeProvider, UUID.randomUUID(), null);
    }

    @Override
    public Lifecycle getLifecycle() {
        return this.q;
    }

    @Override
    public SavedStateRegistry getSavedStateRegistry() {
        return this.r.b;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        i_2 storeProvider = this.v;
        if (storeProvider == null) {
            // With no provider set there is nowhere to keep per-entry stores, so any access fails
            // until one is supplied.
            throw new IllegalStateException("You must call setViewModelStore() on your NavHostController before accessing the ViewModelStore of a navigation graph.");
        }
        UUID id = this.s;
        // One store per entry, created on first access
        ViewModelStore store = storeProvider.c.get(id);
        if (store == null) {
            store = new ViewModelStore();
            storeProvider.c.put(id, store);
        }
        return store;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        if (this.w == null) {
            // Created once and cached in w; the arguments in p at that moment become the defaults
            // the factory passes along.
            this.w = new SavedStateViewModelFactory((Application) this.n.getApplicationContext(), this, this.p);
        }
        return this.w;
    }

    // Moves the lifecycle to the lower of the host state and the maximum state
    public void b() {
        // Example: t = STARTED and u = RESUMED give STARTED, because STARTED has the lower
        // ordinal; when the two are equal, u is applied.
        if (this.t.ordinal() < this.u.ordinal()) {
            this.q.i(this.t);
        } else {
            this.q.i(this.u);
        }
    }
}
