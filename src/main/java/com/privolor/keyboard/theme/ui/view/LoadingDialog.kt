/*
 * Wraps one non-cancelable progress Dialog that shows a message. showMessage tears down any
 * previous dialog and builds a new one, and dismissDialog closes it.
 */
package com.privolor.keyboard.theme.ui.view

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import live.wallpaper.widgets3d.R

class LoadingDialog(private val context: Context) {
    private var dialog: Dialog? = null
    fun dismissDialog() {
        // The field is cleared only when the dialog was showing, and dismiss errors are swallowed.
        if (dialog != null) {
            try {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                    dialog = null
                }
            } catch (e: Exception) {
                // ignored
            }
        }
    }
    fun showMessage(message: String) {
        // Replacing the old dialog first keeps at most one instance alive.
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }
        dialog = Dialog(context)
        val window: Window? = dialog?.window
        window?.setBackgroundDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.bg_contact_transparent_rounded_lightgray_stroke_rect
            )
        )
        dialog?.setContentView(R.layout.custom_progress)
        // The cast throws if the layout lacks a progressMessage TextView.
        val progressMessage: TextView = dialog?.findViewById<TextView>(R.id.progressMessage) as TextView
        progressMessage.text = message
        // Back presses cannot close it; only dismissDialog or another showMessage call can.
        dialog?.setCancelable(false)
        try {
            dialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
