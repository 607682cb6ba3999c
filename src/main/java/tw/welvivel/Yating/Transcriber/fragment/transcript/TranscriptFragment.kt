/*
 * Shows one transcript as a scrolling sentence list with audio playback, search and in-place
 * editing, and routes user input to a TranscriptViewModel that holds the state, the undo and redo
 * stacks and the pending server changes. TranscriptFragment reads the transcript id from its
 * navigation arguments, refreshes the view model in onCreate and builds the UI in onViewCreated,
 * where it attaches observers to the view model's LiveData, scroll, player, back-press, search-bar
 * and editing-panel listeners. Events from the EventBus arrive only between onStart and onStop and
 * go to onEvent or onAlert, which forward them to the view model, the player or the alert
 * presenter. Leaving editing always goes through confirmToEndEditing, which waits for saving to
 * reach DONE or asks the user. onDestroyView releases the media player and the back callback, so a
 * rebuilt view starts from a stopped player.
 */
package tw.welvivel.Yating.Transcriber.fragment.transcript

import app.handlers.BaseActivity
import alerts.AlertPresenter
import com.amplitude.api.Amplitude
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.greenrobot.eventbus.EventBus
import callbacks.ProgressObserver
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.notes2.DialogActionListener
import app.ui2.LifecycleLoggingFragment
import app.youtube.EditorActionListener
import org.greenrobot.eventbus.Subscribe
import playback.PlaybackController
import app.transcript.TranscriptButtonClickListener
import app.transcript.TranscriptDialogClickListener
import app.transcript.TranscriptFragmentArgs
import app.transcript.TranscriptObserver
import app.transcript.TranscriptViewModelFactory
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager
import tw.welvivel.Yating.Transcriber.models.TranscriptSharePermission
import tw.welvivel.Yating.Transcriber.models.events.TranscriptEvent
import tw.welvivel.Yating.Transcriber.types.Alert
import tw.welvivel.Yating.Transcriber.types.AlertButton
import tw.welvivel.Yating.Transcriber.types.TrackingEvent
import tw.welvivel.Yating.Transcriber.utils.Utils
import tw.welvivel.Yating.Transcriber.widget.EditingControlPanel
import tw.welvivel.Yating.Transcriber.widget.MediaControlPanel
import kotlin.math.abs

class TranscriptFragment : LifecycleLoggingFragment() {
    var rootView: View? = null
    /**
     * Last RecyclerView scroll state, stored after each change so the next change can tell a
     * settle that follows a drag from one that does not.
     */
    var scrollState: Int = 0
    /**
     * Kept so onDestroyView can remove the callback; without that, each rebuilt view would add
     * another.
     */
    var backCallback: OnBackPressedCallback? = null
    /**
     * Note the inversion in setFabVisible: when this flag is true the locate button is hidden, and
     * when false it is shown.
     */
    @JvmField var fabVisible: Boolean = false

    val navArgs: TranscriptFragmentArgs by navArgs()

    /**
     * These lazies look their views up once and cache them. onCreateView returns the cached
     * rootView on later calls, so the cached references stay pointed at the views on screen.
     */
    val searchAppBarLayout: Lazy<AppBarLayout?> = lazy { view?.findViewById(R.id.transcript_app_bar_layout) }
    val swipeRefreshLayout: Lazy<SwipeRefreshLayout?> = lazy { view?.findViewById(R.id.transcript_swipe_refresh) }
    val keywordInvisibleText: Lazy<TextView?> = lazy { view?.findViewById(R.id.toolbar_search_keyword_invisible_text) }
    val keywordText: Lazy<EditText?> = lazy { view?.findViewById(R.id.toolbar_search_keyword_text) }
    val recyclerView: Lazy<RecyclerView?> = lazy { view?.findViewById(R.id.transcript_recycler_view) }
    val transcriptAdapter: TranscriptAdapter = TranscriptAdapter()
    val layoutManager: LinearLayoutManager = LinearLayoutManager(context)
    val editingControlPanel: Lazy<EditingControlPanel?> = lazy { view?.findViewById(R.id.transcript_editing_control_panel) }
    val mediaControlPanel: Lazy<MediaControlPanel?> = lazy { view?.findViewById(R.id.transcript_media_control_panel) }
    /**
     * Built on first use from the media control panel, so it must not be read before the view
     * exists. It outlives the view: onDestroyView only releases and clears its inner player.
     */
    val player = lazy { PlaybackController(mediaControlPanel.value!!) }
    val locateFab: Lazy<FloatingActionButton?> = lazy { view?.findViewById(R.id.transcript_locate_fab) }
    /**
     * Scoped to this fragment's own viewModelStore, so the view model survives view rebuilds but
     * not the fragment.
     */
    val viewModel: Lazy<TranscriptViewModel> = lazy {
        ViewModelProvider(viewModelStore, TranscriptViewModelFactory(this)).get(TranscriptViewModel::class.java)
    }

