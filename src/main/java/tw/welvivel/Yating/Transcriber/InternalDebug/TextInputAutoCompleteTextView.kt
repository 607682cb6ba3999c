package tw.welvivel.Yating.Transcriber.InternalDebug

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/**
 * The setting dialog's address and pipeline fields: a text field that offers the values typed
 * before.
 */
class TextInputAutoCompleteTextView(context: Context, attrs: AttributeSet?) : AppCompatAutoCompleteTextView(context, attrs)
