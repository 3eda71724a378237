/*
 * Chains a tag save onto a completed request. When the first response arrives, it is logged, and
 * the tag at position in the fragment's tagList is saved for the current record's irn. A failed
 * tag save closes the progress dialog and shows the error; only a successful one also closes the
 * tag dialog, posts OmniEvent 68 and refreshes the location info.
 */
package com.soltavex.nlpi.view.search

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.soltavex.nlpi.MainActivity
import com.soltavex.nlpi.module.NormalBoolResponse
import com.soltavex.nlpi.module.OmniEvent
import com.soltavex.nlpi.network.NetworkManager
import com.soltavex.nlpi.network.api.NLPIApi
import com.soltavex.nlpi.tool.DialogTools
import org.greenrobot.eventbus.EventBus

internal class CollectionSaveListener(
    private val fragment: BookDetailInfoFragment,
    private val position: Int
) : NetworkManager.NetworkManagerListener<NormalBoolResponse?> {

    override fun onSucceed(respond: NormalBoolResponse?) {
        Log.e("NLPI_LOG", "saveCollection response" + respond)
        // This requires mResultData and tagList to be set and position to be within tagList, or it
        // throws before any request is sent.
        NLPIApi.getInstance().saveTagFavorite(fragment.activity,
            MainActivity.hylibToken, fragment.mResultData!!.irn, fragment.tagList!![position],
            object : NetworkManager.NetworkManagerListener<NormalBoolResponse?> {
                override fun onSucceed(response: NormalBoolResponse?) {
                    DialogTools.getInstance()
                        .dismissProgress(fragment.requireActivity() as Context)
                    fragment.tagDialog!!.dismiss()
                    EventBus.getDefault().post(OmniEvent(68, ""))
                    fragment.updateBookLocationInfo()
                }

                override fun onFail(errorMsg: String, shouldRetry: Boolean) {
                    Log.e("NLPI_LOG", "saveTagFavorite errorMsg" + errorMsg)
                    DialogTools.getInstance()
                        .dismissProgress(fragment.requireActivity() as Context)
                    Toast.makeText(fragment.requireActivity(), errorMsg, Toast.LENGTH_SHORT).show()
                }
            })
    }

    override fun onFail(errorMsg: String, shouldRetry: Boolean) {
        Log.e("NLPI_LOG", "saveCollection errorMsg" + errorMsg)
    }
}
