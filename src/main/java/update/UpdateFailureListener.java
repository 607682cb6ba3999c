package update;

import com.google.android.play.core.tasks.OnFailureListener;

/** A failed update-info request is ignored; the next resume asks again. */
public final class UpdateFailureListener implements OnFailureListener {
    public static final UpdateFailureListener INSTANCE = new UpdateFailureListener();

    @Override
    public void onFailure(Exception exception) {
    }
}
