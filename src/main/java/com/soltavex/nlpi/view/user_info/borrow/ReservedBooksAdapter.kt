/*
 * Shows each reserved book as a row: title, pickup branch, call number, barcode, and a serial or
 * pickup number that depends on the reservation status. It also wires two click actions. The
 * location action picks a shelf dialog by keep site. Two named branches open fixed shelves.
 * Otherwise the shelf comes from a network open-box lookup, or from the shelf list cached in
 * ReservedBooksFragment's companion. The cancel action asks for confirmation, sends cancelReserve
 * with the stored user's encrypted account and password, and on success removes the item from the
 * same list the caller passed in.
 */
package com.soltavex.nlpi.view.user_info.borrow

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.soltavex.nlpi.R
import com.soltavex.nlpi.manager.AnimationFragmentManager
import com.soltavex.nlpi.manager.LocaleManager
import com.soltavex.nlpi.manager.UserInfoManager
import com.soltavex.nlpi.module.booking.BookingReserveData
import com.soltavex.nlpi.module.hylib.OpenBoxData
import com.soltavex.nlpi.module.user_info.CancelReserveData
import com.soltavex.nlpi.network.NetworkManager
import com.soltavex.nlpi.network.api.NLPIApi
import com.soltavex.nlpi.view.navi.ShelfDialogFragment

