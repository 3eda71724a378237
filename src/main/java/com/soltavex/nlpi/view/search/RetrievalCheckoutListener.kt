/*
 * Handles the reply to a book retrieval request sent from BookDetailInfoFragment, writing straight
 * into that fragment's views and layout fields. A "success" status turns the reserve-success panel
 * into a retrieval confirmation. Any other status logs the message, shows it when present and
 * opens BookingErrorFragment for "retrieval".
 */
package com.soltavex.nlpi.view.search

import android.util.Log
import android.view.View
import android.widget.TextView
import com.soltavex.nlpi.R
import com.soltavex.nlpi.module.booking.BookingReserveFeedback
import com.soltavex.nlpi.network.NetworkManager
import com.soltavex.nlpi.tool.DialogTools
import com.soltavex.nlpi.view.booking.BookingErrorFragment

class RetrievalCheckoutListener internal constructor(private val fragment: BookDetailInfoFragment) : NetworkManager.NetworkManagerListener<BookingReserveFeedback> {

    override fun onSucceed(feedback: BookingReserveFeedback) {
        // Only the exact text "success" counts; any other status, including null, takes the error
        // branch.
        if (feedback.status == "success") {
            // The reserve-success layout is reused with its three texts swapped for retrieval
            // wording; mView!! throws if the fragment's view is already gone.
            fragment.mView!!.findViewById<TextView>(R.id.fragment_book_detail_info_reserve_success_title).setText(R.string.fragment_book_detail_info_retrieval_success_title)
            fragment.mView!!.findViewById<TextView>(R.id.fragment_book_detail_info_reserve_success_content).setText(R.string.fragment_book_detail_info_retrieval_success_content)
            fragment.mView!!.findViewById<TextView>(R.id.fragment_book_detail_info_reserve_list_title).setText(R.string.fragment_book_detail_info_retrieval_list)
            // Showing the success panel and hiding the checkout-hold panel together keeps only one
            // of them on screen.
            fragment.reserveSuccess_rl!!.visibility = View.VISIBLE
            fragment.checkoutHold_rl!!.visibility = View.GONE
        } else {
            Log.e("NLPI_LOG", "feedback.getMessage()" + feedback.message)
            // When the message is null the dialog is skipped, but the error page below still
            // opens.
            if (feedback.message != null) {
                DialogTools.getInstance().showErrorMessage(fragment.context, R.string.error_dialog_title_text_normal, feedback.message!!)
            }
            val errorFragment = BookingErrorFragment.newInstance("retrieval")
            fragment.openFragmentPage(errorFragment, "fragment_tag_booking_error")
        }
    }

    /**
     * A failed request leaves the screen as it is, with no dialog or navigation.
     */
    override fun onFail(errorMsg: String, shouldRetry: Boolean) {}
}
