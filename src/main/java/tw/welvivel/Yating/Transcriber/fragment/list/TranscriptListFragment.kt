/*
 * Shows the user's transcripts in a swipeable list and starts uploads of media files as new
 * transcripts. List data arrives through LiveData from TranscriptDataManager and the view model.
 * Item and menu actions arrive as EventBus events or menu clicks and become confirmation alerts,
 * while the view model's listType decides the menu, the empty-list image and which delete alert
 * appears. An upload starts from a picked file or from a mediaUri navigation argument. It shows a
 * progress dialog while the request streams, and UploadCallback closes the dialog, reports the
 * result and reloads the list. EventBus delivery is limited to the started state, and the lazy
 * view lookups need the view to exist first.
 */
package tw.welvivel.Yating.Transcriber.fragment.list

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.provider.OpenableColumns
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.io.Serializable
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import okhttp3.MultipartBody
import api.ApiClient
import app.upload.ContentUriRequestBody
import org.greenrobot.eventbus.Subscribe
import retrofit2.Response
import org.greenrobot.eventbus.EventBus
import app.upload.ProgressDialogHolder
import app.transport.CallbackBinding
import app.network.transcript.TrackingKt.logEvent
import app.network.transcript.TrackingKt.trackUserProperties
import alerts.AlertHost
import app.transcriptlist.SwipeActionAlertListener
import app.transcriptlist.SwipeActionDialogClickListener
import app.transcriptlist.TranscriptListDialogClickListener
import app.transcriptlist.TranscriptListFragmentArgs
import app.transcriptlist.TranscriptListObserver
import app.transcriptlist.TranscriptListViewModelFactory
import app.ui2.LifecycleLoggingFragment
import retrofit2.Callback
import retrofit2.Call
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.activity.MainActivity.ScrollFabBehavior
import tw.welvivel.Yating.Transcriber.fragment.dialog.recording.RecordingDialogFragment
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager
import tw.welvivel.Yating.Transcriber.manager.RecordingManager
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager
import tw.welvivel.Yating.Transcriber.models.ResUpload
import tw.welvivel.Yating.Transcriber.models.events.NavigationEvent
import tw.welvivel.Yating.Transcriber.models.events.SwipeActionEvent
import tw.welvivel.Yating.Transcriber.types.ActionSheet
import tw.welvivel.Yating.Transcriber.types.Alert
import tw.welvivel.Yating.Transcriber.types.AlertButton
import tw.welvivel.Yating.Transcriber.types.AlertItems
import tw.welvivel.Yating.Transcriber.types.ListType
import tw.welvivel.Yating.Transcriber.types.TrackingEvent
import tw.welvivel.Yating.Transcriber.types.TrackingEvent.AddNewTranscript
import tw.welvivel.Yating.Transcriber.types.TrackingEvent.AddNewTranscriptResult
import tw.welvivel.Yating.Transcriber.types.TrackingEvent.Export
import tw.welvivel.Yating.Transcriber.types.TrackingEvent.Page
import tw.welvivel.Yating.Transcriber.types.TrackingEvent.TranscriptSourceInfo
import tw.welvivel.Yating.Transcriber.types.TrackingEvent.TranscriptSourceType
import tw.welvivel.Yating.Transcriber.types.TrackingUserProperty.File
import tw.welvivel.Yating.Transcriber.utils.Utils

/**
 * Implements AlertHost, so the showAlert calls below go through this fragment, including those
 * made from UploadCallback on the fragment it holds.
 */
class TranscriptListFragment : LifecycleLoggingFragment(), AlertHost {
    /**
     * Kept after the first inflation so a later onCreateView returns the same view tree. That
     * keeps the lazy view properties below pointing at live views.
     */
    private var rootView: View? = null
    val navArgs: TranscriptListFragmentArgs by navArgs()
    /**
     * Built lazily with a factory that receives this fragment, so the first caller decides when it
     * exists. onCreate touches it before super.onCreate.
     */
    val viewModel: TranscriptListViewModel by lazy {
        ViewModelProvider(this, TranscriptListViewModelFactory(this)).get(TranscriptListViewModel::class.java)
    }

    /////////////////////////
    // ui components
    /////////////////////////

