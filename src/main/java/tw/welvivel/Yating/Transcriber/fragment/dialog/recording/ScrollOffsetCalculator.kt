/*
 * Returns how far the list's measured height exceeds the scroll view's; the result is negative
 * when it fits.
 */
package tw.welvivel.Yating.Transcriber.fragment.dialog.recording

class ScrollOffsetCalculator(private val dialog: RecordingDialogFragment) : () -> Int {
    override fun invoke(): Int { return dialog.recyclerView.measuredHeight - dialog.nestedScrollView.measuredHeight }
}
