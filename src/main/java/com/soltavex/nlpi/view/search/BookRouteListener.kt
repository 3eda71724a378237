/*
 * Handles the route response for navigating to a book. A route whose result is the string "true"
 * opens the navigation page in place of the book detail container, passing the book's head, image
 * URL, location info, the route, and the given position and building flag. Any other result, or a
 * request failure, closes the progress dialog and shows an error dialog instead.
 */
package com.soltavex.nlpi.view.search

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.model.LatLng
import com.soltavex.nlpi.R
import com.soltavex.nlpi.manager.AnimationFragmentManager
import com.soltavex.nlpi.module.navi.book_navigation.BookNavigationRoute
import com.soltavex.nlpi.network.NetworkManager
import com.soltavex.nlpi.tool.DialogTools
import com.soltavex.nlpi.view.navi.NaviFragment

class BookRouteListener(
    private val fragment: BookDetailInfoFragment,
    private val lat: Double,
    private val lng: Double,
    private val isInBuilding: Boolean
) : NetworkManager.NetworkManagerListener<BookNavigationRoute> {

    override fun onSucceed(route: BookNavigationRoute) {
        // The response is ignored once the fragment is no longer active, and a missing or
        // non-"true" result falls through to the parse error dialog.
        if (!fragment.mIsActive) return
        if (route.result != null && route.result == "true") {
            AnimationFragmentManager.getInstance().replaceFragmentPage(
                fragment.activity as FragmentActivity?, R.id.fragment_book_detail_info_fl,
                NaviFragment.newInstanceWithDestination(
                    fragment.mResultData!!.head,
                    fragment.mResultData!!.imageUrl,
                    fragment.mBookLocationInfo,
                    route,
                    LatLng(lat, lng),
                    isInBuilding
                ),
                "fragment_tag_navi"
            )
        } else {
            DialogTools.getInstance().dismissProgress(fragment.activity as Context?)

            DialogTools.getInstance().showErrorMessage(
                fragment.activity as Context?,
                R.string.error_dialog_title_text_normal,
                R.string.error_dialog_title_text_json_parse_error
            )
        }

    }

    override fun onFail(errorMsg: String, shouldRetry: Boolean) {
        DialogTools.getInstance().dismissProgress(fragment.activity as Context?)

        DialogTools.getInstance().showErrorMessage(
            fragment.activity as Context?,
            fragment.getString(R.string.error_dialog_title_text_normal),
            if (TextUtils.isEmpty(errorMsg)) fragment.getString(R.string.error_dialog_title_text_json_parse_error)
            else errorMsg
        )
    }
}
