/*
 * Shows a recording in progress as a bottom sheet with an editable title, a list of transcript
 * items, time, state and volume text, an amplitude view and the start/pause, stop and caption
 * buttons. onCreateDialog makes a sheet that peeks at the shared peekHeight and is pushed back
 * down whenever it expands. onViewCreated sizes the root view to that same height.
 * RecordingManager's five LiveData streams all feed one observer class, told apart by an integer.
 * Scrolling is coordinated through stickToBottom, a shared scroll-state box and
 * updateScrollButtonVisibility.
 */
package tw.welvivel.Yating.Transcriber.fragment.dialog.recording

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import app.observer.AdapterItemsObserver
import app.recording.listener.ClearFocusEditorActionListener
import app.recording.listener.RecordingButtonClickListener
import app.recording.listener.RecordingControlClickListener
import app.recording.listener.RecordingDialogViewModel
import app.recording.listener.RecordingLiveDataObserver
import app.recording.listener.ScrollToBottomLayoutListener
import app.recording.listener.StartRunnable
import app.recording.listener.TitleFocusChangeListener
import app.transport.NestedScrollChangeListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Date
import kotlin.jvm.internal.Ref
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.manager.RecordingManager
import tw.welvivel.Yating.Transcriber.widget.AmplitudeVisualizer
import transcriber.ui.handlers.DialogShowListener
import transcriber.ui.handlers.RecordingControlListener

