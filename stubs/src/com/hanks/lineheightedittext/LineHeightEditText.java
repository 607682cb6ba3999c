package com.hanks.lineheightedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stand-in for the LineHeightEditText library (not served): a plain EditText; the library only
 * adjusts the cursor height to the line spacing.
 */
public class LineHeightEditText extends AppCompatEditText {
    public LineHeightEditText(Context context) {
        super(context);
    }

    public LineHeightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