    /**
     * True when the focused sentence's adapter index lies inside the visible range: with rows 10
     * to 20 visible, index 15 gives true and 21 gives false. The index LiveData must hold a value,
     * or the !! throws.
     */
    fun isFocusedItemVisible(): Boolean {
        return viewModel.value.currentSentenceAdapterIndex.value!!.let {
            layoutManager.run { findFirstVisibleItemPosition() <= it && findLastVisibleItemPosition() >= it }
        }
    }

    fun setFabVisible(visible: Boolean) {
        fabVisible = visible
        locateFab.value!!.apply {
            if (fabVisible) {
                hide()
            } else {
                show()
            }
        }
    }

    /**
     * Logs a page view for this transcript before anything else. An event with a null or blank
     * type is logged as an error and not sent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        TrackingEvent.PageView(
            TrackingEvent.Page.TRANSCRIPT,
            TrackingEvent.PageDetailInfo.Transcript(navArgs.transcriptId)
        ).run {
            val client = Amplitude.getInstance()
            val type = eventType
            val properties = eventProperties
            val timestamp = System.currentTimeMillis()
            val valid = if (type.isNullOrBlank()) {
                Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()")
                false
            } else {
                true
            }
            if (valid) {
                client.logEvent(type, properties, null, timestamp, false)
            }
        }
        // Asks for the options menu and loads the transcript through the view model before the
        // superclass call.
        setHasOptionsMenu(true)
        viewModel.value.refresh()

        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Before loading finishes no menu is inflated, so the options appear only on the next menu
        // rebuild after the state becomes Loaded.
        if (viewModel.value.loadState.value == TranscriptViewModel.LoadState.Loaded) {
            inflater.inflate(R.menu.transcript, menu)

            val isOwner = viewModel.value.currentTranscript()?.isOwner ?: false
            // Owners can edit and delete. A non-owner with WRITE permission sees only edit, and
            // any other non-owner sees neither.
            val isWritable = isOwner || (viewModel.value.currentTranscript()?.info?.permission ==
                    TranscriptSharePermission.WRITE)

            menu.findItem(R.id.transcript_option_edit).isVisible = isWritable
            menu.findItem(R.id.transcript_option_delete).isVisible = isOwner
        }
    }

    override fun onDestroy() {
        // Clears the transcript that analytics events are attributed to once the fragment goes
        // away.
        TrackingEvent.setCurrentTranscript(null)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Resets the controller's flags, releases the underlying media player and drops the
        // reference. The loadState observer sets the source again if the view is rebuilt.
        player.value.apply {
            Log.d("MediaPlayer", "release")
            label = ""
            prepared = false
            setPlaying(false)
            resumeAfterSeek = false
            player?.release()
            player = null
        }
        backCallback?.remove()
        // Releases the keep-screen-on request that onPlayingChanged may have set during playback.
        mainActivity.setKeepScreenOn(false)
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        (requireActivity() as BaseActivity).run { hideKeyboard() }

        when (item.itemId) {
            R.id.transcript_option_export -> {
                // Analytics
                TrackingEvent.Export
                    .OnOpen(viewModel.value.currentTranscript(), TrackingEvent.Page.TRANSCRIPT)
                    .run {
                        val client = Amplitude.getInstance()
                        val type = eventType
                        val properties = eventProperties
                        val timestamp = System.currentTimeMillis()
                        val valid = if (type.isNullOrBlank()) {
                            Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()")
                            false
                        } else {
                            true
                        }
                        if (valid) {
                            client.logEvent(type, properties, null, timestamp, false)
                        }
                    }

                NavHostFragment.findNavController(this).navigate(
                    R.id.action_nav_transcript_to_nav_export,
                    Bundle().apply {
                        // The export screen receives the transcript id under the key "id".
                        putString("id", navArgs.transcriptId)
                    }
                )
            }
            R.id.transcript_option_search -> {
                // Empties the keyword box, then sends a search event with an empty keyword and the
                // flag set to true.
                keywordText.value!!.setText("")
                viewModel.value.onEvent(TranscriptEvent.Event.Search("", true))
            }
            R.id.transcript_option_edit -> {
                TrackingEvent.TranscriptUserAction.OnRequestEditing()
                    .run {
                        val client = Amplitude.getInstance()
                        val type = eventType
                        val properties = eventProperties
                        val timestamp = System.currentTimeMillis()
                        val valid = if (type.isNullOrBlank()) {
                            Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()")
                            false
                        } else {
                            true
                        }
                        if (valid) {
                            client.logEvent(type, properties, null, timestamp, false)
                        }
                    }

                viewModel.value.apply {
                    // Editing can start only from Idle. It clears earlier edit statistics and
                    // queued changes, marks saving as DONE and moves to Pending; from any other
                    // state the choice is ignored.
                    if (state.value == TranscriptViewModel.State.Idle) {
                        editEventData.reset()
                        _state.value = TranscriptViewModel.State.Pending
                        _savingState.value = TranscriptViewModel.SavingState.DONE
                        pendingChanges.clear()
                        updateEditToken()
                    }
                }
            }
            R.id.transcript_option_delete -> {
                // The title falls back from the share info name to the metadata display name, then
                // to an empty string.
                Alert.Transcript.Delete(
                    viewModel.value.currentTranscript()?.info?.name
                        ?: viewModel.value.currentTranscript()?.meta?.displayName ?: ""
                ).apply {
                    withPositiveButton(AlertButton(
                        R.string.confirm,
                        TranscriptDialogClickListener(this@TranscriptFragment, 0)
                    ))
                    withNegativeButton(AlertButton(R.string.cancel))
                }.let { AlertPresenter.show(this, activity, it) }
            }
            else -> return false
        }

        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Sets the activity as touch listener on this view and every child, via the shared
        // utility.
        Utils.setTouchListenerRecursively(view, mainActivity)
        viewModel.value.loadState.observe(viewLifecycleOwner, TranscriptObserver(this, 0))
        viewModel.value.state.observe(viewLifecycleOwner, TranscriptObserver(this, 2))
        // Once the transcript is loaded, its audio goes to the player (again after the view is remade).
        viewModel.value.loadState.observe(viewLifecycleOwner) {
            // Sets the audio source only when the new state is Loaded and the transcript has a
            // URL; other states and a missing URL do nothing.
            viewModel.value.currentTranscript()?.info?.url?.takeIf { _ -> it == TranscriptViewModel.LoadState.Loaded }
                ?.let { url -> player.value.setSource(requireContext(), url) }
        }

        recyclerView.value!!.adapter = transcriptAdapter
        recyclerView.value!!.layoutManager = layoutManager
        // Without an item animator, rows refresh in place when items change.
        recyclerView.value!!.itemAnimator = null
        // Clears earlier listeners so a reused rootView does not pile up scroll listeners across
        // view rebuilds.
        recyclerView.value!!.clearOnScrollListeners()

        recyclerView.value!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Adds up the absolute vertical scroll distance in the view model, so scrolling up
                // and down both count.
                viewModel.value.apply { totalScrollOffset += abs(dy) }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Any change of scroll state also refreshes the view model's edit token.
                viewModel.value.updateEditToken()

                // IDLE keeps the flag true if it already was or if the focused row is on screen,
                // and that hides the button. SETTLING right after DRAGGING gives false, which
                // shows it, while SETTLING from another state gives true. DRAGGING gives false. So
                // a fling by the user leaves the button showing, and a scroll the user did not
                // start hides it.
                val new = when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> fabVisible || isFocusedItemVisible()
                    RecyclerView.SCROLL_STATE_SETTLING -> scrollState != RecyclerView.SCROLL_STATE_DRAGGING
                    else -> false
                }
                setFabVisible(new)

                scrollState = newState
            }
        })

        player.value.progressListener = object : PlaybackController.PlaybackListener {
            override fun onSeek(positionMs: Int) {
                // A seek to position zero sets the flag that hides the locate button.
                if (positionMs == 0) setFabVisible(true)
                // While the player reports it is still seeking, the focused sentence is left alone
                // and updates only once seeking ends.
                if (!player.value.seeking) {
                    viewModel.value.setCurrentSentenceStartTime(positionMs)
                }
            }

            override fun onPlayingChanged(isPlaying: Boolean) {
                // Keeps the screen on only while audio plays.
                mainActivity.setKeepScreenOn(isPlaying)
            }
        }

        player.value.controlListener = object : PlaybackController.ControlListener {
            // Each callback only increments a usage counter on the view model. Nothing here
            // changes playback.
            override fun onPlay() {
                viewModel.value.playCount += 1
            }

            override fun onPauseRequested() {
                viewModel.value.pauseCount += 1
            }

            override fun onStop() {
                viewModel.value.viaPlayerBackwardButton += 1
            }

            override fun onSeekStart() {
                viewModel.value.viaPlayerForwardButton += 1
            }

            override fun onSeekEnd() {
                viewModel.value.viaPlayerSeekBar += 1
            }
        }

        viewModel.value.currentSentenceAdapterIndex.observe(viewLifecycleOwner, TranscriptObserver(this, 3))

        locateFab.value!!.setOnClickListener(TranscriptButtonClickListener(this, 3))

        // Registered with this fragment as lifecycle owner and enabled, so it takes every back
        // press while the fragment is started. Idle navigates up. Searching clicks the search end
        // button. Pending and Editing go through confirmToEndEditing with its defaults. Any other
        // state swallows the press.
        backCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            Log.w("NAV", "onBackPressedDispatcher")
            viewModel.value.state.value.apply {
                when (this) {
                    TranscriptViewModel.State.Idle -> NavHostFragment.findNavController(this@TranscriptFragment)
                        .navigateUp()
                    is TranscriptViewModel.State.Searching -> {
                        view.findViewById<MaterialButton>(R.id.toolbar_search_end_button).callOnClick()
                    }
                    TranscriptViewModel.State.Pending, is TranscriptViewModel.State.Editing -> {
                        confirmToEndEditing()
                    }
                    else -> Unit
                }
            }
        }

        val progressBar = view.findViewById<ContentLoadingProgressBar>(R.id.transcript_progress_bar)
        // The progress bar is shown right away and is handed to ProgressObserver, which watches
        // the shared transcripts LiveData.
        progressBar.show()
        TranscriptDataManager.transcripts.observe(
            viewLifecycleOwner,
            ProgressObserver(this, progressBar)
        )

        swipeRefreshLayout.value!!.setOnRefreshListener(TranscriptObserver(this, 4))

        viewModel.value.items.observe(
            viewLifecycleOwner,
            TranscriptObserver(this, 5)
        )
        viewModel.value.editUnits.observe(
            viewLifecycleOwner,
            TranscriptObserver(this, 6)
        )
        viewModel.value.redoStack.observe(
            viewLifecycleOwner,
            TranscriptObserver(this, 7)
        )
        editingControlPanel.value!!.apply {
            setOnUndoClickListener {
                viewModel.value.apply {
                    // Undo counts itself, refreshes the edit token and pops the newest edit unit,
                    // where a null result throws. It restores the sentence's old content, queues
                    // that old body as a pending change, moves the unit onto the redo stack and
                    // refreshes the list.
                    editEventData.undoCount += 1
                    updateEditToken()
                    popStack(_editUnits)!!.also {
                        it.sentence.content = it.oldAPIBody.content
                        pendingChanges.add(TranscriptViewModel.PendingChange.Content(listOf(it.oldAPIBody)))
                        pushStack(_redoStack, it)
                        updateItems()
                        // A submit starts only when this change is the only one queued. With
                        // changes already queued, none is started here.
                        if (pendingChanges.size == 1) submitChangeToServer()
                    }
                }
            }
            setOnRedoClickListener {
                viewModel.value.apply {
                    // Mirrors undo in the other direction: the unit leaves the redo stack, gets
                    // its new content back and returns to the edit stack, with the same rule for
                    // starting a submit.
                    editEventData.redoCount += 1
                    updateEditToken()
                    popStack(_redoStack)!!.also {
                        it.sentence.content = it.newAPIBody.content
                        pendingChanges.add(TranscriptViewModel.PendingChange.Content(listOf(it.newAPIBody)))
                        pushStack(_editUnits, it)
                        updateItems()
                        if (pendingChanges.size == 1) submitChangeToServer()
                    }
                }
            }
            setOnDoneClickListener {
                confirmToEndEditing()
            }
        }

        viewModel.value.searchedItems.observe(viewLifecycleOwner, TranscriptObserver(this, 8))
        viewModel.value.currentSearchItem.observe(viewLifecycleOwner, TranscriptObserver(this, 1))

        // Search bar
        view.findViewById<MaterialButton>(R.id.toolbar_search_prev_button).setOnClickListener(
            TranscriptButtonClickListener(this, 0)
        )
        view.findViewById<MaterialButton>(R.id.toolbar_search_next_button).setOnClickListener(
            TranscriptButtonClickListener(this, 1)
        )
        view.findViewById<MaterialButton>(R.id.toolbar_search_end_button).setOnClickListener(
            TranscriptButtonClickListener(this, 2)
        )
        // Any edit of the keyword marks the flag that hides the locate button, then sends the full
        // current text as a search with the flag false.
        keywordText.value!!.setOnEditorActionListener(EditorActionListener(2))
        keywordText.value!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setFabVisible(true)
                viewModel.value.onEvent(TranscriptEvent.Event.Search(s.toString(), false))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Alerts posted on the EventBus while the fragment is started are shown through the same
     * presenter as local alerts.
     */
    @Subscribe
    fun onAlert(alert: Alert) {
        AlertPresenter.show(this, activity, alert)
    }

