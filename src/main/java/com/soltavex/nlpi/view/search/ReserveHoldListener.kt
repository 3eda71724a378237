/*
 * Reacts to a reservation response. A message equal to the fixed success text reveals the success
 * layout and hides the checkout-hold layout. Any other message shows the response's af text in an
 * error dialog and opens the booking error page in reserve mode. A request failure does nothing.
 */
package com.soltavex.nlpi.view.search

import android.view.View
import com.soltavex.nlpi.R
import com.soltavex.nlpi.module.booking.BookingReserveFeedback
import com.soltavex.nlpi.network.NetworkManager
import com.soltavex.nlpi.tool.DialogTools
import com.soltavex.nlpi.view.booking.BookingErrorFragment

internal class ReserveHoldListener(private val fragment: BookDetailInfoFragment) :
    NetworkManager.NetworkManagerListener<BookingReserveFeedback?> {
    override fun onSucceed(respond: BookingReserveFeedback?) {
        // A null response also fails this comparison and takes the error branch.
        if (respond?.message == "預約成功") {
            if (fragment.reserveSuccess_rl != null) {
                fragment.reserveSuccess_rl!!.visibility = View.VISIBLE
            }
            if (fragment.checkoutHold_rl != null) {
                fragment.checkoutHold_rl!!.visibility = View.GONE
            }
        } else {
            DialogTools.getInstance().showErrorMessage(
                fragment.context,
                R.string.error_dialog_title_text_normal,
                respond?.af
            )
            val bookingErrorFragment: BookingErrorFragment =
                BookingErrorFragment.newInstance("reserve")
            fragment.openFragmentPage(
                bookingErrorFragment,
                "fragment_tag_booking_error"
            )
        }
    }

    override fun onFail(errorMsg: String, shouldRetry: Boolean) {}
}
