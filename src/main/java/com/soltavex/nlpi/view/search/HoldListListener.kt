/*
 * Receives the reserved-books list requested from BookDetailInfoFragment and opens
 * ReservedBooksFragment with the result, or shows a no-history note. On success both the passed
 * ProgressDialog and the DialogTools progress are dismissed first. On failure the error is shown,
 * and the user is logged out when the message is the invalid-user text.
 */
package com.soltavex.nlpi.view.search

import android.app.ProgressDialog
import com.soltavex.nlpi.R
import com.soltavex.nlpi.manager.UserInfoManager
import com.soltavex.nlpi.module.booking.BookingReserveListFeedback
import com.soltavex.nlpi.network.NetworkManager
import com.soltavex.nlpi.tool.DialogTools
import com.soltavex.nlpi.view.user_info.borrow.ReservedBooksFragment

class HoldListListener internal constructor(private val progressDialog: ProgressDialog, private val fragment: BookDetailInfoFragment) : NetworkManager.NetworkManagerListener<BookingReserveListFeedback> {

    override fun onSucceed(feedback: BookingReserveListFeedback) {
        progressDialog.dismiss()
        DialogTools.getInstance().dismissProgress(fragment.activity)

        // A fragment that is no longer active, or a false status, both lead to the no-history note
        // instead of a new page.
        if (fragment.mIsActive && feedback.status) {
            val resultList = feedback.result

            val reservedBooksFragment = ReservedBooksFragment.newInstance(resultList)
            fragment.openFragmentPage(reservedBooksFragment, ReservedBooksFragment.TAG)


        } else {
            DialogTools.getInstance().createErrorMessageDialog(fragment.activity, R.string.dialog_title_text_note, fragment.getString(R.string.reserved_history_page_dialog_message_no_history)).show()
        }
    }

    override fun onFail(errorMsg: String, shouldRetry: Boolean) {
        DialogTools.getInstance().showErrorMessage(fragment.activity, R.string.error_dialog_title_text_normal, errorMsg)

        // The logout depends on the server message equaling this string resource exactly.
        if (errorMsg == fragment.getString(R.string.dialog_message_invalid_user)) {
            UserInfoManager.getInstance().userLoggedout(fragment.activity)
        }
    }
}