class ReservedBooksAdapter(
    val activity: FragmentActivity,
    val data: ArrayList<BookingReserveData>
) : RecyclerView.Adapter<ReservedBooksAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_reserved_book, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = this.data[position]
        holder.bookNameTV.text = data.book_title

        //語系
        val appLanguage = LocaleManager.getLanguage(activity)
        // Any language code containing "en" gets the English branch labels. A pavilion value other
        // than the three listed is shown as is.
        if (appLanguage.contains("en")) {
            //館別
            when (data.pavilion) {
                "總館" -> {
                    holder.pickupTV.text = "MAIN"
                }
                "中興分館" -> {
                    holder.pickupTV.text = "Zhongxing"
                }
                "黎明分館" -> {
                    holder.pickupTV.text = "Liming"
                }
                else -> {
                    holder.pickupTV.text = data.pavilion
                }
            }
        } else {
            holder.pickupTV.text = data.pavilion
        }

        holder.callNumberTV.text = data.holdcallNumber
        holder.barcodeTV.text = data.barcode
        holder.locationTV.visibility = View.GONE

        //狀態 可取書, 等待中
        if (data.status.equals("can_take")) {
            holder.statusTV.text =
                activity.resources.getString(R.string.reserved_books_item_text_status_can_take)
            holder.statusTV.setTextColor(activity.resources.getColor(R.color.red_dc))
            holder.reserveSerialTitle.text =
                activity.resources.getString(R.string.reserved_books_item_text_reserve_number)
            holder.reserveSerialTV.text = data.receipt_logNo
            holder.cancelTV.visibility = View.GONE
            //顯示索書號與位置
            if (data.cancelReserveBtn == "N") {
                // The location button is made visible only when cancel is disallowed ("N") and a
                // pickup log number exists. Otherwise it stays hidden.
                if (data.receipt_logNo.isNotEmpty()) {
                    holder.locationTV.visibility = View.VISIBLE
                }
            }
        } else {
            // For waiting items, cancel is hidden only when the flag is "N". Otherwise it is
            // shown.
            if (data.cancelReserveBtn == "N") {
                holder.cancelTV.visibility = View.GONE
            } else {
                holder.cancelTV.visibility = View.VISIBLE
            }
            holder.statusTV.text =
                activity.resources.getString(R.string.reserved_books_item_text_status_waiting)
            holder.statusTV.setTextColor(activity.resources.getColor(R.color.gray_9b))
            holder.reserveSerialTitle.text =
                activity.resources.getString(R.string.reserved_books_item_text_reserve_serial)
            holder.reserveSerialTV.text = data.serial
        }

        //顯示索書號與位置
        holder.locationTV.setOnClickListener {
            // Keep-site names are matched by substring, and the first match wins. The two named
            // branches pass fixed arguments to the dialog.
            if (data.keepsite_name.contains("中興")) {
                val shelfDialogFragment = ShelfDialogFragment.newInstance("1059", "7")
                shelfDialogFragment.show(activity.supportFragmentManager, "ShelfDialogFragment")
            } else if (data.keepsite_name.contains("黎明")) {
                val shelfDialogFragment = ShelfDialogFragment.newInstance("1061", "8")
                shelfDialogFragment.show(activity.supportFragmentManager, "ShelfDialogFragment")
            } else {
                // With no stored location, the shelf is found by fetching all open-box entries.
                // The first entry whose o_code equals the call number's text before its first
                // space is used. For example, "ABC 123" is matched as "ABC". If no entry matches,
                // or the request fails, nothing is shown.
                if (data.location == null || data.location.isEmpty()) {
                    NLPIApi.getInstance().getOpenBox(
                        activity,
                        object : NetworkManager.NetworkManagerListener<Array<OpenBoxData?>> {
                            override fun onSucceed(openBoxData: Array<OpenBoxData?>?) {
                                // A successful callback with a null array throws here.
                                for (obd in openBoxData!!) {
                                    if (obd?.o_code == data.holdcallNumber.split(" ")[0]) {
                                        val shelfDialogFragment =
                                            ShelfDialogFragment.newInstance(obd.ap_id, "4")
                                        shelfDialogFragment.show(
                                            activity.supportFragmentManager,
                                            "ShelfDialogFragment"
                                        )
                                        // Returning after the first match stops the loop, so at
                                        // most one dialog opens per fetch.
                                        return
                                    }
                                }
                            }

                            override fun onFail(errorMsg: String, shouldRetry: Boolean) {
                            }
                        })
                } else {
                    val shelfDialogFragment =
                        ShelfDialogFragment.newInstance(ReservedBooksFragment.shelfDataList, data)
                    shelfDialogFragment.show(activity.supportFragmentManager, "ShelfDialogFragment")
                }
            }

        }

        //取消預約
        val userInfo = UserInfoManager.getInstance().getUserInfo(activity)
        holder.cancelTV.setOnClickListener {
            val builder = AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_cancel_reserve)
                .setPositiveButton(R.string.dialog_yes) { _, _ ->
                    NLPIApi.getInstance().cancelReserve(activity, userInfo!!.accountEncrypt, userInfo.passwordEncrypt, data.holdId,
                        object : NetworkManager.NetworkManagerListener<CancelReserveData> {
                            override fun onSucceed(cancelReserveData: CancelReserveData?) {
                                // Only the exact string "true" removes the row. remove() drops the
                                // first element equal to this item. notifyDataSetChanged then
                                // rebinds every row.
                                if (cancelReserveData!!.result == "true") {
                                    //成功後，要清掉該資料
                                    this@ReservedBooksAdapter.data.remove(data)
                                    this@ReservedBooksAdapter.notifyDataSetChanged()
                                }
                            }

                            override fun onFail(errorMsg: String, shouldRetry: Boolean) {
                                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
                            }
                        })
                }.setNegativeButton(R.string.dialog_no) { dialog, _ ->
                    dialog.dismiss()
                }
            val dialog = builder.create()
            dialog.show()
        }
    }

    private fun openFragmentPage(fragment: Fragment, tag: String) {
        // Swaps the page shown in fragment_user_info_main_fl through the shared
        // AnimationFragmentManager.
        AnimationFragmentManager.getInstance()
            .replaceFragmentPage(activity, R.id.fragment_user_info_main_fl, fragment, tag)
    }

    /**
     * Looks up each child view once, when the row is inflated, so rebinding only sets text and
     * visibility.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val statusTV: TextView = itemView.findViewById(R.id.item_reserved_book_tv_book_status)
        val bookNameTV: TextView = itemView.findViewById(R.id.item_reserved_book_tv_book_name)
        val reserveSerialTitle: TextView =
            itemView.findViewById(R.id.reserved_books_item_text_reserve_serial_title)
        val reserveSerialTV: TextView =
            itemView.findViewById(R.id.reserved_books_item_text_reserve_serial)
        val pickupTV: TextView = itemView.findViewById(R.id.item_reserved_book_tv_pickup)
        val callNumberTV: TextView =
            itemView.findViewById(R.id.item_reserved_book_tv_book_call_number)
        val barcodeTV: TextView =
            itemView.findViewById(R.id.reserved_books_item_text_barcode)
        val cancelTV: TextView = itemView.findViewById(R.id.item_reserved_book_tv_cancel)
        val locationTV: TextView = itemView.findViewById(R.id.item_reserved_book_tv_location)
    }
}
