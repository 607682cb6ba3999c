/*
 * A click listener that hands the clicked View to a stored OneArgFunction. Every kind value,
 * including values outside 0 to 10, reaches the same invoke call, so kind only records which
 * control the listener was built for and does not change what a click does.
 */
package app.handlers;

import android.view.View;

import app.functional.OneArgFunction;

public final class ControlPanelClickListener implements View.OnClickListener {
    public final int kind;
    public final OneArgFunction panel;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.panel.invoke(view);
                break;
            case 1:
                this.panel.invoke(view);
                break;
            case 2:
                this.panel.invoke(view);
                break;
            case 3:
                this.panel.invoke(view);
                break;
            case 4:
                this.panel.invoke(view);
                break;
            case 5:
                this.panel.invoke(view);
                break;
            case 6:
                this.panel.invoke(view);
                break;
            case 7:
                this.panel.invoke(view);
                break;
            case 8:
                this.panel.invoke(view);
                break;
            case 9:
                this.panel.invoke(view);
                break;
            case 10:
                this.panel.invoke(view);
                break;
            default:
                this.panel.invoke(view);
                break;
        }
    }

    /**
     * The single default case means any kind, such as 3 or 42, stores the function unchanged.
     * Panel must be non-null, or onClick throws a NullPointerException when it calls invoke.
     */
    public ControlPanelClickListener(OneArgFunction oneArgFunction, int kind) {
        this.kind = kind;
        switch (kind) {
            default:
                this.panel = oneArgFunction;
                break;
        }
    }
}