    /**
     * Outside the Editing state, onEnded runs at once. In Editing with saving DONE, editing ends
     * and then onEnded runs. If saving is still running and dismissIfIdle is true, the check
     * repeats every 200 ms on the main thread until saving is DONE, and onEnded runs then. If
     * dismissIfIdle is false, a confirm dialog is shown, onEnded goes to its positive button's
     * listener, and nothing runs here.
     */
    fun confirmToEndEditing(dismissIfIdle: Boolean = true, onEnded: () -> Unit = {}) {
        viewModel.value.state.value.also { state ->
            if (state is TranscriptViewModel.State.Editing) {
                if (viewModel.value.savingState.value == TranscriptViewModel.SavingState.DONE) {
                    viewModel.value.endEditing()
                } else {
                    if (dismissIfIdle) {
                        // Saving is still running: check again shortly
                        Handler(Looper.getMainLooper()).postDelayed({ confirmToEndEditing(dismissIfIdle, onEnded) }, 200)
                    } else {
                        Alert.TranscriptEditing.End.INSTANCE.apply {
                            withPositiveButton(AlertButton(R.string.confirm, DialogActionListener(this@TranscriptFragment, onEnded)))
                            withNegativeButton(AlertButton(R.string.cancel))
                        }.let { AlertPresenter.show(this, activity, it) }
                    }
                    return
                }
            }
        }

        onEnded()
    }

