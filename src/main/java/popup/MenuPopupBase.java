/*
 * Shared base for popup menus using the appcompat menu classes; subclasses implement the abstract
 * setters that configure the popup. Two static helpers let them size the popup from its adapter
 * and check for visible icons. List clicks are unwrapped from any header adapter and passed to r
 * on the menu adapter's n field.
 */
package popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.b_2;
import androidx.appcompat.view.menu.d_2;
import androidx.appcompat.view.menu.e_2;
import androidx.appcompat.view.menu.g_2;
import androidx.appcompat.view.menu.i_2;

public abstract class MenuPopupBase
    implements MenuCallbacks, i_2, AdapterView.OnItemClickListener {

    public Rect anchorRect;

    /**
     * Measures the item views of the adapter and returns the widest width,
     * or maxAllowedWidth as soon as an item reaches it.
     */
    public static int measureContentWidth(
        ListAdapter adapter, ViewGroup measureParent,
        Context context, int maxAllowedWidth) {

        int measuredWidth = 0;
        View itemView = null;
        int itemType = 0;
        // UNSPECIFIED specs let each item report its natural width, unbounded by any parent.
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The cast requires the adapter to be a d_2; any other ListAdapter throws
        // ClassCastException.
        final d_2 menuAdapter = (d_2) adapter;
        final int count = menuAdapter.getCount();
        ViewGroup itemParent = null;
        for (int i = 0; i < count; i++) {
            final int positionType = menuAdapter.getItemViewType(i);
            // A view is reused only for items of the same view type; on a type change it is
            // dropped so getView builds a fitting one.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            // One FrameLayout, made at the first item, serves as the parent for every getView
            // call.
            if (itemParent == null) {
                itemParent = new FrameLayout(context);
            }

            itemView = menuAdapter.getView(i, itemView, itemParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            final int itemWidth = itemView.getMeasuredWidth();

            // Example: widths 40, 120, 80 with maxAllowedWidth 100 return 100 at the second item;
            // widths 40, 80 return 80; an empty adapter returns 0.
            if (itemWidth >= maxAllowedWidth) {
                return maxAllowedWidth;
            } else if (itemWidth > measuredWidth) {
                measuredWidth = itemWidth;
            }
        }
        return measuredWidth;
    }

    abstract public void setMenu(e_2 menu);

    abstract public void setAnchorView(@NonNull View anchorView);

    abstract public void setForceShowIcon(boolean forceShow);

    abstract public void setGravity(int gravity);

    abstract public void setHorizontalOffset(int offset);

    abstract public void setOnDismissListener(PopupWindow.OnDismissListener listener);

    abstract public void setShowTitle(boolean showTitle);

    abstract public void setVerticalOffset(int offset);

    /**
     * Returns whether any visible item of the menu has an icon.
     */
    public static boolean hasVisibleIcons(@NonNull e_2 menu) {
        // Stops at the first visible item with an icon; an empty menu, or one whose icons are all
        // hidden or null, gives false.
        boolean noneNull = false;
        final int count = menu.size();
        for (int i = 0; i < count; i++) {
            final MenuItem item = menu.getItem(i);
            if (item.isVisible() && (item.getIcon() != null)) {
                noneNull = true;
                break;
            }
        }
        return noneNull;
    }

    /**
     * The i_2 methods below keep fixed results: 0, nothing done, and false.
     */
    @Override
    public int a() {
        return 0;
    }

    @Override
    public void d(Context context, e_2 menu) {
    }

    @Override
    public boolean l(e_2 subMenu, g_2 item) {
        return false;
    }

    @Override
    public boolean m(e_2 subMenu, g_2 item) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // getItem is asked of the list's own adapter, so a position that counts header rows still
        // maps to the right item.
        final ListAdapter adapter = (ListAdapter) parent.getAdapter();
        // The list may wrap the menu adapter to add header or footer views
        d_2 wrapper = adapter instanceof HeaderViewListAdapter
                ? (d_2) ((HeaderViewListAdapter) adapter).getWrappedAdapter()
                : (d_2) adapter;
        MenuItem item = (MenuItem) adapter.getItem(position);
        // The third argument is 4 when this popup is a b_2 and 0 otherwise.
        wrapper.n.r(
                item,
                this,
                ((this instanceof b_2) ? 4 : 0)
        );
    }
}
