/*
 * Shows the user's dispenser ticket records as a list. The rows come from the shared
 * RegisterFragment.dispenserData list, not from the constructor. Each bind fills in the title,
 * ticket number, time and a localized status label. For waiting or no-show rows it also asks the
 * server for the current number and the count ahead. The Cancel and Check buttons each open a
 * confirmation dialog before any network call. Every NLPIApi call casts context to Activity, so
 * the adapter must be created with an Activity context.
 */
package com.soltavex.nlpi.view.space

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.soltavex.nlpi.MainActivity
import com.soltavex.nlpi.R
import com.soltavex.nlpi.manager.LocaleManager
import com.soltavex.nlpi.module.OmniEvent
import com.soltavex.nlpi.module.space.DispenserResult
import com.soltavex.nlpi.module.space.ResourceCategory
import com.soltavex.nlpi.module.space.UncheckInTicketNos
import com.soltavex.nlpi.network.NetworkManager
import com.soltavex.nlpi.network.api.NLPIApi

import org.greenrobot.eventbus.EventBus

/**
 * categories is used only to look up each row's title by name. The row count and contents come
 * from RegisterFragment.dispenserData, so fill that list before notifying this adapter.
 */
class DispenserRecordAdapter(val context: Context, val categories: ArrayList<ResourceCategory>) : RecyclerView.Adapter<DispenserRecordAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DispenserRecordAdapter.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_dispenser_record,parent,false)
        return DispenserRecordAdapter.ViewHolder(view)
    }

    // Shows at most 10 records
    override fun getItemCount(): Int {
        Log.e("NLPI_LOG", "dispenserResult.status" + RegisterFragment.dispenserData.size)
        // Example: 14 stored records give 10 rows and 7 records give 7 rows. The rows are always
        // the first entries of the shared list.
        return if(RegisterFragment.dispenserData.size <= 10) RegisterFragment.dispenserData.size else 10
    }

    override fun onBindViewHolder(holder: DispenserRecordAdapter.ViewHolder, position: Int) {
        val dispenserResult = RegisterFragment.dispenserData[position]
        holder.itemView.tag = dispenserResult
        // Finds the first category whose name equals configName and uses its engName on English
        // locales. If no category matches, the title is left empty.
        holder.title.text = ""
        for(r in categories)
        {
            if(r.name == dispenserResult.configName)
            {
                val language = LocaleManager.getLanguage(context)
                if (language.contains("en")) {
                    holder.title.text = r.engName
                } else {
                    holder.title.text = r.name
                }
                break
            }
        }
        holder.number.text = dispenserResult.ticketNo.toString()
        holder.time.text = dispenserResult.createDate

        Log.e("NLPI_LOG", "dispenserResult.status" + dispenserResult.status)

        val language = LocaleManager.getLanguage(context)
        // Any language tag containing "en" gets the English labels and every other language gets
        // the Chinese ones. A status other than W, C, Y, N or X sets no label.
        if (language.contains("en")) {
            when(dispenserResult.status) {
                "W" -> holder.currentNum.text = "Waiting"
                "C" -> holder.currentNum.text = "Cancelled"
                "Y" -> holder.currentNum.text = "Checked-in"
                "N" -> holder.currentNum.text = "No show"
                "X" -> holder.currentNum.text = "Timeout"
            }
        } else {
            when(dispenserResult.status) {
                "W" -> holder.currentNum.text = "等待中"
                "C" -> holder.currentNum.text = "已取消"
                "Y" -> holder.currentNum.text = "已報到"
                "N" -> holder.currentNum.text = "未報到"
                "X" -> holder.currentNum.text = "已過期"
            }
        }

        // Only waiting (W) and no-show (N) rows request the current number for their configId. The
        // call is asynchronous, so the status label set above stays visible until the response
        // replaces it.
        if (dispenserResult.status == "W" || dispenserResult.status == "N") {
            holder.inlineNum.text = ""
            NLPIApi.getInstance().uncheckInTicketNos(context as Activity, MainActivity.authToken, dispenserResult.configId, object :
                NetworkManager.NetworkManagerListener<Array<UncheckInTicketNos>> {
                override fun onSucceed(uncheckInTicketNos: Array<UncheckInTicketNos>) {
                    if (holder.itemView.tag !== dispenserResult) return
                    uncheckInTicketNos?.let {
                        if (it.isNotEmpty()) {
                            // The first entry's value replaces the status label with the number
                            // currently being served.
                            holder.currentNum.text = it[0].value
                            Log.e("NLPI_LOG", "uncheckInTicketNos" + it[0].value)
                            // Number of people still waiting ahead of this ticket
                            if (dispenserResult.ticketNo - it[0].value.toInt() - 1 > 0) {
                                // Example: ticketNo 15 and current value "11" give 15 - 11 - 1 =
                                // 3. A result of 0 or less leaves inlineNum blank.
                                holder.inlineNum.text = (dispenserResult.ticketNo - it[0].value.toInt() - 1).toString()
                            }
                        }
                    }
                }

                // On failure the status label stays in place of the current number.
                override fun onFail(errorMsg: String?, shouldRetry: Boolean) {

                }
            })

            // The cancel button and the in-line count are shown together for W and N rows and
            // hidden together for every other status.
            holder.cancel.visibility = View.VISIBLE
            holder.inLineLayout.visibility = View.VISIBLE
            holder.inLineDivider.visibility = View.VISIBLE
        } else {
            holder.cancel.visibility = View.GONE
            holder.inLineLayout.visibility = View.GONE
            holder.inLineDivider.visibility = View.GONE
        }

        // Check-in is offered only for no-show rows.
        if (dispenserResult.status == "N") {
            holder.check.visibility = View.VISIBLE
        } else {
            holder.check.visibility = View.GONE
        }

        // Confirming cancels this row's ticket by rid. If that succeeds, all records are reloaded
        // from the server.
        holder.cancel.setOnClickListener {
            val alertDialog = AlertDialog.Builder(context)
            alertDialog.setMessage("是否取消候補等位？")
            alertDialog.setPositiveButton(R.string.string_cancel_dispenser) { dialog, which ->
                NLPIApi.getInstance().cancelDispenser(context as Activity, dispenserResult.rid, MainActivity.authToken, object :
                    NetworkManager.NetworkManagerListener<DispenserResult> {
                    override fun onSucceed(dispenserResult: DispenserResult?) {
                        NLPIApi.getInstance().getDispenserRecord(context as Activity, MainActivity.authToken, object : NetworkManager.NetworkManagerListener<Array<DispenserResult>> {
                            override fun onSucceed(dispenserResult: Array<DispenserResult>) {
                                // The shared list is replaced entirely, so getItemCount and later
                                // binds see only the fresh server records.
                                RegisterFragment.dispenserData.clear()
                                dispenserResult.forEach {
                                    RegisterFragment.dispenserData.add(it)
                                }
                                notifyDataSetChanged()
                            }
                            override fun onFail(errorMsg: String, shouldRetry: Boolean) {

                            }

                        })
                    }

                    override fun onFail(errorMsg: String?, shouldRetry: Boolean) {
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
                    }


                })

            }
            alertDialog.setNegativeButton(R.string.dialog_no) { dialog, which ->
            }
            alertDialog.show()

        }

        holder.check.setOnClickListener {
            val alertDialog = AlertDialog.Builder(context)
            alertDialog.setMessage("是否等位報到？")
            // Confirming first saves this row's rid in MainActivity.dispenserRid and then loads
            // the resource categories.
            alertDialog.setPositiveButton(R.string.string_check_dispenser) { dialog, which ->
                MainActivity.dispenserRid = dispenserResult.rid

                // The category type sent is "ONS" when MainActivity.reserveType is "on-site" and
                // "BOK" otherwise.
                NLPIApi.getInstance().resourceCategory(context as Activity, MainActivity.authToken, false, if(MainActivity.reserveType == "on-site") "ONS" else "BOK", object : NetworkManager.NetworkManagerListener<Array<ResourceCategory>> {
                    override fun onSucceed(resourceCategories: Array<ResourceCategory>) {
                        for (r in resourceCategories) {
                            Log.e("NLPI_LOG", "r!!.name"+r!!.name)
                            Log.e("NLPI_LOG", "dispenserResult.configName"+dispenserResult.configName)
                            // The first category whose name matches configName is posted as
                            // OmniEvent(66, r) on the default EventBus. If no category matches,
                            // nothing is posted.
                            if (r!!.name == dispenserResult.configName) {
                                EventBus.getDefault().post(OmniEvent(66, r))
                                break
                            }
                        }
                    }

                    override fun onFail(errorMsg: String, shouldRetry: Boolean) {

                    }

                })


            }
            alertDialog.setNegativeButton(R.string.dialog_no) { dialog, which ->
            }
            alertDialog.show()

        }
    }

    /**
     * Looks up the row's views once per holder so binding does not search the layout again.
     * inLineLayout and inLineDivider are always shown or hidden together with cancel.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.item_dispenser_record_title)
        val number: TextView = itemView.findViewById(R.id.item_dispenser_record_number)
        val currentNum: TextView = itemView.findViewById(R.id.item_dispenser_record_current_number)
        val inlineNum: TextView = itemView.findViewById(R.id.item_dispenser_record_inline_number)
        val cancel: TextView = itemView.findViewById(R.id.item_dispenser_record_cancel)
        val check: TextView = itemView.findViewById(R.id.item_dispenser_record_check)
        val time: TextView = itemView.findViewById(R.id.item_dispenser_record_time)
        val inLineLayout: LinearLayout = itemView.findViewById(R.id.inLineLayout)
        val inLineDivider: View = itemView.findViewById(R.id.inLineDivider)
    }
}
