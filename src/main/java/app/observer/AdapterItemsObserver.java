package app.observer;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.ListAdapter;

import java.util.List;

/**
 * Hands each new list to the adapter, which diffs it against the rows shown.
 */
public final class AdapterItemsObserver implements Observer {
    public final ListAdapter adapter;

    public AdapterItemsObserver(ListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onChanged(Object value) {
        this.adapter.submitList((List) value);
    }
}
