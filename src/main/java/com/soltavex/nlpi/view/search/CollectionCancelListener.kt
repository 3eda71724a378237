/*
 * Dialog click listener that does nothing, for buttons that should only close the dialog.
 */
package com.soltavex.nlpi.view.search

import android.content.DialogInterface

/**
 * AlertDialog dismisses itself after a button press, so an empty handler is enough.
 */
internal class CollectionCancelListener : DialogInterface.OnClickListener {
    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which The button that was clicked (e.g.
     * [DialogInterface.BUTTON1]) or the position
     * of the item clicked.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
