/*
 * Supplies the view for the user report screen by inflating R.layout.fragment_user_report; all
 * other fragment behaviour comes from LifecycleLoggingFragment.
 */
package tw.welvivel.Yating.Transcriber.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

import app.ui2.LifecycleLoggingFragment;

import tw.welvivel.Yating.Transcriber.R;

public final class ReportFragment extends LifecycleLoggingFragment {

    public ReportFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot stays false because the fragment host attaches the returned view itself;
        // container only supplies layout params for the root.
        return inflater.inflate(R.layout.fragment_user_report, container, false);
    }


}
