/*
 * A full-screen dialog where the user types a YouTube link and sees a thumbnail preview of it. On
 * each edit the text watcher cancels any pending thumbnail load and resets the preview to a
 * placeholder. It then pulls the video id out of the text and, if one is found, starts an
 * ImageLoadTask with five thumbnail URLs. The lazily looked-up views must only be read once the
 * fragment has a view, which is from onViewCreated onward. The window is sized in both
 * onViewCreated and onResume, and the buttons and the posted runnables get this fragment plus an
 * int code that picks their action.
 */
package tw.welvivel.Yating.Transcriber.fragment.dialog.youtube

import android.app.Dialog
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.DialogFragment
import alerts.AlertHost
import app.ui.ClickHandler
import app.youtube.EditorActionListener
import app.youtube.ImageLoadTask
import app.youtube.YoutubeClickListener
import app.youtube.YoutubeDialogRunnable
import app.youtube.YoutubeShowListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import java.lang.ref.WeakReference
import tw.welvivel.Yating.Transcriber.R

class YoutubeDialogFragment : DialogFragment(), AlertHost {

    /**
     * Holds the load in flight so the next edit can cancel it; it stays null until the first text
     * with a video id.
     */
    var previewTask: AsyncTask<List<String>, Void, Bitmap>? = null

    // View
    val urlInvisibleText: TextView? by lazy { view?.findViewById<TextView>(R.id.youtube_url_invisible_text_for_text_size) }
    /**
     * Each lazy lookup runs once, on first read, and caches the result. A read before the view
     * exists would cache null for good, so these views are first read in onViewCreated.
     */
    val urlEditText: EditText? by lazy { view?.findViewById<EditText>(R.id.youtube_url_edit_text) }
    val previewImage: ShapeableImageView? by lazy { view?.findViewById<ShapeableImageView>(R.id.youtube_preview_image) }
    val uploadButton: MaterialButton? by lazy { view?.findViewById<MaterialButton>(R.id.youtube_upload_button) }
    val cancelButton: MaterialButton? by lazy { view?.findViewById<MaterialButton>(R.id.youtube_cancel_button) }
    val progressBar: ContentLoadingProgressBar? by lazy { view?.findViewById<ContentLoadingProgressBar>(R.id.youtube_progress_bar) }

    private val urlTextWatcher = object : TextWatcher {
        override fun afterTextChanged(editableText: Editable?) {
            // With AsyncTask, cancel(true) means the earlier load's onPostExecute is not called,
            // so a stale thumbnail cannot replace the one for the new text.
            previewTask?.cancel(true)
            // The placeholder goes up on every change and stays there when the new text yields no
            // video id.
            previewImage!!.setImageResource(R.drawable.background_black_50_dashed_line_radius_8)
            val text = editableText.toString()
            // Extracts the 11-character video id from a YouTube link
            val youtubeId = Regex("^(?:https?://)?(?:www\\.)?(?:youtu\\.be/|(?:gdata\\.)?youtube(?:-nocookie)?\\.com/)(?:(?:.*\\?)?vi?[/=]|u/w/|e/|embed/|feeds/api/videos/|user/[^&?]+/u/[0-9]+/|.*/)?([\\w-]{11}).*$")
                    .find(text)
                    ?.groupValues
                    ?.getOrNull(1)
            // Thumbnail candidates, from highest to lowest quality
            val host = getString(R.string.youtube_thumbnail_base_url)
            // For text "youtu.be/abcdefghijk" the id is "abcdefghijk", and the first candidate is
            // the base URL followed by "vi/abcdefghijk/maxresdefault.jpg".
            val urls = youtubeId?.let {
                listOf(
                        "${host}vi/$it/maxresdefault.jpg",
                        "${host}vi/$it/sddefault.jpg",
                        "${host}vi/$it/hqdefault.jpg",
                        "${host}vi/$it/mqdefault.jpg",
                        "${host}vi/$it/default.jpg"
                )
            }
            // With no id, urls is null and no task starts, so previewTask still refers to the task
            // cancelled above.
            urls?.let {
                // The weak reference keeps the running task from holding the image view alive
                // after the dialog goes away.
                previewTask = ImageLoadTask(WeakReference(previewImage)).execute(it)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * Inflates without attaching to the container, as DialogFragment requires, and gives the root
     * view its own click handler.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View =
            inflater.inflate(
                    R.layout.dialog_fragment_youtube,
                    container, false
            ).also { it.setOnClickListener(ClickHandler(it)) }

    /**
     * A plain Dialog using this fragment's theme; the show listener is one shared instance rather
     * than one per dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val safeContext = requireContext()

        return Dialog(
                safeContext,
                theme
        ).also {
            it.setOnShowListener(YoutubeShowListener.instance)
        }
    }

    /**
     * The window is sized before any runnable is posted. Runnable code 0 runs on the invisible
     * text view's queue after this method returns. Upload uses click code 0 and cancel uses code
     * 1.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        applyFullscreenWindow()
        urlInvisibleText!!.post(YoutubeDialogRunnable(this, 0))
        urlEditText!!.setOnEditorActionListener(EditorActionListener.youtubeAction)
        urlEditText!!.addTextChangedListener(urlTextWatcher)
        urlEditText!!.requestFocus()
        uploadButton!!.setOnClickListener(YoutubeClickListener(this, 0))
        cancelButton!!.setOnClickListener(YoutubeClickListener(this, 1))
    }

    /**
     * The layout is applied again before super.onResume, and runnable code 1 is queued to run
     * after resume completes.
     */
    override fun onResume() {
        applyFullscreenWindow()
        super.onResume()
        view?.post(YoutubeDialogRunnable(this, 1))
    }

    /**
     * Does nothing while there is no dialog or window. Otherwise it stretches the window to the
     * full screen in both directions and removes the decor view's padding and background, so the
     * content is not inset or framed.
     */
    fun applyFullscreenWindow() {
        dialog?.window?.also {
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.decorView.apply {
                setPadding(0, 0, 0, 0)
                background = null
            }
        }
    }
}