class RecordingDialogFragment : BottomSheetDialogFragment() {
    /**
     * Shared by every instance and exposed to Java as a plain static field. peekHeight is read in
     * both onCreateDialog and onViewCreated, so it must be set before the dialog is shown; at its
     * default of 0 both the sheet's peek and the root view get zero height.
     */
    companion object { @JvmField var peekHeight = 0; var landscapeHeight = 0 }
    /**
     * Holds the first inflated view so onCreateView hands back the same hierarchy later, which
     * keeps the lazily cached views below pointing into the view that is shown.
     */
    private var root: View? = null
    /**
     * Each view is looked up once, on first access; reading one before onCreateView returns finds
     * a null view, and the non-null cast throws.
     */
    val titleText: EditText by lazy { view?.findViewById<EditText>(R.id.recording_dialog_title) as EditText }
    val nestedScrollView: NestedScrollView by lazy { view?.findViewById<NestedScrollView>(R.id.recording_dialog_nested_scroll_view) as NestedScrollView }
    val recyclerView: RecyclerView by lazy { view?.findViewById<RecyclerView>(R.id.recording_dialog_recycler_view) as RecyclerView }
    val scrollButton: FloatingActionButton by lazy { view?.findViewById<FloatingActionButton>(R.id.recording_dialog_scroll_button) as FloatingActionButton }
    val recordingIndicator: ImageView by lazy { view?.findViewById<ImageView>(R.id.recording_dialog_recording_indicator) as ImageView }
    val stateIcon: ImageView by lazy { view?.findViewById<ImageView>(R.id.recording_dialog_state_icon) as ImageView }
    val timeText: TextView by lazy { view?.findViewById<TextView>(R.id.recording_dialog_time_text) as TextView }
    val stateText: TextView by lazy { view?.findViewById<TextView>(R.id.recording_dialog_state_text) as TextView }
    val progressView: View by lazy { view?.findViewById<View>(R.id.recording_dialog_progress) as View }
    val amplitudeView: AmplitudeVisualizer by lazy { view?.findViewById<AmplitudeVisualizer>(R.id.recording_dialog_amplitude_view) as AmplitudeVisualizer }
    val startPauseButton: MaterialButton by lazy { view?.findViewById<MaterialButton>(R.id.recording_dialog_start_pause_button) as MaterialButton }
    val stopButton: MaterialButton by lazy { view?.findViewById<MaterialButton>(R.id.recording_dialog_stop_button) as MaterialButton }
    private val captionButton: MaterialButton by lazy { view?.findViewById<MaterialButton>(R.id.recording_dialog_subtitle_button) as MaterialButton }
    enum class VolumeState { TOO_LOW, NORMAL, TOO_HIGH }
    /**
     * The setter is renamed because the generated setVolumeState(VolumeState) would clash on the
     * JVM with the method of that name below. Assigning the property only stores the state, with
     * no timestamp or text update.
     */
    @set:JvmName("assignVolumeState") var volumeState = VolumeState.NORMAL
    var lastVolumeUpdateTime = Date().time
    var previousVolumeState = volumeState
    var stateChangeTime = Date().time
    /**
     * Scoped to this fragment and created on first access.
     */
    val viewModel: RecordingDialogViewModel by lazy { ViewModelProvider(this).get(RecordingDialogViewModel::class.java) }
    var stickToBottom = true
    /**
     * Start/pause and caption are switched together; stop has its own setter so it can differ.
     */
    fun setControlsEnabled(enabled: Boolean) { startPauseButton.isEnabled = enabled; captionButton.isEnabled = enabled }
    fun setStopButtonEnabled(enabled: Boolean) { stopButton.isEnabled = enabled }
    /**
     * context!! throws if the fragment is not attached. skipCollapsed is false, so the sheet keeps
     * the collapsed state that AutoCollapseCallback pushes it back to; maxWidth -1 leaves the
     * width unlimited.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(context!!, R.style.RecordingBottomSheetDialogTheme)
        val behavior = dialog.behavior
        behavior.isHideable = true
        behavior.skipCollapsed = false
        behavior.peekHeight = peekHeight
        val callback = AutoCollapseCallback(behavior)
        behavior.addBottomSheetCallback(callback)
        behavior.maxWidth = -1
        dialog.setOnShowListener(DialogShowListener.RECORDING)
        return dialog
    }
    override fun getTheme(): Int { return R.style.RecordingBottomSheetDialogTheme }
    /**
     * Stamps lastVolumeUpdateTime and sets the state text: TOO_LOW and TOO_HIGH show their warning
     * strings, and NORMAL clears it.
     */
    fun setVolumeState(newState: VolumeState) { volumeState = newState; lastVolumeUpdateTime = Date().time; when (volumeState) { VolumeState.TOO_LOW -> stateText.setText(R.string.recording_volume_too_low); VolumeState.TOO_HIGH -> stateText.setText(R.string.recording_volume_too_high); VolumeState.NORMAL -> stateText.text = "" } }
    // Keeps the sheet from staying expanded: an expanded sheet is pushed back to collapsed.
    class AutoCollapseCallback(private val behavior: BottomSheetBehavior<FrameLayout>) : BottomSheetBehavior.BottomSheetCallback() { override fun onStateChanged(bottomSheet: View, newState: Int) { if (newState == BottomSheetBehavior.STATE_EXPANDED) behavior.state = BottomSheetBehavior.STATE_COLLAPSED }; override fun onSlide(bottomSheet: View, slideOffset: Float) {} }
    /**
     * Example: with stickToBottom false, a 1500 px list in a 1000 px scroll view shows the button,
     * while an 800 px list fits and hides it.
     */
    fun updateScrollButtonVisibility() { if (stickToBottom || recyclerView.measuredHeight <= nestedScrollView.measuredHeight) scrollButton.hide() else scrollButton.show() }
    /**
     * Copies each scroll-state change into the shared IntRef so the nested scroll listener reads
     * the latest one.
     */
    class ScrollPositionTracker(private val scrollState: Ref.IntRef) : RecyclerView.OnScrollListener() { override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {}; override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) { scrollState.element = newState } }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? { return root ?: inflater.inflate(R.layout.dialog_fragment_recording, container, false).also { root = it } }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = RecordingDialogAdapter()
        val layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        // With no item animator, the list redraws at once on each update.
        recyclerView.itemAnimator = null
        titleText.run { setRawInputType(InputType.TYPE_CLASS_TEXT); setOnEditorActionListener(ClearFocusEditorActionListener.RECORDING); onFocusChangeListener = TitleFocusChangeListener(titleText) }
        // One observer class handles all five streams, each with its own integer, and each stops
        // with the view's lifecycle.
        RecordingManager.text.observe(viewLifecycleOwner, RecordingLiveDataObserver(this, 0))
        RecordingManager.itemsData.observe(viewLifecycleOwner, RecordingLiveDataObserver(this, 1))
        RecordingManager.state.observe(viewLifecycleOwner, RecordingLiveDataObserver(this, 2))
        RecordingManager.elapsed.observe(viewLifecycleOwner, RecordingLiveDataObserver(this, 3))
        RecordingManager.volume.observe(viewLifecycleOwner, RecordingLiveDataObserver(this, 4))
        viewModel.items.observe(viewLifecycleOwner, AdapterItemsObserver(adapter))
        // The indicator is set and started only if the drawable loads. Its end callback posts a
        // StartRunnable for that drawable to the indicator's queue instead of acting inside the
        // callback.
        val iconDrawable = AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.recording_avd_on_light)
        if (iconDrawable != null) { recordingIndicator.setImageDrawable(iconDrawable); iconDrawable.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable) { recordingIndicator.post(StartRunnable(iconDrawable, 0)) } }); iconDrawable.start() }
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(ScrollToBottomLayoutListener(this))
        // Clearing first keeps a re-run on the cached root from stacking trackers. The same IntRef
        // goes to the nested scroll listener below.
        val scrollPos = Ref.IntRef(); recyclerView.clearOnScrollListeners(); recyclerView.addOnScrollListener(ScrollPositionTracker(scrollPos))
        nestedScrollView.setOnScrollChangeListener(NestedScrollChangeListener(this, scrollPos))
        // One listener class serves both buttons, using 1 for the scroll button and 0 for the
        // caption button.
        scrollButton.setOnClickListener(RecordingButtonClickListener(this, 1))
        startPauseButton.setOnClickListener(RecordingControlListener.RECORDING)
        stopButton.setOnClickListener(RecordingControlClickListener.STOP)
        captionButton.setOnClickListener(RecordingButtonClickListener(this, 0))
        // Pins the root view's height to peekHeight, matching the sheet's peek. A view with no
        // layout params first gets new MATCH_PARENT ones.
        val layoutParams = view.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.height = peekHeight
        view.layoutParams = layoutParams
    }
}
