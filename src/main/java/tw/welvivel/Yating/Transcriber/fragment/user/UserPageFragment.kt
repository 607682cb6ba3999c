/*
 * Builds the user page from account data held in ASRAccountManager and records a visit to it.
 * onCreate sends a page-view event to Amplitude once per fragment instance. onViewCreated fills
 * name and email from the profile, observes the avatar and quota with the view lifecycle, and
 * stacks a quota section, three link sections, a log-out button and a footer into one sectioned
 * layout. Each row's listener gets an index from 0 to 3 that tells the rows apart. onStart asks
 * the manager to refresh the quota each time the page becomes visible.
 */
package tw.welvivel.Yating.Transcriber.fragment.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui2.LifecycleLoggingFragment
import app.transport.CallbackBinding
import com.amplitude.api.Amplitude
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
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

        // The event's type and properties are sent as they are to the shared Amplitude client.
        val trackingEvent = TrackingEvent.PageView(TrackingEvent.Page.USER_PAGE)
        val client = Amplitude.getInstance()
        val eventType = trackingEvent.eventType
        val eventProperties = trackingEvent.eventProperties
        client.logEvent(eventType, eventProperties)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_user_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no profile, the nullable name and email go in as null, which a TextView shows as
        // empty text. view!! holds because onViewCreated runs only after onCreateView returned a
        // view.
        this.view!!.findViewById<TextView>(R.id.user_page_name_text).text =
            ASRAccountManager.profile?.name
        this.view!!.findViewById<TextView>(R.id.user_page_email_text).text =
            ASRAccountManager.profile?.email
        // Observing with viewLifecycleOwner stops updates when the view is destroyed, so a
        // recreated view gets fresh observers and never duplicates.
        ASRAccountManager.avatarBitmap.observe(viewLifecycleOwner, UserPageObserver(this, 0))

        // Quota section
        val userQuotaSection = QuotaSectionView(requireContext())
        // Placeholder text: an empty value, and an empty argument filled into the expiration
        // string.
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
        sectionedLinearLayout.addSections(listOf(userQuotaSection))

        sectionedLinearLayout.addSections(listOf(
            LinkSectionView(requireContext()).apply {
                setData(LinkSectionView.Data(getString(R.string.user_page_web)))
                // The index is all that distinguishes the four UserPageClickListener rows: 0 web,
                // 1 FAQ, 2 report, 3 log out.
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

        sectionedLinearLayout.addView(FooterSectionView(requireContext()))
    }

    @JvmField val signInClient = lazy {
        // Sign-in options: the library's defaults
        GoogleSignIn.getClient(requireActivity(), GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build())
    }

    override fun onStart() {
        // Runs each time the page starts, including on return from another screen; new values
        // posted to quota reach the section through the observer set in onViewCreated.
        ASRAccountManager.refreshQuota()
        super.onStart()
    }
}
