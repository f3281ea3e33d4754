/*
 * Shows the dialog given at construction whenever any message reaches this Handler, whatever the
 * message holds.
 */
package com.mivinex.android.demo

import android.app.Dialog
import android.os.Handler
import android.os.Message

class SelectDialogHandler (dialog: Dialog?) : Handler() {
    private var selectDialog: Dialog? = null

    init {
        selectDialog = dialog
    }
    override fun handleMessage(msg: Message) {
        // A null dialog from the constructor makes every message throw here.
        selectDialog!!.show()     /* show the selectDialog */
    }
}
