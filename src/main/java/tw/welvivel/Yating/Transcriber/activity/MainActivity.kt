/*
 * Hosts the signed-in main screen: a drawer over a navigation graph, a record button with its
 * recording panel, and a scroll button. onCreate first sends users without a Google account or a
 * valid ASR login to SignInActivity. It then inflates the layout, sets the graph with any shared
 * media URI, wires the drawer and bars, and binds RecordingService. Recording can start only once
 * that binding has delivered the service and the recording permission is held. View links from a
 * cold start wait for onResume, new intents are handled at once, and exports come back to
 * onActivityResult under request code 10900.
 */
package tw.welvivel.Yating.Transcriber.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.FileUtils
import android.os.IBinder
import android.os.Parcelable
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.onNavDestinationSelected
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.amplitude.api.Amplitude
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import alerts.AlertHost
import app.handlers.BaseActivity
import app.handlers.ActivityCallback
import app.handlers.MainClickListener
import app.handlers.NavDestinationListener
import app.handlers.StopOrDismissClickListener
import app.handlers.RecordingDialogClickListener
import app.network.transcript.AppUpdateManager
import app.network.transcript.TrackingKt.setUserProfile
import app.network.transcript.TrackingKt.trackUserProperties as setUserProperties
import app.network.transcript.TrackingKt.logEvent as trackEvent
import permissions.Permissions
import update.UpdateFailureListener
import update.UpdateInfoListener
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager
import tw.welvivel.Yating.Transcriber.manager.RecordingManager
import tw.welvivel.Yating.Transcriber.service.RecordingService
import tw.welvivel.Yating.Transcriber.types.Alert
import tw.welvivel.Yating.Transcriber.types.AlertButton
import tw.welvivel.Yating.Transcriber.types.AppLinkTarget
import tw.welvivel.Yating.Transcriber.types.TrackingEvent
import tw.welvivel.Yating.Transcriber.types.TrackingUserProperty
import tw.welvivel.Yating.Transcriber.utils.Utils
import tw.welvivel.Yating.Transcriber.widget.RecordingControlPanel
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class MainActivity : BaseActivity(), AlertHost {

    enum class ScrollFabBehavior { SCROLL_TO_TOP, SCROLL_TO_BOTTOM }

    val drawerLayout by lazy { findViewById<DrawerLayout>(R.id.drawer_layout) }
    val navController by lazy { findNavController(R.id.nav_host_fragment) }
    /**
     * The three list destinations count as top-level, so on them the toolbar shows the drawer
     * toggle instead of an up arrow, and navigateUp opens the drawer.
     */
    val appBarConfiguration by lazy {
        AppBarConfiguration(
            setOf(R.id.nav_list_all, R.id.nav_list_trash, R.id.nav_list_legacy),
            drawerLayout
        )
    }
    /**
     * On first access the drawer is sized to 80% of the screen width, e.g. 1080 px gives 1080 * 80
     * / 100 = 864 px; the posted requestLayout lays it out again with the new width.
     */
    private val navView by lazy {
        findViewById<NavigationView>(R.id.nav_view).also {
            val params = it.layoutParams
            params.width = it.context.resources.displayMetrics.widthPixels * 80 / 100
            it.layoutParams = params
            it.post { it.requestLayout() }
        }
    }
    val navHeader by lazy {
        navView.getHeaderView(0)
    }
    val toolbar by lazy {
        findViewById<MaterialToolbar>(R.id.main_toolbar)
    }
    val appBar by lazy {
        findViewById<AppBarLayout>(R.id.main_app_bar)
    }
    /**
     * Wraps the update check that runs on every onResume.
     */
    private val updateManager: AppUpdateManager by lazy {
        AppUpdateManager(this, "3.2.0")
    }
    private val recordFab by lazy {
        findViewById<FloatingActionButton>(R.id.record_fab)
    }
    val scrollFab by lazy {
        findViewById<FloatingActionButton>(R.id.scroll_fab)
    }
    private val recordFabBackground by lazy {
        findViewById<ImageView>(R.id.record_fab_orange_background)
    }

    /**
     * Set by onNavItemSelected just before openLegacyListIfHasPermission reads it; being lateinit,
     * reading it before that throws.
     */
    private lateinit var legacyListItem: MenuItem
    /**
     * A view link parsed in onCreate and held until onResume handles it once.
     */
    private var pendingAppLinkTarget: AppLinkTarget? = null

    // A note screen restored after a rotation sets its listener while setContentView still
    // inflates, before the toolbar can be found: it is kept and set once the layout is in.
    private var toolbarClickListener: View.OnClickListener? = null

    /**
     * The listener is stored before being applied, so onCreate can apply it again after inflation;
     * passing null clears it.
     */
    fun setToolbarClickListener(l: ((View) -> Unit)?) {
        toolbarClickListener = if (l == null) null else View.OnClickListener(l)
        findViewById<MaterialToolbar>(R.id.main_toolbar)?.setOnClickListener(toolbarClickListener)
    }

    /**
     * Drops the current destination from scrollHiddenDestinations and hides the button whatever
     * scrollFabEnabled says.
     */
    fun hideScrollFabForDestination() {
        navController.currentDestination?.id?.let { dest ->
            scrollHiddenDestinations.remove(dest)
        }
        scrollFab.hide()
    }

    /**
     * Records the current destination in scrollHiddenDestinations; the button appears only while
     * scrollFabEnabled is true.
     */
    fun showScrollFab() {
        navController.currentDestination?.id?.let { dest ->
            scrollHiddenDestinations.add(dest)
        }
        if (scrollFabEnabled) {
            scrollFab.show()
        }
    }

    val toolbarHeight: Int
        get() = toolbar.height

    /**
     * Holds destination ids added by setRecordingPanelState and removed by
     * updateRecordBackground(false).
     */
    val recordingHiddenDestinations: MutableSet<Int> = mutableSetOf()
    @JvmField
    var recordingPanelVisible: Boolean = true

    val scrollHiddenDestinations: MutableSet<Int> = mutableSetOf()
    private var scrollFabEnabled = true

    var scrollFabBehavior = ScrollFabBehavior.SCROLL_TO_TOP

    /**
     * EasyPermissions calls this again with request code 1337 after the storage permissions are
     * granted, so the legacy list opens without another tap.
     */
    @AfterPermissionGranted(1337)
    private fun openLegacyListIfHasPermission(): Boolean {
        val perms = Permissions.LEGACY_STORAGE
        return if (EasyPermissions.hasPermissions(this, *perms)) {
            drawerLayout.closeDrawer(GravityCompat.START)
            // Returns whether navigation to the legacy list took place.
            legacyListItem.onNavDestinationSelected(navController)

        } else {
            // Returns false for now; a later grant comes back through the annotation above.
            EasyPermissions.requestPermissions(
                this, getString(R.string.permission_storage_for_legacy),
                1337, *perms
            )
            false
        }
    }

    /**
     * Runs on a record button tap, and again through EasyPermissions once request 1338 is granted.
     */
    @AfterPermissionGranted(1338)
    fun startRecordingIfHasPermission(): Boolean {
        val perms = Permissions.RECORDING
        return if (EasyPermissions.hasPermissions(this, *perms)) {
            // createNewFile does nothing if the file exists, but openFileOutput below opens it
            // without append, so each recording starts from an empty PCM file.
            val file = File(filesDir, "recording.pcm")
            file.createNewFile()

            // Needs onServiceConnected to have run already. Until then recordingService is null
            // and the tap starts nothing.
            RecordingManager.prepare(recordingService ?: return false, openFileOutput("recording.pcm", Context.MODE_PRIVATE))
            // The dialog opens only after RecordingManager has its service and output stream.
            navController.navigate(R.id.nav_dialog_recording)
            true
        } else {
            EasyPermissions.requestPermissions(
                this, getString(R.string.permission_storage_for_recording),
                1338, *perms
            )
            false
        }
    }

    private fun handleAppLink(target: AppLinkTarget) {
        val mainDestinationId = navController.graph.startDestination

        // Clears every destination above the start one while keeping it, so each link lands one
        // screen above the start instead of stacking on the current screen.
        navController.popBackStack(mainDestinationId, false)
        when (target) {
            // A plain launch link just leaves the user on the start destination.
            AppLinkTarget.AppLaunch.INSTANCE -> return
            AppLinkTarget.ListAll.INSTANCE -> {
                navController.navigate(R.id.nav_list_all, null, null)
            }
            AppLinkTarget.ListTrash.INSTANCE -> {
                navController.navigate(R.id.nav_list_trash, null, null)
            }
            is AppLinkTarget.Transcript -> {
                // The transcript screen takes its note id from the id argument.
                val args = Bundle().apply {
                    putString("id", target.id)
                }
                navController.navigate(R.id.nav_transcript, args, null)
            }
            else -> {
            }
        }
    }

    /**
     * Records the current destination on every call, but changes the record button only while
     * nothing is recording: show=true flattens it to elevation 0 over its background image,
     * show=false lifts it to elevation 20 and hides that image.
     */
    fun setRecordingPanelState(show: Boolean) {
        navController.currentDestination?.let {
            recordingHiddenDestinations.add(it.id)
        }

        if (RecordingManager.state.value == RecordingManager.State.STOPPED) {
            recordingPanelVisible = show
            if (show) {
                recordFab.elevation = 0f
                recordFabBackground.visibility = View.VISIBLE
            } else {
                recordFab.elevation = 20f
                recordFabBackground.visibility = View.GONE
            }
            recordFab.show()
        }
    }

    /**
     * Only false has an effect: it drops the current destination from recordingHiddenDestinations
     * and hides the button and its background; true leaves everything as it is.
     */
    fun updateRecordBackground(show: Boolean) {
        if (!show) {
            navController.currentDestination?.let {
                recordingHiddenDestinations.remove(it.id)
            }
            recordFab.hide()
            recordFabBackground.visibility = View.GONE
        }
    }

    fun setKeepScreenOn(show: Boolean) {
        if (show) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    fun setSupportActionBarVisible(show: Boolean) {
        if (show) {
            supportActionBar?.show()
        } else {
            supportActionBar?.hide()
        }
    }

    //region callback from EasyPermissions
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // True once the user chose not to be asked again; the system prompt then can't appear, so
        // only the app settings screen can grant the permission.
        val denied = EasyPermissions.somePermissionPermanentlyDenied(this, perms)
        // 1338 is the recording request, 1337 the legacy list's storage request.
        val reason = if (requestCode == 1338) R.string.permission_storage_for_recording else R.string.permission_storage_for_legacy

        if (denied) {
            val title = getString(R.string.permission_title)
            val body = getString(reason)

            AppSettingsDialog.Builder(this)
                .setTitle(title)
                .setRationale(body)
                .build()
                .show()
        } else {
            Toast.makeText(this, reason, Toast.LENGTH_SHORT)
                .show()
        }
    }
    //endregion

    //region handle activity result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Coming back from the settings screen needs no action here; a permission granted
            // there is found at the next permission check.
            AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE -> return
            // document created for exporting the converted recording
            10900 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The copy runs only when the picker returned a URI, which is opened in write
                    // mode to receive the converted file from internal storage.
                    val targetUri = data?.data?.also { uri ->
                        try {
                            val file = contentResolver.openFileDescriptor(uri, "w")

                            file?.use {
                                // openFileInput throws FileNotFoundException when no converted
                                // file exists, which ends in the failure toast below.
                                val input = openFileInput("recording.m4a")
                                val output = FileOutputStream(it.fileDescriptor)

                                // use closes both streams, also when the copy throws.
                                input.use { output.use {
                                    // FileUtils.copy exists only from Android 10 (Q); older
                                    // versions copy in 8 KiB chunks until read returns -1.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                        val buffer = ByteArray(8 * 1024)
                                        var read: Int
                                        while (input.read(buffer).also { read = it } != -1) {
                                            output.write(buffer, 0, read)
                                        }
                                    } else {
                                        FileUtils.copy(input, output)
                                    }
                                } }
                            }
                            Toast.makeText(this, getString(R.string.export_success), Toast.LENGTH_SHORT).show()
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                            Toast.makeText(this, getString(R.string.export_failed), Toast.LENGTH_SHORT).show()
                        } catch (e: IOException) {
                            e.printStackTrace()
                            Toast.makeText(this, getString(R.string.export_failed), Toast.LENGTH_SHORT).show()
                        }
                    }

                    // A result without a URI also counts as a failed export.
                    if (targetUri == null) {
                        Toast.makeText(this, getString(R.string.export_failed), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    //endregion

    override fun onBackPressed() {
        val drawer = drawerLayout
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
            return
        }
        // on the last destination, exit only on a second press within two seconds
        if (System.currentTimeMillis() - lastBackPressTime > 2000L &&
            navController.previousBackStackEntry == null
        ) {
            Toast.makeText(this, R.string.toast_double_check_exit,
                Toast.LENGTH_SHORT).show()
            // Starts the two-second window. lastBackPressTime begins at 0, so the first back
            // press on the root always asks.
            lastBackPressTime = System.currentTimeMillis()
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a Google account or an ASR login, or with an expired profile, the activity opens
        // SignInActivity in a fresh task and closes, so none of the setup below runs.
        val account: GoogleSignInAccount? = GoogleSignIn.getLastSignedInAccount(this)
        if (account == null || !ASRAccountManager.isLoggedIn || ASRAccountManager.isProfileExpired) {
            Intent(this, SignInActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("EXTRA_SIGN_IN_TOAST", true).let {
                    startActivity(it)
                    finish()
                }
            return
        }

        setContentView(R.layout.activity_main)
        // Applies a listener that a restored screen stored through setToolbarClickListener before
        // the toolbar existed.
        toolbar.setOnClickListener(toolbarClickListener)

        val args = Bundle()
        // Intents are read only on a fresh start; after recreation the saved navigation state
        // already holds their result.
        if (savedInstanceState == null) {
            when (intent?.action) {
                // View links are only parsed here, because handling them navigates and is left to
                // onResume.
                Intent.ACTION_VIEW -> {
                    intent.data?.let { uri ->
                        pendingAppLinkTarget = AppLinkTarget.Companion.INSTANCE.parse(uri)
                    }
                }

                // Shared audio or video reaches the start destination as a mediaUri string
                // argument; any other type leaves args empty.
                Intent.ACTION_SEND -> {
                    when {
                        intent.type?.startsWith("audio/") == true -> {
                            val mediaUri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM)
                            args.putString("mediaUri", mediaUri?.toString())
                        }

                        intent.type?.startsWith("video/") == true -> {
                            val mediaUri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM)
                            args.putString("mediaUri", mediaUri?.toString())
                        }
                    }
                }
            }
        }
        // The start destination receives args here, including mediaUri when media was shared.
        navController.setGraph(R.xml.main_navigation, args)

        // setup layout and navController, then setup bars
        Utils.setTouchListenerRecursively(drawerLayout, this)
        // The action bar must be set before setupActionBarWithNavController can drive its title
        // and up button.
        setSupportActionBar(toolbar)

        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
        navHeader.setOnClickListener(MainClickListener(this, 0))
        navView.setNavigationItemSelectedListener(ActivityCallback(this, 0))

        // The legacy list item stays only if the old note database exists under external storage
        // and the app still has legacy storage access, which holds below Android 10 or when legacy
        // access is kept; the result is also logged to Amplitude.
        File(Environment.getExternalStorageDirectory(), "Yating/Transcriber" + "/note_database.db")
            .let { file ->
                val legacyStorage: Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        || Environment.isExternalStorageLegacy()
                val dbExists: Boolean = file.exists()
                val event = TrackingEvent.Legacy.DBStatus(TrackingEvent.LegacyDBStatus(legacyStorage, dbExists))
                Amplitude.getInstance().logEvent(event.eventType, event.eventProperties)

                if (!(legacyStorage && dbExists)) {
                    navView.menu.removeItem(R.id.nav_list_legacy)
                }
            }

        navController.addOnDestinationChangedListener(NavDestinationListener(this))

        // update user info in the drawer header
        ASRAccountManager.profile?.let { u ->
            val name = navHeader
                .findViewById<TextView>(R.id.main_drawer_name_text)
            name.text = u.name

            val email = navHeader
                .findViewById<TextView>(R.id.main_drawer_email_text)
            email.text = u.email

            setUserProfile(u)
        }

        // Each observer is tied to this activity's lifecycle, so updates stop reaching it once it
        // is destroyed.
        ASRAccountManager.avatarBitmap.observe(this, ActivityCallback(this, 1))
        RecordingManager.state.observe(this, ActivityCallback(this, 2))
        RecordingManager.elapsed.observe(this, ActivityCallback(this, 3))
        RecordingManager.text.observe(this, ActivityCallback(this, 4))

        // Assigning replaces any earlier listener, so recording errors reach the newest instance
        // of this activity.
        RecordingManager.errorListener = recordingErrorListener
        recordFab.setOnClickListener { startRecordingIfHasPermission() }
        findViewById<RecordingControlPanel>(R.id.recording_panel).apply {
            setOnStopClickListener {
                val page = TrackingEvent.Page.RECORDING_SMALL_PANEL
                trackEvent(TrackingEvent.Recording.OnStopButtonClick(page))
                // Elapsed is in milliseconds, so 5,400,000 gives 5,400,000 / 1000 / 3600 = 1.5
                // hours; elapsed must be non-null here.
                setUserProperties(
                    listOf(
                        TrackingUserProperty.Recording.Count.INSTANCE,
                        TrackingUserProperty.Recording.Hour(RecordingManager.elapsed.value!!.toDouble() / 1000 / 3600)
                    )
                )

                // Tracking reads elapsed before stop is called.
                RecordingManager.stop()
            }
            setOnClickOrSwipeUp {
                // Keeps a second recording dialog from being pushed when it is already on top.
                if (navController.currentDestination?.id != R.id.nav_dialog_recording) {
                    navController.navigate(R.id.nav_dialog_recording, null, null)
                }
            }
        }

        // BIND_AUTO_CREATE creates the service if needed, but recordingService stays null until
        // onServiceConnected runs, and startRecordingIfHasPermission depends on that.
        serviceBound = bindService(Intent(this, RecordingService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)

        // A recording still running when the activity is created, e.g. after rotation, brings back
        // the recording dialog unless it or the caption dialog is on top, and shows the panel.
        if (RecordingManager.state.value != RecordingManager.State.STOPPED) {
            if (navController.currentDestination?.id != R.id.nav_dialog_recording &&
                navController.currentDestination?.id != R.id.nav_dialog_caption
            ) {
                navController.navigate(R.id.nav_dialog_recording, null, null)
            }
            findViewById<View>(R.id.recording_panel).visibility = View.VISIBLE
        }
    }

    /**
     * Returns true when the drawer item was handled; other items give false.
     */
    fun onNavItemSelected(it: MenuItem): Boolean {
            Log.d("Navigation", "onItemSelected $it")
            return when (it.itemId) {
                R.id.nav_list_all, R.id.nav_list_trash -> {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    it.onNavDestinationSelected(navController)
                }
                R.id.nav_list_legacy -> {
                    legacyListItem = it
                    openLegacyListIfHasPermission()
                }
                else -> false
            }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Unlike onCreate, this runs when the graph is already set, so links are handled at once
        // and shared media goes to the full list with a mediaUri argument.
        when (intent?.action) {
            Intent.ACTION_VIEW -> {
                intent.data?.let { uri ->
                    handleAppLink(AppLinkTarget.Companion.INSTANCE.parse(uri))
                }
            }

            Intent.ACTION_SEND -> {
                if (intent.type?.startsWith("audio/") == true) {
                    val args = Bundle().apply {
                        val uri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM)
                        putString("mediaUri", uri?.toString())
                    }
                    navController.navigate(R.id.nav_list_all, args, null)
                } else if (intent.type?.startsWith("video/") == true) {
                    val args = Bundle().apply {
                        val uri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM)
                        putString("mediaUri", uri?.toString())
                    }
                    navController.navigate(R.id.nav_list_all, args, null)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Every resume asks the store whether an update is available, and the result goes to the
        // success or failure listener.
        val appUpdateInfoTask = updateManager.updateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener(UpdateInfoListener(updateManager))
        appUpdateInfoTask.addOnFailureListener(UpdateFailureListener.INSTANCE)

        pendingAppLinkTarget?.let { target ->
            pendingAppLinkTarget = null
            handleAppLink(target)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // On a top-level destination this opens the drawer; otherwise it goes back one
        // destination.
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder = service as RecordingService.LocalBinder
            recordingService = binder.service
            serviceBound = true
        }

        // Only the service reference is dropped; the binding itself remains, so serviceBound stays
        // true and onDestroy still unbinds.
        override fun onServiceDisconnected(name: ComponentName) {
            recordingService = null
        }
    }

    private var recordingService: RecordingService? = null
    private var serviceBound = false

    @JvmField
    var pendingSaveAlert = false

    @JvmField
    var isListPage = true

    private var lastBackPressTime = 0L

    override fun onDestroy() {
        // Unbinds only when bindService reported success, because unbinding a connection that
        // isn't registered throws.
        if (serviceBound) {
            unbindService(serviceConnection)
            serviceBound = false
        }
        super.onDestroy()
    }

    private val recordingErrorListener = object : RecordingManager.ErrorListener {
        override fun onError(error: RecordingService.ASRServiceError) {
            // Only network and authentication failures raise an alert here; the other errors are
            // ignored.
            when (error) {
                RecordingService.ASRServiceError.AudioRecordFailed -> { }
                RecordingService.ASRServiceError.NetworkUnreachable -> {
                    val alert = Alert.General.CheckNetwork.INSTANCE
                    alert.withPositiveButton(
                        AlertButton(
                            R.string.confirm, RecordingDialogClickListener.resetRecordingListener
                        )
                    )
                    showAlert(this@MainActivity, alert)
                }
                RecordingService.ASRServiceError.AuthenticationFailed -> {
                    val alert = Alert.Recording.AuthFailed.INSTANCE
                    alert.withPositiveButton(
                        AlertButton(
                            R.string.confirm, StopOrDismissClickListener.RECORDING_STOP
                        )
                    )
                    showAlert(this@MainActivity, alert)
                }
                RecordingService.ASRServiceError.NoRecordingPermission -> {

                }
                RecordingService.ASRServiceError.ServiceConnectionLost -> {

                }
            }
        }
    }
}
