package tw.welvivel.Yating.Transcriber.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Metadata;

import p1.l0_2;

import app.ui2.a_2;

import tw.welvivel.Yating.Transcriber.R;

@Metadata
public final class ReportFragment extends a_2 {

    public ReportFragment() {
    }

    @Override
    public View N(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        l0_2.h(inflater, "inflater");
        // With attachToRoot false, container only supplies layout parameters, and the returned
        // view is not yet added to it.
        View root = inflater.inflate(R.layout.fragment_user_report, container, false);

        return root;
    }


}