    val swipeRefreshLayout: SwipeRefreshLayout by lazy {
        // Each lazy lookup uses requireView, so its first access must come after onCreateView. It
        // then keeps the first view found, which stays valid because rootView is reused.
        requireView().findViewById(R.id.list_swipe_refresh)
    }
    val noRecordImageView: ImageView by lazy {
        // The drawable is picked once, on first access: TRASH gets its own image and every other
        // list type shares one.
        requireView().findViewById<ImageView>(R.id.list_no_record_image).apply {
            val imageId = when (viewModel.listType) {
                ListType.TRASH -> R.drawable.no_record_trash
                else -> R.drawable.no_record_taxtile
            }
            setImageResource(imageId)
        }
    }
    val recyclerView: RecyclerView by lazy {
        requireView().findViewById(R.id.list_recycler_view)
    }
    /**
     * Created with the fragment instance, not with the view, so it and its swipeHolders outlive a
     * view recreation.
     */
    @JvmField val adapter: TranscriptListAdapter = TranscriptListAdapter()
    /**
     * Shared by the scroll listener and the FAB click handler, which read visible positions and
     * itemCount from it.
     */
    private val layoutManager: LinearLayoutManager = LinearLayoutManager(context)

    /////////////////////////
    // fragment lifecycle overrides
    /////////////////////////

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The view is inflated with attachToRoot false so the fragment manager attaches it. The
        // cached view is returned on later calls instead of inflating again.
        return rootView ?: inflater.inflate(
            R.layout.fragment_list_transcript, container, false
        ).also {
            rootView = it
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)

        // A full reload is requested on every creation, including recreation after a configuration
        // change.
        viewModel.loadTranscripts(TranscriptDataManager.LoadType.RELOAD)

        // savedInstanceState is null only on the first creation, so a mediaUri argument starts one
        // upload rather than another one after each recreation.
        if (savedInstanceState == null) {
            navArgs.mediaUri?.let { mediaUri ->
                val uri = Uri.parse(mediaUri)
                // A string that does not parse as a real content URI still reaches uploadFile. The
                // content query there then yields no row, and the default name is used.
                uploadFile(uri)
            }
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * The ALL and TRASH lists inflate different menus. Any other list type returns early and adds
     * no items.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        when (viewModel.listType) {
            ListType.ALL -> inflater.inflate(R.menu.main, menu)
            ListType.TRASH -> inflater.inflate(R.menu.list_trash, menu)
            else -> return
        }
    }

