/*
 * Runs the add-tag flow from a click. An input dialog collects a tag name and a confirmation
 * dialog repeats it. Confirming first saves the record to the collection and then saves the typed
 * tag for it. The tag save starts only inside the collection save's success callback, so the two
 * requests always run in that order. The final success path closes the progress and tag dialogs,
 * posts OmniEvent 68 and refreshes location info, and a collection failure shows its error
 * message.
 */
package com.soltavex.nlpi.view.search

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.soltavex.nlpi.MainActivity
import com.soltavex.nlpi.R
import com.soltavex.nlpi.module.NormalBoolResponse
import com.soltavex.nlpi.module.OmniEvent
import com.soltavex.nlpi.network.NetworkManager
import com.soltavex.nlpi.network.api.NLPIApi
import com.soltavex.nlpi.tool.DialogTools
import org.greenrobot.eventbus.EventBus

internal class NewTagClickListener(private val fragment: BookDetailInfoFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Horizontal inset in pixels, applied on both sides of the text field in setView below.
        val padding = BookDetailInfoFragment.dpToPx(20)

        val builder = AlertDialog.Builder(
            fragment.activity!!
        )
        builder.setTitle(R.string.dialog_tag_list_add_tag)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        val input = EditText(fragment.activity as Context?)
        input.layoutParams = lp
        input.setLines(1)
        input.maxLines = 1
        builder.setView(input, padding, 0, padding, 0)
        // Because the dialog is not cancelable, back or an outside tap cannot close it, and only
        // the join or cancel buttons end it.
        builder.setCancelable(false)
        builder.setPositiveButton(
            R.string.dialog_button_join,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // The confirmation builder is kept on the fragment as joinDialog and is built
                    // fresh on each join press, so any earlier builder stored there is replaced.
                    fragment.joinDialog = AlertDialog.Builder(
                        fragment.activity!!
                    )
                    fragment.joinDialog!!.setTitle(R.string.dialog_title_text_note)
                    // Shows the typed text as entered, and the same EditText is read again below
                    // when the tag is saved.
                    fragment.joinDialog!!.setMessage("加入「" + input.text + "」?")

                    fragment.joinDialog!!.setPositiveButton(
                        R.string.dialog_button_join,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // Adds the record irn to the collection first, and the tag save
                                // starts only once that succeeds, so a failed collection save
                                // never creates the tag.
                                NLPIApi.getInstance().saveCollection(
                                    fragment.activity, MainActivity.hylibToken,
                                    fragment.mResultData!!.irn,
                                    object : NetworkManager.NetworkManagerListener<NormalBoolResponse?> {
                                        override fun onSucceed(response: NormalBoolResponse?) {
                                            // Sends the EditText contents exactly as typed, with
                                            // no trimming.
                                            NLPIApi.getInstance().saveTagFavorite(fragment.activity,
                                                MainActivity.hylibToken, fragment.mResultData!!.irn, input.text.toString(),
                                                object : NetworkManager.NetworkManagerListener<NormalBoolResponse?> {
                                                    override fun onSucceed(response: NormalBoolResponse?) {
                                                        // This needs the fragment still attached, since
                                                        // requireActivity throws otherwise, and a non-null
                                                        // tagDialog.
                                                        DialogTools.getInstance()
                                                            .dismissProgress(fragment.requireActivity() as Context)
                                                        fragment.tagDialog!!.dismiss()
                                                        EventBus.getDefault().post(OmniEvent(68, ""))
                                                        fragment.updateBookLocationInfo()
                                                    }

                                                    override fun onFail(errorMsg: String, shouldRetry: Boolean) {
                                                        DialogTools.getInstance()
                                                            .dismissProgress(fragment.requireActivity() as Context)

                                                        DialogTools.getInstance().showErrorMessage(
                                                            fragment.requireActivity() as Context,
                                                            fragment.getString(R.string.dialog_title_text_note),
                                                            errorMsg
                                                        )
                                                    }
                                                })
                                        }

                                        // Closes the progress dialog before showing the server's
                                        // error text under the note title.
                                        override fun onFail(errorMsg: String, shouldRetry: Boolean) {
                                            DialogTools.getInstance()
                                                .dismissProgress(fragment.requireActivity() as Context)

                                            DialogTools.getInstance().showErrorMessage(
                                                fragment.requireActivity() as Context,
                                                fragment.getString(R.string.dialog_title_text_note),
                                                errorMsg
                                            )
                                        }
                                    })
                            }
                        })
                    fragment.joinDialog!!.setNegativeButton(R.string.dialog_button_cancel,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {}
                        })
                    fragment.joinDialog!!.show()
                }
            })
        // The listener is empty because AlertDialog still dismisses itself after the button press.
        builder.setNegativeButton(R.string.dialog_button_cancel,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {}
            })

        builder.show()
    }
}
