/*
 * A bottom-sheet dialog showing a scrolling caption list that follows new lines at the bottom
 * until the user drags away from the end. onViewCreated connects the list, the LiveData observers,
 * the scroll listener and the buttons, then sizes the sheet. The stickToBottom flag ties the parts
 * together: the scroll listener writes it, the adapter observer reads it to auto-scroll,
 * scrollToBottom sets it again, and updateScrollButton reads it to show or hide the floating
 * button. The adapter observer is registered in onViewCreated and must be unregistered in
 * onDestroyView.
 */
package tw.welvivel.Yating.Transcriber.fragment.caption

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import tw.welvivel.Yating.Transcriber.fragment.dialog.recording.RecordingDialogFragment
import tw.welvivel.Yating.Transcriber.manager.RecordingManager
import tw.welvivel.Yating.Transcriber.types.TrackingEvent
import transcriber.ui.handlers.CaptionButtonListener
import transcriber.ui.handlers.CaptionObserver
import transcriber.ui.handlers.DialogShowListener
import transcriber.ui.handlers.RecordingControlListener
import transcriber.ui.handlers.CaptionViewModel
import com.amplitude.api.Amplitude
import app.transport.LayoutRetryTask

class CaptionDialogFragment : BottomSheetDialogFragment() {

  companion object {
    @JvmStatic
    fun applySheetHeight(view: View, fragment: CaptionDialogFragment) {
      // When the view has no layout params, MATCH_PARENT params are created first, and only their
      // height is then replaced.
      view.layoutParams = (view.layoutParams ?: ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
      )).apply {
        val activity = fragment.activity
        val config = activity?.resources?.configuration

        val isSmallScreenSizePortrait = activity != null
          && config?.orientation == Configuration.ORIENTATION_PORTRAIT

        height = if (isSmallScreenSizePortrait) {
          RecordingDialogFragment.peekHeight
        } else {
          RecordingDialogFragment.landscapeHeight
        }
      }

      // Height not known yet; retry once the view has been laid out
      if (view.layoutParams.height == 0) {
        view.post(LayoutRetryTask(view, fragment))
      }
    }
  }

  private var cachedView: View? = null
  /**
   * Each lookup runs once, on first access, and its result is kept. Because onCreateView hands
   * back the same cached view, the kept references still point at the live views.
   */
  private val scrollButtonLazy = lazy { view?.findViewById<FloatingActionButton>(tw.welvivel.Yating.Transcriber.R.id.caption_scroll_button) }
  private val recyclerViewLazy = lazy { view?.findViewById<RecyclerView>(tw.welvivel.Yating.Transcriber.R.id.caption_recycler_view) }
  val captionAdapter = CaptionAdapter()
  private val captionLayoutManager = LinearLayoutManager(context)
  private val settingButtonLazy = lazy { view?.findViewById<MaterialButton>(tw.welvivel.Yating.Transcriber.R.id.caption_setting_button) }
  private val leaveButtonLazy = lazy { view?.findViewById<MaterialButton>(tw.welvivel.Yating.Transcriber.R.id.caption_leave_button) }
  /**
   * Only a user drag or reaching the end of the list clears or sets this; scrollToBottom sets it
   * back to true.
   */
  private var stickToBottom = true
  val viewModelLazy = lazy { ViewModelProvider(this).get(CaptionViewModel::class.java) }
  /**
   * Every change callback funnels into onDataChanged, so any insert, removal, move or update
   * refreshes the button and may auto-scroll.
   */
  private val adapterObserver = object : RecyclerView.AdapterDataObserver() {
    fun onDataChanged() {
      updateScrollButton()

      // For example, when a new caption arrives while the list is pinned, the list scrolls to it.
      // After the user has dragged up, the new row is added without moving the list.
      if (stickToBottom && captionAdapter.itemCount > 0) {
        scrollToBottom()
      }
    }

    override fun onChanged() = onDataChanged()
    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = onDataChanged()
    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onDataChanged()
    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = onDataChanged()
    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onDataChanged()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // The inflated view is cached and returned on later calls, so the list and its state survive
    // view recreation instead of being inflated again.
    // A cached view still in an earlier dialog leaves it first: a view has one parent.
    return cachedView?.also { (it.parent as? ViewGroup)?.removeView(it) } ?: inflater.inflate(tw.welvivel.Yating.Transcriber.R.layout.dialog_fragment_caption, container, false).also { view ->
      cachedView = view
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    getRecyclerView().apply {
      adapter = captionAdapter
      layoutManager = captionLayoutManager
      itemAnimator = null
    }

    RecordingManager.transcriptData.observe(viewLifecycleOwner, CaptionObserver(this, 0))
    RecordingManager.recordingState.observe(viewLifecycleOwner, CaptionObserver(this, 1))
    viewModelLazy.value.sentences.observe(viewLifecycleOwner, CaptionObserver(this, 2))

    captionAdapter.registerAdapterDataObserver(adapterObserver)

    getRecyclerView().apply {
      isVerticalScrollBarEnabled = false
      // The reused view can pass through onViewCreated again, so old listeners are cleared to keep
      // them from stacking.
      clearOnScrollListeners()
      addOnScrollListener(object : RecyclerView.OnScrollListener() {
        private var scrollState = RecyclerView.SCROLL_STATE_IDLE

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
          val hasNoMoreTail = !recyclerView.canScrollVertically(1)

          // Programmatic scrolls that stop short of the end leave the flag alone. A drag upward
          // leaves canScrollVertically(1) true, which clears the flag and shows the button.
          if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING || hasNoMoreTail) {
            stickToBottom = hasNoMoreTail
            updateScrollButton()
          }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
          scrollState = newState
          // The scrollbar shows only while the list is moving.
          recyclerView.isVerticalScrollBarEnabled = newState != RecyclerView.SCROLL_STATE_IDLE
        }
      })
    }

    getScrollButton().setOnClickListener(CaptionButtonListener(this, 0))
    // The !! throws if the inflated layout lacks this button.
    settingButtonLazy.value!!.setOnClickListener(RecordingControlListener.CAPTION)
    leaveButtonLazy.value!!.setOnClickListener(CaptionButtonListener(this, 1))

    // The height depends on orientation: portrait uses peekHeight and anything else uses
    // landscapeHeight. A zero height triggers one posted retry.
    applySheetHeight(view, this)
  }

  override fun onDestroyView() {
    // The adapter is a field that outlives the view, so leaving the observer registered would let
    // it call into a destroyed view and add a duplicate on the next onViewCreated.
    captionAdapter.unregisterAdapterDataObserver(adapterObserver)
    super.onDestroyView()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // The sheet opens fully expanded and cannot be collapsed or dragged.
    return CaptionDialog(requireContext(), theme).apply {
      behavior.apply {
        isFitToContents = true
        skipCollapsed = true
        state = BottomSheetBehavior.STATE_EXPANDED
        isDraggable = false
        maxWidth = -1
      }

      setOnShowListener(DialogShowListener.CAPTION)
    }
  }

  /**
   * The jump comes first so the last row gets laid out, and then an offset aligns it. With a list
   * 800 px tall and a last row 120 px tall, the offset is 680. If the row is not laid out yet,
   * nothing else changes. An empty adapter gives lastIndex -1, which the adapter observer avoids
   * by checking itemCount.
   */
  fun scrollToBottom() {
    var lastIndex = captionAdapter.itemCount - 1
    var offset: Int

    if (captionLayoutManager.findLastVisibleItemPosition() != lastIndex) {
      getRecyclerView().scrollToPosition(lastIndex)
    }

    captionLayoutManager.findViewByPosition(lastIndex)?.run {
      offset = getRecyclerView().measuredHeight - measuredHeight
      // Align the last item with the bottom edge of the list
      captionLayoutManager.scrollToPositionWithOffset(lastIndex, offset)
      stickToBottom = true
      updateScrollButton()
    }
  }

  fun getScrollButton() = scrollButtonLazy.value!!
  fun getRecyclerView() = recyclerViewLazy.value!!

  fun updateScrollButton() {
    val hasPrevious = getRecyclerView().canScrollVertically(-1)
    val hasMore = getRecyclerView().canScrollVertically(1)

    // The button hides when the list is pinned, or when the content fits without scrolling either
    // way. Otherwise it shows.
    when (stickToBottom || !hasPrevious && !hasMore) {
      true -> getScrollButton().hide()
      else -> getScrollButton().show()
    }
  }

  /**
   * A back press logs the caption-close event through Amplitude before the sheet closes as usual.
   */
  class CaptionDialog(context: Context, themeResId: Int)
    : BottomSheetDialog(context, themeResId) {

    override fun onBackPressed() {
      // Log the caption-close tracking event
      val event: TrackingEvent = TrackingEvent.Recording.OnCaptionClose()
      val client = Amplitude.getInstance()
      val eventType = event.eventType
      val eventProperties = event.eventProperties

      client.logEvent(eventType, eventProperties)

      super.onBackPressed()
    }
  }
}