    /**
     * Returns true for the three handled items and false for anything else, so other menu handlers
     * can still consume it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.option_restore_all -> {
                val restoreAll = Alert.Transcript.RestoreAll.INSTANCE
                // Only the confirm button carries a listener, built with this fragment and an
                // integer code. The cancel button passes null as its listener.
                restoreAll.withPositiveButton(
                    AlertButton(
                        R.string.confirm,
                        TranscriptListDialogClickListener(
                            this,
                            1
                        )
                    )
                )
                restoreAll.withNegativeButton(AlertButton(R.string.cancel, null, 2))
                showAlert(
                    activity, restoreAll
                )
            }

            R.id.option_delete_all_permanently -> {
                val deleteAllPermanently = Alert.Transcript.DeleteAllPermanently.INSTANCE
                // Same pattern as restore-all, but the listener gets a different integer code,
                // which is how the one listener class tells the actions apart.
                deleteAllPermanently.withPositiveButton(
                    AlertButton(
                        R.string.confirm,
                        TranscriptListDialogClickListener(
                            this,
                            0
                        )
                    )
                )
                deleteAllPermanently.withNegativeButton(AlertButton(R.string.cancel, null, 2))
                showAlert(
                    activity, deleteAllPermanently
                )
            }

            R.id.option_upload -> {
                // The sheet's items come from a string array resource, and picking one goes to the
                // dialog listener with its own code.
                val alertItems = AlertItems(
                    R.array.alert_sheet_upload_items,
                    TranscriptListDialogClickListener(
                        this,
                        2
                    )
                )

                // Integer division truncates, so a remainQuota of 150 gives 2 and 59 gives 0. A
                // missing quota value counts as 0.
                val remainQuotaHours = (ASRAccountManager.quota.value?.remainQuota ?: 0) / 60

                // show options when user clicks option_upload
                showAlert(
                    activity,
                    ActionSheet.Upload(alertItems, remainQuotaHours)
                )
            }

            else -> return false
        }

        return true
    }

    /**
     * Runs on each view creation. Because the view tree is reused, everything wired here has to
     * replace or clear what an earlier call attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView.also {
            it.adapter = adapter
            it.layoutManager = layoutManager
        }

        // All three observers are bound to viewLifecycleOwner, so they detach when the view is
        // destroyed and are added afresh on the next onViewCreated. The integer tells
        // TranscriptListObserver which source it serves.
        TranscriptDataManager.lists.observe(viewLifecycleOwner, TranscriptListObserver(this, 0));
        TranscriptDataManager.transcripts.observe(viewLifecycleOwner, TranscriptListObserver(this, 1));
        viewModel.listItems.observe(viewLifecycleOwner, TranscriptListObserver(this, 2))

        // The reused RecyclerView keeps listeners from earlier onViewCreated calls. Clearing them
        // stops a second listener from doubling LOAD_MORE requests and FAB updates.
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // 這裡會把 任何swipe開到一半的item關掉
                    adapter.swipeHolders.forEach {
                        it.swipeLayout.close(true)
                    }
                    // Emptied after closing so the same holders are not closed again on the next
                    // drag.
                    adapter.swipeHolders.clear()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The next page is requested whenever the last visible position + 5 reaches the item count. With 40
                // items, any last visible position from 35 upward triggers it. This check runs on every onScrolled
                // callback, so LOAD_MORE can be requested several times while the condition holds.
                if (layoutManager.findLastVisibleItemPosition() + 5 >= layoutManager.itemCount) {
                    viewModel.loadTranscripts(TranscriptDataManager.LoadType.LOAD_MORE)
                }

                // The activity's FAB icon and scrollFabBehavior are updated on every scroll
                // callback. The click handler below reads that behavior.
                val activity = mainActivity
                // The strict ">" decides the tie. With 40 items, a first visible position of 21 points the FAB to the
                // top, but 20 still points to the bottom.
                val scrollFabBehavior =
                    if (layoutManager.findFirstVisibleItemPosition() > 0.5 * layoutManager.itemCount) ScrollFabBehavior.SCROLL_TO_TOP else ScrollFabBehavior.SCROLL_TO_BOTTOM

                // update FAB action
                activity.run {
                    // update FAB icon
                    scrollFab.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            when (scrollFabBehavior) {
                                ScrollFabBehavior.SCROLL_TO_TOP -> R.drawable.icon_app_totop
                                ScrollFabBehavior.SCROLL_TO_BOTTOM -> R.drawable.icon_app_tobtm
                            }
                        )
                    )

                    // update scroll dir to be used in onClickListener
                    activity.scrollFabBehavior = scrollFabBehavior
                }
            }
        })

        // 監聽RecordingManager的狀態改變
        val stateFlag = Ref.BooleanRef()
        // A new BooleanRef is made per view creation and handed to CallbackBinding together with
        // this fragment. Any state it keeps is therefore reset whenever the view is recreated.
        RecordingManager.state.observe(
            viewLifecycleOwner,
            CallbackBinding(stateFlag, this)
        )

        // The callback when swipe refresh
        swipeRefreshLayout.setOnRefreshListener(TranscriptListObserver(this, 3))

        // The callback when FAB is clicked to initiate scrolling in the specific direction
        mainActivity.run {
            // setOnClickListener keeps one listener, so each onViewCreated replaces the earlier
            // handler with one bound to this fragment's recyclerView and layoutManager.
            scrollFab.setOnClickListener {
                // The direction is the one the last onScrolled stored on the activity. Before any
                // scroll it is whatever the activity already holds.
                val position = when (scrollFabBehavior) {
                    ScrollFabBehavior.SCROLL_TO_TOP -> 0
                    else /* ScrollFabBehavior.SCROLL_TO_BOTTOM */ -> kotlin.math.max(
                        layoutManager.itemCount - 1,
                        0
                    )
                }

                recyclerView.smoothScrollToPosition(position)

                // The same scroll runs again 200 ms later on the main looper. The position was
                // captured at click time, so items loaded in between do not change the target.
                Handler(Looper.getMainLooper()).postDelayed(
                    { recyclerView.smoothScrollToPosition(position) },
                    200
                )
            }
        }

        // Records the list view's height, plus the toolbar height, for RecordingDialogFragment
        // once the view has a measured height.
        updateDialogHeight(view, this)
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with onStop, so subscribers receive events only while the
        // fragment is started. EventBus also throws if the same subscriber is registered twice
        // without unregistering.
        EventBus.getDefault().register(this);
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop()
    }

    /////////////////////////
    // fragment lifecycle overrides
    /////////////////////////

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 42000 is handled, and other results are ignored. Cancelling the picker
        // yields null data, and that case is logged as a local rejection instead of uploading.
        when (requestCode) {
            // AddNewTranscript.File
            42000 -> {
                // uploadFile returns Unit, so the elvis branch runs only when the intent or its
                // data URI is null.
                data?.data?.let {
                    uploadFile(it)
                } ?: logEvent(
                    AddNewTranscript.Result.LocalRejected(
                        AddNewTranscriptResult.LocalRejected(
                            sourceInfo = TranscriptSourceInfo(type = TranscriptSourceType.FILE),
                            briefErrorMessage = "no data",
                            detailErrorMessage = "no data: user did not pick any file"
                        ),
                    )
                )
            }
        }
    }

    /////////////////////////
    // subscribers
    /////////////////////////

    @Subscribe
    fun onNavigationEvent(navigationEvent: NavigationEvent) {
        // The event carries only the transcript id, and the list type comes from this fragment's
        // view model.
        navigateTo(viewModel.listType, navigationEvent.transcriptId)
    }

    @Subscribe
    fun onSwipeActionEvent(swipeActionEvent: SwipeActionEvent) {
        // EXPORT navigates straight away. CANCEL, RESTORE and DELETE each show a confirmation
        // alert whose confirm button carries the event to a listener.
        when (swipeActionEvent.type) {
            SwipeActionEvent.Type.EXPORT -> {

                // log export on open
                logEvent(
                    Export.OnOpen(
                        transcript = TranscriptDataManager.getTranscript(swipeActionEvent.transcriptId),
                        page = Page.TRANSCRIPT_LIST_ALL
                    )
                )

                // navigation to export fragment
                NavHostFragment.findNavController(this).navigate(
                    R.id.action_nav_list_all_to_nav_export,
                    Bundle().apply {
                        // The export destination receives the transcript id under the key "id".
                        putString("id", swipeActionEvent.transcriptId)
                    },
                    null
                )
            }

            SwipeActionEvent.Type.CANCEL -> {
                // The title from the event is shown in the alert, and the confirm listener
                // receives the whole event so it has the transcript id.
                val cancelAlert = Alert.Transcript.Cancel(swipeActionEvent.transcriptTitle)
                cancelAlert.withPositiveButton(
                    AlertButton(
                        R.string.confirm,
                        SwipeActionDialogClickListener(
                            this,
                            swipeActionEvent,
                            1
                        )
                    )
                )
                cancelAlert.withNegativeButton(AlertButton(R.string.cancel, null, 2))
                showAlert(activity, cancelAlert)
            }

            SwipeActionEvent.Type.RESTORE -> {
                // Restore uses SwipeActionAlertListener, unlike cancel, which uses
                // SwipeActionDialogClickListener.
                val restoreAlert = Alert.Transcript.Restore(swipeActionEvent.transcriptTitle)
                restoreAlert.withPositiveButton(
                    AlertButton(
                        R.string.confirm,
                        SwipeActionAlertListener(
                            this,
                            swipeActionEvent,
                            0
                        )
                    )
                )
                restoreAlert.withNegativeButton(AlertButton(R.string.cancel, null, 2))
                showAlert(
                    activity, restoreAlert
                )
            }

            SwipeActionEvent.Type.DELETE -> {
                // In the trash list a delete swipe asks for permanent deletion. Every other list
                // type shows the ordinary Delete alert with a different listener class.
                when (viewModel.listType) {
                    ListType.TRASH -> {

                        val deleteAlert = Alert.Transcript.DeletePermanently(swipeActionEvent.transcriptTitle)
                        deleteAlert.withPositiveButton(
                            AlertButton(
                                R.string.confirm,
                                SwipeActionDialogClickListener(
                                    this, swipeActionEvent, 0
                                )
                            )
                        )
                        deleteAlert.withNegativeButton(AlertButton(R.string.cancel, null, 2))
                        showAlert(activity, deleteAlert)
                    }
                    else -> {
                        val deleteAlert = Alert.Transcript.Delete(swipeActionEvent.transcriptTitle)
                        deleteAlert.withPositiveButton(
                            AlertButton(
                                R.string.confirm,
                                SwipeActionAlertListener(
                                    this, swipeActionEvent, 1
                                )
                            )
                        )
                        deleteAlert.withNegativeButton(AlertButton(R.string.cancel, null, 2))
                        showAlert(activity, deleteAlert)
                    }
                }
            }
        }
    }

    /////////////////////////
    // private methods
    /////////////////////////

    @SuppressLint("Range")
    private fun uploadFile(uri: Uri) {
        // Reads the name and size, shows a progress dialog, then sends the file as multipart. The
        // dialog stays open until UploadCallback dismisses it.
        val contentResolver = requireContext().contentResolver
        // get file name and size if available
        val nameAndSize = contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (!cursor.moveToFirst()) return@use null
            // Within a row, a null display name is also replaced by the default name, while a null
            // size stays null and reaches the request body as unknown.
            Pair(
                cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME).let { index ->
                    cursor.isNull(index).let { isNull ->
                        if (isNull) null else cursor.getString(index)
                    }
                } ?: Utils.createDefaultTranscriptName(),
                cursor.getColumnIndex(OpenableColumns.SIZE).let { index ->
                    cursor.isNull(index).let { isNull ->
                        if (isNull) null else cursor.getLong(index)
                    }
                },
            )
        } ?: Pair(Utils.createDefaultTranscriptName(), null)

        // The activity is held weakly. The dialog is shown only while the activity exists and is
        // not finishing, but its title, description and progress are set either way.
        val progressDialog = ProgressDialogHolder(WeakReference(requireActivity()))
        val dialogActivity = progressDialog.activityRef.get()
        if (dialogActivity != null && !dialogActivity.isFinishing) {
            progressDialog.dialog.show()
        }
        progressDialog.dialog.findViewById<TextView>(R.id.progress_title)!!.text = getString(R.string.uploading)
        progressDialog.dialog.findViewById<TextView>(R.id.progress_description)!!.text = nameAndSize.first
        // Progress starts at 0. Each value the request body reports while streaming then goes to
        // setProgress.
        progressDialog.setProgress(0)

        // The content is read through the resolver while the request is written, with the size
        // from the query, possibly null, passed through.
        val requestBody = ContentUriRequestBody(
            contentResolver,
            uri,
            nameAndSize.second,
        ) { value ->
            Log.v(TAG, "uploadMedia onProgressUpdate $value")
            progressDialog.setProgress(value)
        }
        val part: MultipartBody.Part =
            MultipartBody.Part.createFormData("file-single", nameAndSize.first, requestBody)
        // The attempt is logged before the request is queued, so it is recorded even when the call
        // later fails.
        logEvent(
            AddNewTranscript.File.OnUpload(
                TranscriptSourceInfo(
                    type = TranscriptSourceType.FILE,
                ),
            )
        )
        // The token is sent as a Bearer header and must be non-null here. enqueue runs the call
        // asynchronously and reports to UploadCallback.
        ApiClient.transcriptApi.uploadFile(
            "Bearer ${
                ASRAccountManager.accountToken!!
            }", part, "zh"
        ).enqueue(UploadCallback(progressDialog, this))
    }

    /**
     * Called for each NavigationEvent. It opens the transcript screen with the list type and the
     * transcript id.
     */
    private fun navigateTo(listType: ListType, transcriptId: String) {
        NavHostFragment.findNavController(this).navigate(
            R.id.action_nav_list_all_to_transcriptFragment,
            Bundle().apply {
                // The bundle type is chosen at runtime: Parcelable first, then Serializable. If
                // ListType were neither, no "listType" entry would be put.
                if (Parcelable::class.java.isAssignableFrom(ListType::class.java)) {
                    putParcelable("listType", listType as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(ListType::class.java)) {
                    putSerializable("listType", listType as Serializable)
                }
                putString("id", transcriptId)
            },
            null
        )
    }

    companion object {
        /**
         * Used by updateDialogHeight as the height that means "not laid out yet".
         */
        const val DEFAULT_CODE = 0
        private const val TAG = "TranscriptListFragment"

        fun updateDialogHeight(
            view: View,
            fragment: TranscriptListFragment
        ) {
            // A height of 0 means the view has not been laid out yet, so the work is posted to the
            // view instead of measuring now.
            if (view.height == DEFAULT_CODE) {
                view.post(
                    Runnable {
                        // Each post checks the height again, so the call keeps re-posting itself
                        // until a non-zero height is seen.
                        updateDialogHeight(view, fragment)
                    }
                )
            } else {
                val activity: Activity? = fragment.getActivity()
                // A null activity makes isPortrait false, so the total then goes to
                // landscapeHeight.
                val isPortrait = activity?.getResources()?.getConfiguration()?.orientation == Configuration.ORIENTATION_PORTRAIT
                val sheetHeight: Int = view.getHeight()
                val mainToolbarHeight: Int = fragment.mainActivity.toolbarHeight
                // For example, a 1200 px view plus a 168 px toolbar gives 1368. That goes to
                // peekHeight in portrait and to landscapeHeight otherwise.
                val total: Int = sheetHeight + mainToolbarHeight
                if (isPortrait) {
                    // These are shared fields on RecordingDialogFragment, so the latest
                    // measurement for each orientation overwrites the previous one.
                    RecordingDialogFragment.peekHeight = total
                } else {
                    RecordingDialogFragment.landscapeHeight = total
                }
            }
        }
    }

    /**
     * Holds the fragment strongly until the call completes, and uses it to reach
     * swipeRefreshLayout, viewModel and showAlert.
     */
    private class UploadCallback(private val progressDialog: ProgressDialogHolder, private val fragment: TranscriptListFragment) : Callback<ResUpload?> {
        override fun onResponse(call: Call<ResUpload?>, response: Response<ResUpload?>) {
            Log.i(TAG, "uploadMedia onResponse $response")
            // The dialog is dismissed first, whatever the result.
            progressDialog.dismiss()

            // Success needs an HTTP 2xx and a body whose success is true. A 2xx with a null body
            // or success false takes the failure branch.
            if (response.isSuccessful && response.body()?.success == true) {
                logEvent(
                    AddNewTranscript.Result.Success(
                        AddNewTranscriptResult.Success(
                            TranscriptSourceInfo(
                                type = TranscriptSourceType.FILE,
                            ),
                            response.body()?.valid?.firstOrNull()?.duration ?: -1,
                        )
                    )
                )
                trackUserProperties(listOf(File.UploadSuccess()))

                // The refresh indicator is turned on by hand because this reload does not come
                // from a swipe gesture.
                fragment.swipeRefreshLayout.isRefreshing = true
                fragment.viewModel.loadTranscripts(TranscriptDataManager.LoadType.RELOAD)
            } else {
                logEvent(
                    AddNewTranscript.Result.Failed(
                        AddNewTranscriptResult.Failed(
                            TranscriptSourceInfo(type = TranscriptSourceType.FILE),
                            detailErrorMessage = TrackingEvent.describeResponse(response),
                        )
                    )
                )
                trackUserProperties(listOf(File.UploadFailed()))

                // Both HTTP errors and server-reported failures show the same network alert.
                fragment.showAlert(
                    fragment.activity, Alert.General.CheckNetwork.INSTANCE
                )
            }
        }

        /**
         * Retrofit calls this when no response arrives, for example on a network error. The
         * throwable's text is logged before the dialog is dismissed and the same network alert is
         * shown.
         */
        override fun onFailure(call: Call<ResUpload?>, t: Throwable) {
            Log.i(TAG, "uploadMedia onFailure $t")
            logEvent(
                AddNewTranscript.Result.Failed(
                    AddNewTranscriptResult.Failed(
                        TranscriptSourceInfo(type = TranscriptSourceType.FILE),
                        detailErrorMessage = t.toString(),
                    )
                )
            )
            trackUserProperties(listOf(File.UploadFailed()))

            progressDialog.dismiss()

            fragment.showAlert(
                fragment.activity, Alert.General.CheckNetwork.INSTANCE
            )
        }
    }
}
