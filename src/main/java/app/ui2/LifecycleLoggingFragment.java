package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import na.c_2;

import p1.Intrinsics;

import tw.welvivel.Yating.Transcriber.activity.MainActivity;

/**
 * Logs each lifecycle callback under tag "LifeCycle" as ClassName{...} plus the callback name, so
 * separate instances of one class can be told apart.
 */
@kotlin.a_2
public class LifecycleLoggingFragment extends Fragment implements ec.a_2 {
    @Override
    public void onAttach(Context context) {
        Intrinsics.h(context, "context");
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + c_2.w(hashCode()) + "} onAttach");
        // Logged before the superclass call, so the entry appears even if the call throws.
        super.onAttach(context);
    }

    @Override
    public void L(Bundle savedInstanceState) {
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + c_2.w(hashCode()) + "} onCreate");
        super.L(savedInstanceState);
    }

    @Override
    public void H(Bundle savedInstanceState) {
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + c_2.w(hashCode()) + "} onActivityCreated");
        this.P = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.h(inflater, "inflater");
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + c_2.w(hashCode()) + "} onCreateView");

        // When g0_3 is 0, nothing is inflated and null is returned.
        if (this.g0_3 == 0) {
            return null;
        } else {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            return inflater.inflate(this.g0_3, container, false);
        }
    }

    @Override
    public void O() {
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + c_2.w(hashCode()) + "} onDestroy");
        this.P = true;
    }

    @Override
    public void P() {
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + c_2.w(hashCode()) + "} onDestroyView");
        this.P = true;
    }

    @Override
    public void Q() {
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + c_2.w(hashCode()) + "} onDetach");
        this.P = true;
    }

    @Override
    public void U() {
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + c_2.w(hashCode()) + "} onPause");
        this.P = true;
    }

    @Override
    public void W() {
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + c_2.w(hashCode()) + "} onResume");
        this.P = true;
    }

    @Override
    public void Y() {
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + c_2.w(hashCode()) + "} onStart");
        this.P = true;
    }

    @Override
    public void Z() {
        Log.d("LifeCycle", getClass().getSimpleName() + "{" + c_2.w(hashCode()) + "} onStop");
        this.P = true;
    }

    /**
     * Throws ClassCastException if f0() returns anything other than a MainActivity; a null result
     * passes through.
     */
    public final MainActivity getMainActivity() {
        return (MainActivity) f0();
    }
}
