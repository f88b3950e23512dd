// Stand-in for the Mintegral/MBridge SDK (com.mbridge.msdk), which no registry here serves: only the
// members the tree's NativeControllerDialogListener calls.
package com.mbridge.msdk.widget.dialog;

public interface DialogListener {
    void onConfirm();

    void onCancel();

    void onDismiss();
}
