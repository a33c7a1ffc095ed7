package yuku.alkitab.base.fr;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import yuku.alkitab.debug.R;

/**
 * Asks for the storage permissions: a dialog explains why, OK requests READ and
 * WRITE_EXTERNAL_STORAGE, and the result goes to the listener. The activities pass their
 * onRequestPermissionsResult on to this fragment with the request code cut to its low 16 bits,
 * so the code is not compared here.
 */
public class PermissionFragment extends DialogFragment {
    private static final int REQUEST_CODE_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionListener listener;

    /**
     * For the framework when it recreates the fragment; such a fragment has no listener.
     */
    public PermissionFragment() {
    }

    public PermissionFragment(PermissionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.permission_storage_title)
                .setMessage(R.string.permission_storage_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(PERMISSIONS_STORAGE, REQUEST_CODE_STORAGE);
                    }
                })
                .create();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One answer per request: the listener is dropped once it has been told.
        PermissionListener answered = listener;
        listener = null;
        if (answered != null) {
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (allGranted) {
                answered.onPermissionGrant();
            } else {
                answered.onPermissionDeny();
            }
        }
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
