/*
 * Control strip that inflates its own layout and gives callers enable switches and click hooks for
 * undo, redo, text, search and done buttons. Buttons are looked up lazily by id, so each lookup
 * runs on first use, after the init block has already inflated the layout into this view. Click
 * hooks take Kotlin functions and wrap them as View.OnClickListener; passing null clears the
 * button's listener.
 */
package tw.welvivel.Yating.Transcriber.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.button.MaterialButton

import tw.welvivel.Yating.Transcriber.R

class EditingControlPanel(
    context: Context,
    attributeSet: AttributeSet?
) : ConstraintLayout(
    context,
    attributeSet,
    0
) {

    /**
     * Each lookup is cached after first use, so later calls reuse the same button.
     */
    private val undoButton by lazy { findViewById<MaterialButton>(R.id.editing_panel_undo_button) }
    private val redoButton by lazy { findViewById<MaterialButton>(R.id.editing_panel_redo_button) }
    private val functionTextButton by lazy { findViewById<MaterialButton>(R.id.editing_panel_function_text_button) }
    private val functionSearchButton by lazy { findViewById<MaterialButton>(R.id.editing_panel_function_search_button) }
    private val doneButton by lazy { findViewById<MaterialButton>(R.id.editing_panel_done_button) }

    init {
        // Attaches the inflated layout as children of this panel, which the lazy lookups need.
        inflate(context, R.layout.widget_editing_contol_panel, this)
    }

    fun setUndoEnabled(value: Boolean) {
        undoButton.isEnabled = value
    }

    fun setRedoEnabled(value: Boolean) {
        redoButton.isEnabled = value
    }

    fun setOnUndoClickListener(listener: ((View) -> Unit)?) {
        // A null listener passes null straight through, which removes any handler set earlier.
        undoButton.setOnClickListener(listener?.let { View.OnClickListener(it) })
    }

    fun setOnRedoClickListener(listener: ((View) -> Unit)?) {
        redoButton.setOnClickListener(listener?.let { View.OnClickListener(it) })
    }

    fun setOnFunctionTextClickListener(listener: ((View) -> Unit)?) {
        functionTextButton.setOnClickListener(listener?.let { View.OnClickListener(it) })
    }

    fun setOnFunctionSearchClickListener(listener: ((View) -> Unit)?) {
        functionSearchButton.setOnClickListener(listener?.let { View.OnClickListener(it) })
    }

    fun setOnDoneClickListener(listener: ((View) -> Unit)?) {
        doneButton.setOnClickListener(listener?.let { View.OnClickListener(it) })
    }

}
