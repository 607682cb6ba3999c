/*
 * Logs each fragment lifecycle callback under the tag "LifeCycle" and then hands the call on to
 * the superclass, so any fragment that extends this class gets a trace of attach, create, view,
 * start, resume and teardown in the order they happen. Each line names the runtime class through
 * getClass(), so a subclass shows its own name, and the hex identity hash tells apart two
 * instances of the same class. getMainActivity is a cast helper for subclasses hosted by
 * MainActivity.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;


import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.activity.MainActivity;

public class LifecycleLoggingFragment extends Fragment {
    @Override
    public void onAttach(Context context) {
        // A null context throws here, before anything is logged or passed to the superclass.
        Intrinsics.checkNotNullParameter(context, "context");
        // The line is logged before super runs, so it appears even if the superclass callback
        // throws.
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + Integer.toHexString(hashCode()) + "} onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + Integer.toHexString(hashCode()) + "} onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + Integer.toHexString(hashCode()) + "} onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is checked the same way as the context in onAttach, before the log line.
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + Integer.toHexString(hashCode()) + "} onCreateView");

        // With no content layout id, nothing is inflated and null is returned.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + Integer.toHexString(hashCode()) + "} onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + Integer.toHexString(hashCode()) + "} onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + Integer.toHexString(hashCode()) + "} onDetach");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + Integer.toHexString(hashCode()) + "} onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + Integer.toHexString(hashCode()) + "} onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + Integer.toHexString(hashCode()) + "} onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + Integer.toHexString(hashCode()) + "} onStop");
        super.onStop();
    }

    /**
     * Throws ClassCastException if getActivity() returns anything other than a MainActivity; a null result
     * passes through.
     */
    public final MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }
}