    fun setEditingMode(editing: Boolean) {
        editingControlPanel.value!!.apply { visibility = if (editing) View.VISIBLE else View.GONE }
        mediaControlPanel.value!!.applyLayoutMode(editing)
        // Only a ConstraintLayout root is rearranged; any other root keeps its layout, and only
        // the panel visibility and media panel mode change.
        view.let { it as? ConstraintLayout }?.run {
            ConstraintSet().also { constraintSet ->
                constraintSet.clone(this)
                // Clears the top and bottom constraints of both the media panel and the list
                // before reconnecting them, so no anchor from the other mode is left over.
                constraintSet.clear(mediaControlPanel.value!!.id, ConstraintSet.TOP)
                constraintSet.clear(mediaControlPanel.value!!.id, ConstraintSet.BOTTOM)
                constraintSet.clear(swipeRefreshLayout.value!!.id, ConstraintSet.TOP)
                constraintSet.clear(swipeRefreshLayout.value!!.id, ConstraintSet.BOTTOM)

                if (editing) {
                    constraintSet.apply {
                        // Editing mode stacks top to bottom: media panel at the parent's top, then
                        // the list, then the editing panel.
                        connect(mediaControlPanel.value!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                        connect(swipeRefreshLayout.value!!.id, ConstraintSet.TOP, mediaControlPanel.value!!.id, ConstraintSet.BOTTOM)
                        connect(swipeRefreshLayout.value!!.id, ConstraintSet.BOTTOM, editingControlPanel.value!!.id, ConstraintSet.TOP)
                    }
                } else {
                    constraintSet.apply {
                        // Normal mode: search app bar, then the list, then the media panel at the
                        // parent's bottom.
                        connect(mediaControlPanel.value!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                        connect(swipeRefreshLayout.value!!.id, ConstraintSet.TOP, searchAppBarLayout.value!!.id, ConstraintSet.BOTTOM)
                        connect(swipeRefreshLayout.value!!.id, ConstraintSet.BOTTOM, mediaControlPanel.value!!.id, ConstraintSet.TOP)
                    }
                }

                constraintSet.applyTo(this)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates only on the first call and returns the same view afterwards, which keeps the
        // cached lazy view references valid.
        return rootView ?: inflater.inflate(R.layout.fragment_transcript, container, false)
            .also { rootView = it }
    }

    override fun onStart() {
        super.onStart()
        // From here until onStop this fragment receives EventBus events through its onAlert and
        // onEvent subscribers.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        // Playback pauses whenever the fragment stops being visible.
        player.value.pause()
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe
    fun onEvent(event: TranscriptEvent) {
        when (val e = event.event) {
            is TranscriptEvent.Event.NewFocus -> {
                // A new focus seeks the player and moves the focused sentence to the same start
                // time, then falls through so the view model also gets the event.
                e.startTime.let {
                    player.value.seekTo(it)
                    viewModel.value.setCurrentSentenceStartTime(it)
                }
            }
            is TranscriptEvent.Event.Search -> {
                // A search first leaves editing, then puts the keyword in the box and sends it to
                // the view model. Returning here keeps the raw event from also being forwarded.
                confirmToEndEditing(onEnded = {
                    keywordText.value!!.apply {
                        setText(e.keyword)
                    }
                    viewModel.value.onEvent(TranscriptEvent.Event.Search(e.keyword, false))
                })
                return
            }
            else -> Unit
        }

        // Every other event kind goes to the view model unchanged.
        viewModel.value.onEvent(event.event)
    }
}
