/*
 * Runs when an error dialog from BookDetailInfoFragment closes; for the invalid-user message it
 * logs out and pops the back stack, leaving the detail page.
 */
package com.soltavex.nlpi.view.search

import android.content.DialogInterface
import com.soltavex.nlpi.R
import com.soltavex.nlpi.manager.UserInfoManager

class DismissOnFail internal constructor(private val errorMsg: String, private val fragment: BookDetailInfoFragment) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialogInterface: DialogInterface) {
        if (errorMsg == fragment.getString(R.string.dialog_message_invalid_user)) {
            UserInfoManager.getInstance().userLoggedout(fragment.activity)
            // activity!! throws if the fragment is detached when the dialog closes.
            fragment.activity!!.supportFragmentManager.popBackStack()
        }
    }
}
