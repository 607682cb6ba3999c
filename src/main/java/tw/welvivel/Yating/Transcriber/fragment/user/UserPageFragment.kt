package tw.welvivel.Yating.Transcriber.fragment.user

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui2.LifecycleLoggingFragment
import app.transport.CallbackBinding
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import java.util.Objects
import app.recording.listener.RecordingControlClickListener
import sections.ButtonSectionView
import sections.FooterSectionView
import sections.LinkSectionView
import sections.QuotaSectionView
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.manager.ASRAccountManager
import tw.welvivel.Yating.Transcriber.types.TrackingEvent
import tw.welvivel.Yating.Transcriber.types.WebPage
import tw.welvivel.Yating.Transcriber.widget.SectionedLinearLayout
import userpage.UserPageClickListener
import userpage.UserPageObserver

class UserPageFragment : LifecycleLoggingFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The page view is logged once per fragment creation, not each time the view is rebuilt.
        val trackingEvent = TrackingEvent.PageView(TrackingEvent.Page.USER_PAGE)
        val client = u1.a_2.a()
        val eventType = trackingEvent.eventType
        val eventProperties = trackingEvent.properties
        // The timestamp is taken before the checks, so the logged time is when the page was
        // created.
        val timestamp = System.currentTimeMillis()
        // If this check fails, only an error is written to Logcat and no event is sent.
        val canLog = if (u1.u_2.c(eventType)) {
            Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()")
            false
        } else {
            client.a("logEvent()")
        }
        if (canLog) {
            client.i(eventType, eventProperties, null, null, null, null, timestamp, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_user_page, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A null profile sets null text, which shows as empty.
        this.view!!.findViewById<TextView>(R.id.user_page_name_text).text =
            ASRAccountManager.profile?.name
        this.view!!.findViewById<TextView>(R.id.user_page_email_text).text =
            ASRAccountManager.profile?.email
        // Observers are bound to the view lifecycle so they stop updating views after
        // onDestroyView.
        ASRAccountManager.avatarBitmap.observe(viewLifecycleOwner, UserPageObserver(this, 0))

        // Quota section
        val userQuotaSection = QuotaSectionView(requireContext())
        // Placeholder values with an empty amount and date, shown until the quota LiveData
        // delivers data.
        userQuotaSection.setData(
            QuotaSectionView.Data(
                getString(R.string.user_quota_text),
                "",
                getString(R.string.user_expiration_date_text, "")
            )
        )
        userQuotaSection.setOnClickListener(RecordingControlClickListener.USER_PAGE)
        ASRAccountManager.quota.observe(
            viewLifecycleOwner,
            CallbackBinding(
                userQuotaSection,
                this
            )
        )
        val sectionedLinearLayout = this.view!!.findViewById<SectionedLinearLayout>(R.id.user_page_sectioned_linear_layout)
        // Sections are added in separate groups. Order on screen is quota, links, log-out button,
        // then the footer.
        sectionedLinearLayout.addSections(listOf(userQuotaSection))

        sectionedLinearLayout.addSections(listOf(
            LinkSectionView(requireContext()).apply {
                setData(LinkSectionView.Data(getString(R.string.user_page_web)))
                // The index 0 to 3 passed to each listener tells the sections apart.
                setOnClickListener(UserPageClickListener(this@UserPageFragment, 0))
            },
            LinkSectionView(requireContext()).apply {
                setData(LinkSectionView.Data(getString(WebPage.FAQ.title)))
                setOnClickListener(UserPageClickListener(this@UserPageFragment, 1))
            },
            LinkSectionView(requireContext()).apply {
                setData(LinkSectionView.Data(getString(R.string.user_page_report)))
                setOnClickListener(UserPageClickListener(this@UserPageFragment, 2))
            }
        ))

        sectionedLinearLayout.addSections(listOf(
            ButtonSectionView(requireContext()).apply {
                setData(ButtonSectionView.Data(getString(R.string.log_out)))
                setOnClickListener(UserPageClickListener(this@UserPageFragment, 3))
            }
        ))

        // The footer goes in with addView rather than addSections.
        sectionedLinearLayout.addView(FooterSectionView(requireContext()))
    }

    /**
     * Built on first access. requireActivity() throws if the fragment is not attached at that
     * point.
     */
    val googleSignInClientLazy = lazy {
        // Sign-in options copied from the library's defaults
        val defaultOptions = GoogleSignInOptions.y
        Objects.requireNonNull(defaultOptions, "null reference")
        // Copies the default scopes so edits here leave the shared defaults unchanged.
        val scopes = HashSet(defaultOptions.o)
        if (scopes.contains(GoogleSignInOptions.D)) {
            val scope = GoogleSignInOptions.C
            if (scopes.contains(scope)) {
                scopes.remove(scope)
            }
        }
        if (defaultOptions.q && (defaultOptions.p == null || !scopes.isEmpty())) {
            scopes.add(GoogleSignInOptions.B)
        }
        val options = GoogleSignInOptions(
            3,
            ArrayList(scopes),
            defaultOptions.p,
            defaultOptions.q,
            defaultOptions.r,
            defaultOptions.s,
            defaultOptions.t,
            defaultOptions.u,
            GoogleSignInOptions.T(defaultOptions.v),
            defaultOptions.w
        )
        k4.b_2(requireActivity(), options)
    }

    /**
     * Quota is refreshed on every start, so coming back to this page updates the quota section
     * through its observer.
     */
    override fun onStart() {
        ASRAccountManager.refreshQuota()
        super.onStart()
    }
}
