/*
 * A base activity that writes a "LifeCycle" debug log line on each lifecycle callback it
 * overrides, passes runtime permission results to EasyPermissions, and offers a keyboard-hiding
 * helper. Each log line joins the local class name with the instance's hash code in hex, so two
 * live instances of the same screen can be told apart. Permission results reach the empty
 * onPermissionsGranted and onPermissionsDenied hooks through EasyPermissions, and subclasses
 * override those hooks to act on them.
 */
package app.handlers;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

import pub.devrel.easypermissions.EasyPermissions;

public class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Empty by default; EasyPermissions calls this with the granted subset of perms for
     * requestCode.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The log line comes before the super call, here and in the other lifecycle overrides, so
        // it is written even if the superclass call throws.
        Log.d("LifeCycle", getLocalClassName() + "@" + Integer.toHexString(this.hashCode()) + " onCreate");

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Log.d("LifeCycle", getLocalClassName() + "@" + Integer.toHexString(this.hashCode()) + " onDestroy");

        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d("LifeCycle", getLocalClassName() + "@" + Integer.toHexString(this.hashCode()) + " onPause");

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                               String[] permissions,
                               int[] grantResults) {
        // The superclass still handles the result first. EasyPermissions then splits the
        // permissions by grantResults and calls back into this activity, because the activity
        // implements PermissionCallbacks.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onRestart() {
        Log.d("LifeCycle", getLocalClassName() + "@" + Integer.toHexString(this.hashCode()) + " onRestart");

        super.onRestart();
    }

    @Override
    public void onResume() {
        Log.d("LifeCycle", getLocalClassName() + "@" + Integer.toHexString(this.hashCode()) + " onResume");

        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d("LifeCycle", getLocalClassName() + "@" + Integer.toHexString(this.hashCode()) + " onStart");

        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("LifeCycle", getLocalClassName() + "@" + Integer.toHexString(this.hashCode()) + " onStop");

        super.onStop();
    }

    /**
     * Closes the soft keyboard for whichever view holds focus and, when that view is an EditText,
     * removes its focus. With no focused view it does nothing. It is final, so every subclass
     * shares this behaviour.
     */
    public final void hideKeyboard() {
        View currentFocusView = this.getCurrentFocus();
        if (currentFocusView != null) {
            Object systemService = this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A null or unexpected service object fails the instanceof check and becomes a null
            // manager, and hiding is then skipped.
            boolean isInputMethodManager = systemService instanceof InputMethodManager;
            InputMethodManager imm;
            if (isInputMethodManager) {
                imm = (InputMethodManager) systemService;
            } else {
                imm = null;
            }

            if (imm != null) {
                // Flag 0 asks for no special hide behaviour; the window token ties the request to
                // the focused view's window.
                imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
            }

            EditText editView;
            if (currentFocusView instanceof EditText) {
                editView = (EditText) currentFocusView;
            } else {
                editView = null;
            }

            // Focus is cleared even when no input manager was found, because this step does not
            // depend on the hide call.
            if (editView != null) {
                editView.clearFocus();
            }

        }
    }
}
