/*
 * Shows who a transcript is shared with, building its view lazily on first access from
 * onCreateView and wiring it up in onViewCreated. It posts two runnables that fill the permission
 * and share-to title texts, shows a progress bar and asks TranscriptDataManager to load the
 * transcript, showing an unavailable-transcript alert if that reports an ASRAPIError. An observer
 * on the shared transcripts map waits until this transcript's entry has a detail, then hides the
 * progress bar and asks the view model to load shares. The view model's shares list is then fed
 * into the recycler view's adapter.
 */
package tw.welvivel.Yating.Transcriber.fragment.operation.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tasks.ShareToTitleRunnable
import databinding.TranscriptShareBinding
import com.google.android.material.button.MaterialButton
import sharing.ConfirmAlertClick
import sharing.PermissionTextRunnable
import sharing.ShareViewModelFactory
import sharing.TranscriptShareFragmentArgs
import dialogs.AlertDialogs
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager
import tw.welvivel.Yating.Transcriber.models.Transcript
import tw.welvivel.Yating.Transcriber.types.ASRAPIError
import tw.welvivel.Yating.Transcriber.types.Alert
import tw.welvivel.Yating.Transcriber.types.AlertButton
import tw.welvivel.Yating.Transcriber.utils.Utils

class TranscriptShareFragment : base.BaseFragment()
{
  // Binding
  private val binding : TranscriptShareBinding by lazy()
  {
    // Inflated with no parent and attachToRoot false, so the root comes back unattached and is
    // later returned from onCreateView for the fragment to attach.
    val view = layoutInflater.inflate(R.layout.fragment_share, null, false)

    // Id of the view currently looked up, reported if it is missing
    var id = R.id.share_copy_link_button

    // Each required view is looked up in turn and id is advanced just before each lookup, so a
    // null result leaves id naming exactly that view; for example, a missing share_email_text
    // leaves id at R.id.share_email_text.
    val share_copy_link_button : MaterialButton? = view.findViewById(R.id.share_copy_link_button)

    // run {} does nothing, so a null result falls out of every enclosing else and reaches the
    // throw after the nest.
    if (share_copy_link_button == null) run {}
    else
    {
      id = R.id.share_divider_bottom

      val share_divider_bottom : View? = view.findViewById(R.id.share_divider_bottom)

      if (share_divider_bottom == null) run {}
      else
      {
        id = R.id.share_divider_middle

        val share_divider_middle : View? = view.findViewById(R.id.share_divider_middle)

        if (share_divider_middle == null) run {}
        else
        {
          id = R.id.share_divider_top

          val share_divider_top : View? = view.findViewById(R.id.share_divider_top)

          if (share_divider_top == null) run {}
          else
          {
            id = R.id.share_email_text

            val share_email_text : EditText? = view.findViewById(R.id.share_email_text)

            if (share_email_text == null) run {}
            else
            {
              id = R.id.share_email_text_invisible

              val share_email_text_invisible : TextView? = view.findViewById(R.id.share_email_text_invisible)

              if (share_email_text_invisible == null) run {}
              else
              {
                id = R.id.share_group_add_new

                val share_group_add_new : Group? = view.findViewById(R.id.share_group_add_new)

                if (share_group_add_new == null) run {}
                else
                {
                  id = R.id.share_group_setting

                  val share_group_setting : Group? = view.findViewById(R.id.share_group_setting)

                  if (share_group_setting == null) run {}
                  else
                  {
                    id = R.id.share_guideline_left

                    val share_guideline_left : Guideline? = view.findViewById(R.id.share_guideline_left)

                    if (share_guideline_left == null) run {}
                    else
                    {
                      id = R.id.share_guideline_right

                      val share_guideline_right : Guideline? = view.findViewById(R.id.share_guideline_right)

                      if (share_guideline_right == null) run {}
                      else
                      {
                        id = R.id.share_link_image

                        val share_link_image : ImageView? = view.findViewById(R.id.share_link_image)

                        if (share_link_image == null) run {}
                        else
                        {
                          id = R.id.share_link_permission_description_text

                          val share_link_permission_description_text : TextView? = view.findViewById(R.id.share_link_permission_description_text)

                          if (share_link_permission_description_text == null) run {}
                          else
                          {
                            id = R.id.share_link_permission_more_image

                            val share_link_permission_more_image : ImageView? = view.findViewById(R.id.share_link_permission_more_image)

                            if (share_link_permission_more_image == null) run {}
                            else
                            {
                              id = R.id.share_link_permission_text

                              val share_link_permission_text : TextView? = view.findViewById(R.id.share_link_permission_text)

                              if (share_link_permission_text == null) run {}
                              else
                              {
                                id = R.id.share_message_text

                                val share_message_text : EditText? = view.findViewById(R.id.share_message_text)

                                if (share_message_text == null) run {}
                                else
                                {
                                  id = R.id.share_permission_more_image

                                  val share_permission_more_image : ImageView? = view.findViewById(R.id.share_permission_more_image)

                                  if (share_permission_more_image == null) run {}
                                  else
                                  {
                                    id = R.id.share_permission_text

                                    val share_permission_text : TextView? = view.findViewById(R.id.share_permission_text)

                                    if (share_permission_text == null) run {}
                                    else
                                    {
                                      id = R.id.share_progress_bar

                                      val share_progress_bar : ContentLoadingProgressBar? = view.findViewById(R.id.share_progress_bar)

                                      if (share_progress_bar == null) run {}
                                      else
                                      {
                                        id = R.id.share_recycler_view

                                        val share_recycler_view : RecyclerView? = view.findViewById(R.id.share_recycler_view)

                                        if (share_recycler_view == null) run {}
                                        else
                                        {
                                          id = R.id.share_share_button

                                          val share_share_button : MaterialButton? = view.findViewById(R.id.share_share_button)

                                          if (share_share_button == null) run {}
                                          else
                                          {
                                            id = R.id.share_to_title_text

                                            val share_to_title_text : TextView? = view.findViewById(R.id.share_to_title_text)

                                            // Reached only when every lookup succeeded. The root
                                            // must be a ConstraintLayout or the cast throws; the
                                            // binding keeps the root and four of the views, while
                                            // the rest are only checked for presence here.
                                            if (share_to_title_text == null) run {}
                                            else
                                              return@lazy TranscriptShareBinding((view as ConstraintLayout), share_permission_text, share_progress_bar, share_recycler_view, share_to_title_text)
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    // getResourceName turns the integer id into its full resource name so the message shows which
    // view was missing.
    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))
  }

  // Properties
  private val navArgs : TranscriptShareFragmentArgs by navArgs()

  /**
   * Built on first use through ShareViewModelFactory given this fragment; ViewModelProvider scoped
   * to the fragment hands back the same ShareModels while the fragment's store lives.
   */
  private val viewModel : ShareModels by lazy { ViewModelProvider(this, ShareViewModelFactory(this)).get(ShareModels::class.java) }

  /**
   * These view properties read from binding, so the first access of any of them forces the
   * inflation and checks above if onCreateView has not already done so.
   */
  private val recyclerView : RecyclerView by lazy() { binding.share_recycler_view }

  /**
   * Adapter and layout manager are created with the fragment instance and attached to the recycler
   * view in onViewCreated.
   */
  private val adapter = TranscriptShareAdapter()

  private val layoutManager = LinearLayoutManager(context)

  private val permissionText : TextView by lazy() { binding.share_permission_text }

  private val shareToTitleText : TextView by lazy() { binding.share_to_title_text }

  // Override
  override fun onViewCreated(view: View, savedInstanceState: Bundle?)
  {
    Utils.setUpFragmentView(view, this)

    // Posting defers both text updates to the view's message queue, so they run after
    // onViewCreated returns rather than inside it.
    permissionText.post(PermissionTextRunnable(this))

    shareToTitleText.post(ShareToTitleRunnable(this, 1))

    // The spinner stays visible until the transcripts observer sees this transcript with its
    // detail.
    binding.share_progress_bar.show()

    // The callback ignores the ASRAPIError it receives and always shows the same
    // unavailable-transcript alert, whose confirm button is handled by ConfirmAlertClick given
    // this fragment.
    TranscriptDataManager.loadTranscript(navArgs.transcriptID) { _: ASRAPIError ->
      val alert : Alert = Alert.Transcript.Unavailable

      alert.addButton(AlertButton(R.string.confirm, ConfirmAlertClick(this)))

      AlertDialogs.show(activity, alert)
    }

    // Tied to viewLifecycleOwner, so the observer is removed when the fragment's view is
    // destroyed.
    TranscriptDataManager.transcripts.observe(this.viewLifecycleOwner, Observer()
    {
      // The emitted value is a map keyed by transcript ID; a missing entry or one whose detail()
      // is null leaves the spinner running and waits for the next emission.
      val transcript : Transcript? = it[navArgs.transcriptID]

      if (transcript == null) run {}
      else if (transcript.detail() == null) run {}
      else
      {
        binding.share_progress_bar.hide()

        // Runs on every emission in which the transcript has a detail, so each later change to the
        // transcripts map calls loadShares again.
        viewModel.loadShares()
      }
    })

    recyclerView.adapter = adapter
    recyclerView.layoutManager = layoutManager
    // Each emission of shares replaces the adapter's list through submitList; the adapter and
    // layout manager are attached first so the first list already has a recycler view to fill.
    viewModel.shares.observe(this.viewLifecycleOwner, Observer() { adapter.submitList(it) })
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
  {
    // The first access to binding here performs the lazy inflation and view checks, so a layout
    // missing a required view fails at this point; the inflater and container parameters are not
    // used.
    return binding.root
  }

  companion object
  {
    const val DEFAULT_VALUE : Int = 0
  }
}
