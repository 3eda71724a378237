/*
 * Binds a list of booking records to rows of the reserve-record list and carries out the actions a
 * user can take on each booking. Each bind finds the row's category title, turns the one-letter
 * status code into an English or Chinese label, and shows either the check-in/cancel button group
 * or the in-use button group. Button clicks call NLPIApi (cancel, terminate, start use, temporary
 * leave). On success, each call fetches the category list again to send a log with the matching
 * category code, then edits `data` in place and redraws the whole list. Some spaces only show a
 * message dialog, and the device button opens another fragment page.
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
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.soltavex.nlpi.MainActivity
import com.soltavex.nlpi.R
import com.soltavex.nlpi.manager.AnimationFragmentManager
import com.soltavex.nlpi.manager.DataCacheManager
import com.soltavex.nlpi.manager.LocaleManager
import com.soltavex.nlpi.module.CommonResponse
import com.soltavex.nlpi.module.OmniEvent
import com.soltavex.nlpi.module.space.BookingResult
import com.soltavex.nlpi.module.space.ResourceCategory
import com.soltavex.nlpi.network.NetworkManager
import com.soltavex.nlpi.network.api.NLPIApi
import com.soltavex.nlpi.tool.DialogTools
import org.greenrobot.eventbus.EventBus

/**
 * `data` is changed in place by the click handlers (rows removed or replaced), so any caller
 * holding the same list sees those edits. `type` only matters as a flag: any value other than
 * "available" hides the button row. `context` is cast to Activity and FragmentActivity in several
 * handlers, so it must be a FragmentActivity or those clicks throw ClassCastException.
 */
class SpaceRecordAdapter(val context: Context, val data: ArrayList<BookingResult>, val categories : ArrayList<ResourceCategory>, val type:String) : RecyclerView.Adapter<SpaceRecordAdapter.ViewHolder>() {

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_reserve_record, parent, false)
        return ViewHolder(view)
    }

    /**
     * Reads `data` directly, so removals done by the click handlers are reflected once
     * notifyDataSetChanged runs.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Pushes the page into fragment_reserve_record_fl under `tag` through
     * AnimationFragmentManager. The cast requires `context` to be a FragmentActivity.
     */
    private fun openFragmentPage(fragment: Fragment, tag: String){
        AnimationFragmentManager.getInstance().addFragmentPage(
            context as FragmentActivity,
            R.id.fragment_reserve_record_fl,
            fragment,
            tag
        )
    }

    /**
     * Replaces the entry with the same bid as `old` by `updated`, wherever it now sits in `data`.
     */
    private fun replaceBooking(old: BookingResult, updated: BookingResult) {
        val index = data.indexOfFirst { it.bid == old.bid }
        if (index >= 0) data[index] = updated
    }

    /**
     * Runs on every bind, including when a recycled holder is reused. Visibility and text set here
     * come from this row's booking. Every click listener is replaced on each bind, so each closure
     * captures this row's `result` and `position`.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val result = data[position]
        // Linear search for the first category whose cateId equals the booking's main category. If
        // none matches, the title is left empty.
        holder.spaceTitleTV.text = ""
        // The category's Chinese name, used by the space checks below in either language.
        var cateName: CharSequence = ""
        for(category in categories){
            if(category.cateId == result.mainResourceCateId){
                cateName = category.name ?: ""
                var text : String? = ""
                val language = LocaleManager.getLanguage(context)
                // Any language string containing "en" picks engName; everything else gets name.
                // The later "B1" title checks therefore test whichever of the two names was
                // chosen.
                text = if(language.contains("en")){
                    category.engName
                }else{
                    category.name
                }

                holder.spaceTitleTV.text = text
                break
            }
        }

        // Hides the whole button row for lists not opened as "available". The host check further
        // down can also hide it.
        holder.btnLL.visibility = View.VISIBLE
        if(type != "available") {
            holder.btnLL.visibility = View.GONE
        }

        // Logs every bound status at error level under the NLPI_LOG tag.
        Log.e("NLPI_LOG", "bookingResultData.status " + result.status)

        val language = LocaleManager.getLanguage(context)
        // Same status codes, two label sets. A code not listed in either `when` leaves statusTV
        // with its previous text.
        if (language.contains("en")){

            when (result.status) {
                "R" -> holder.statusTV.text = "Rejected"
                "F" -> holder.statusTV.text = "Finished"
                "I" -> holder.statusTV.text = "Checking In"
                "J" -> holder.statusTV.text = "Check-in at the counter"
                "C" -> holder.statusTV.text = "Cancelled"
                "O" -> holder.statusTV.text = "Check-in Timeout"
                "U" -> holder.statusTV.text = "In Use"
                "Y" -> holder.statusTV.text = "Reserved"
                "T" -> holder.statusTV.text = "Suspended"
                "L" -> holder.statusTV.text = "Temporarily Away"
                "Z" -> holder.statusTV.text = "Departure Timeout"
                "E" -> holder.statusTV.text = "Under Review"
            }

        }
        else{

            when (result.status) {
                "R" -> holder.statusTV.text = "審核駁回"
                "F" -> holder.statusTV.text = "使用完成"
                "I" -> holder.statusTV.text = "報到中"
                "J" -> holder.statusTV.text = "櫃台報到"
                "C" -> holder.statusTV.text = "已取消"
                "O" -> holder.statusTV.text = "逾時報到"
                "U" -> holder.statusTV.text = "使用中"
                "Y" -> holder.statusTV.text = "預約完成"
                "T" -> holder.statusTV.text = "使用中止"
                "L" -> holder.statusTV.text = "暫時離開"
                "Z" -> holder.statusTV.text = "離開逾時"
                "E" -> holder.statusTV.text = "審核中"
            }

        }


        // "U" and "L" are labelled In Use and Temporarily Away. These two show the in-use group
        // (leave, finish, device) instead of the check-in group; the device button is hidden first.
        holder.deviceTV.visibility = View.GONE
        if(result.status == "U" || result.status == "L"){
            holder.checkLL.visibility = View.GONE
            holder.useLL.visibility = View.VISIBLE

            // The leave button is grey while the booking is already away and olive green while it
            // is in use. The same button toggles between leaving and resuming in its click
            // handler.
            if(result.status == "L"){
                holder.leaveTV.setBackgroundResource(R.drawable.solid_round_rectangle_gray_30)
            }else{
                holder.leaveTV.setBackgroundResource(R.drawable.solid_round_rectangle_olive_green_30)
            }

            // The device button is made visible only when the category's Chinese name contains
            // one of these substrings, whatever the app language.
            if(cateName.contains("簡易攝影棚")){
                holder.deviceTV.visibility = View.VISIBLE
            }else if(cateName.contains("黑膠小棧")){
                holder.deviceTV.visibility = View.VISIBLE
            }else if(cateName.contains("討論")){
                holder.deviceTV.visibility = View.VISIBLE
            }else if(cateName.contains("好Young館")){
                holder.deviceTV.visibility = View.VISIBLE
            }else if(cateName.contains("集思軒")){
                holder.deviceTV.visibility = View.VISIBLE
            }

        }else{
            // Every status other than "U" and "L" shows the check-in/cancel group.
            holder.checkLL.visibility = View.VISIBLE
            holder.useLL.visibility = View.GONE
        }

        // The check-in button stays only for "I" (Checking In) and "J" (Check-in at the counter).
        holder.checkTV.visibility = View.VISIBLE
        if(result.status != "I" && result.status != "J"){
            holder.checkTV.visibility = View.GONE
        }

        // Bookings hosted by someone else than MainActivity.uuid get no buttons. Their label is
        // prefixed with "同行" placed before the status text already set above.
        if(result.hostId != MainActivity.uuid){
            holder.btnLL.visibility = View.GONE
            holder.statusTV.text = "同行" + holder.statusTV.text
        }

        // Assumes fixed positions in the date strings. For a "yyyy-MM-dd HH:mm:ss" start,
        // substring(0, 16) keeps "yyyy-MM-dd HH:mm", and the end's substring(11, 16) keeps
        // "HH:mm". That gives "yyyy-MM-dd HH:mm - HH:mm". Strings shorter than 16 characters throw
        // StringIndexOutOfBoundsException.
        holder.timePeriodTV.text = result.bookingStartDate.substring(0, 16) + " - "+ result.bookingEndDate.substring(11, 16)

        // Shows the main resource name of the booking.
        holder.seatTV.text = result.mainResourceName

        // For titles containing "B1", the cancel button is hidden when the booking starts on the
        // day it was created. The first ten characters hold the date part of both strings.
        holder.cancelTV.visibility = View.VISIBLE
        if(holder.spaceTitleTV.text.contains("B1")){
            val startDate = result.bookingStartDate.substring(0, 10)
            val creatDate = result.createDate.substring(0, 10)
            if(startDate == creatDate){
                holder.cancelTV.visibility = View.GONE
            }

        }

        // Cancel asks for confirmation first. A booking created on its start day is ended through
        // useTerminate; any other booking is cancelled through reserveCancel.
        holder.cancelTV.setOnClickListener {
            val alert = AlertDialog.Builder(context)
            alert.setMessage(R.string.cancel_reserve_hint)
            alert.setPositiveButton(R.string.string_cancel_reserve) { _, _ ->

                val startDate = result.bookingStartDate.substring(0, 10)
                val creatDate = result.createDate.substring(0, 10)
                // Same ten-character date comparison as the visibility check above. It decides
                // which endpoint ends the booking.
                if(startDate == creatDate){
                    // Ending a same-day booking goes through the terminate call rather than the
                    // cancel call.
                    NLPIApi.getInstance().useTerminate(context as Activity,  result.bid, MainActivity.authToken, object: NetworkManager.NetworkManagerListener<BookingResult> {
                        override fun onSucceed(bookingResultData: BookingResult?) {
                            // This local `type` shadows the adapter's `type` property inside the
                            // callback. It becomes "ONS" only when MainActivity.reserveType is
                            // "on-site", and "BOK" for every other value, including "on-check".
                            var type = "BOK"
                            if(MainActivity.reserveType == "on-site"){
                                type = "ONS"
                            }
                            // The category request is asynchronous. The list removal below runs
                            // right away and does not wait for the log to be sent.
                            NLPIApi.getInstance().resourceCategory(context as Activity, MainActivity.authToken, false, type, object :NetworkManager.NetworkManagerListener<Array<ResourceCategory?>>{
                                override fun onSucceed(datas: Array<ResourceCategory?>?) {
                                    // The `!!` operators throw if the server returns a null array
                                    // or null entries. Only the first category with the booking's
                                    // cateId is logged, because of the break.
                                    for(category in datas!!){
                                        if(category!!.cateId == bookingResultData!!.mainResourceCateId){
                                            // Sends a log for the returned booking with the
                                            // matched category's code. Both callbacks are empty,
                                            // so the outcome of the log call has no effect here.
                                            NLPIApi.getInstance().setLogIspace(context as Activity, bookingResultData, category.code,
                                                object : NetworkManager.NetworkManagerListener<CommonResponse> {
                                                    override fun onFail(errorMsg: String, shouldRetry: Boolean) {}
                                                    override fun onSucceed(data: CommonResponse?) {
                                                    }
                                                })
                                            break
                                        }
                                    }
                                }

                                override fun onFail(errorMsg: String, isContinued: Boolean) {}
                            })

                            // Removes by bid rather than by position. Every entry with the
                            // returned bid goes, wherever it now sits in the list.
                            val it = data.iterator()
                            while (it.hasNext()) {
                                val bookingResult = it.next()
                                if (bookingResultData!!.bid == bookingResult.bid) {
                                    it.remove()
                                }
                            }


                            // Updates the shared counter view with the remaining count after the
                            // removal. The `!!` throws if num_tv is null.
                            num_tv!!.text = "目前預約總數：" + data.size
                            notifyDataSetChanged()
                        }

                        // On failure nothing changes: no message, and the row stays.
                        override fun onFail(errorMsg: String, isContinued: Boolean) {
                        }
                    })
                }
                else {
                    // Bookings created on an earlier day are cancelled instead of terminated.
                    NLPIApi.getInstance().reserveCancel( context as Activity,  result.bid, MainActivity.authToken, object: NetworkManager.NetworkManagerListener<BookingResult> {
                        override fun onSucceed(bookingResultData: BookingResult?) {
                            // Same BOK/ONS choice as in the terminate branch.
                            var type = "BOK"
                            if(MainActivity.reserveType == "on-site"){
                                type = "ONS"
                            }
                            // Same asynchronous category lookup and log as in the terminate
                            // branch.
                            NLPIApi.getInstance().resourceCategory(context as Activity, MainActivity.authToken, false, type, object :NetworkManager.NetworkManagerListener<Array<ResourceCategory?>>{
                                override fun onSucceed(datas: Array<ResourceCategory?>?) {
                                    for(category in datas!!){
                                        if(category!!.cateId == bookingResultData!!.mainResourceCateId){
                                            NLPIApi.getInstance().setLogIspace(context as Activity, bookingResultData, category.code,
                                                object : NetworkManager.NetworkManagerListener<CommonResponse> {
                                                    override fun onFail(errorMsg: String, shouldRetry: Boolean) {}
                                                    override fun onSucceed(data: CommonResponse?) {
                                                    }
                                                })
                                            break
                                        }
                                    }
                                }

                                override fun onFail(errorMsg: String, isContinued: Boolean) {}
                            })

                            // Removes by bid, like the removal in the same-day branch.
                            data.removeAll { it.bid == result.bid }


                            // Refreshes the total count text and redraws the whole list, which
                            // rebinds every row with new positions.
                            num_tv!!.text = "目前預約總數：" + data.size
                            notifyDataSetChanged()
                        }
                        override fun onFail(errorMsg: String, isContinued: Boolean) {
                        }
                    })
                }

            }
                .setNegativeButton(R.string.dialog_no) { _, _ -> }
                .show()

        }

        // Check-in click. Counter check-in, B1 rooms and three computer spaces only get dialogs.
        // Every other space needs the user to be on site, then either opens the participant page
        // or starts use directly.
        holder.checkTV.setOnClickListener {

            // For counter check-in bookings, the app makes no API call. Dismissing the dialog
            // posts OmniEvent(62, "") on the default EventBus, and the handler returns early.
            if (result.status == "J") {
                DialogTools.getInstance().showErrorMessage(
                        context,
                        R.string.dialog_title_text_note,
                        R.string.fragment_reserve_confirm_and_check_success_on_site
                ) { _ ->
                    EventBus.getDefault().post(OmniEvent(62, ""))
                }
                return@setOnClickListener
            }

            // B1 rooms never start use from here. The message depends on
            // MainActivity.ispaceReservation and on whether the booking was made on its start day.
            if(holder.spaceTitleTV.text.contains("B1")) {


                // With ispaceReservation set, both messages direct the user to swipe their card at
                // the study room gate.
                if(MainActivity.ispaceReservation) {
                    val startDate = result.bookingStartDate.substring(0, 10)
                    val creatDate = result.createDate.substring(0, 10)
                    if (startDate == creatDate) {
                        DialogTools.getInstance().showErrorMessage(
                                context,
                                R.string.error_dialog_title_text_normal,
                                "現場登記總館自修室，請於登記完成後，持本人借閱證至自修室閘門，直接刷卡進入使用。"
                        )
                    } else {
                        DialogTools.getInstance().showErrorMessage(
                                context, R.string.error_dialog_title_text_normal,
                                "預約總館自修室，請於預約當日上午8:00至8:30，持本人借閱證至自修室閘門，直接刷卡進入使用。"
                        )
                    }
                }
                else{
                    // Without ispaceReservation, both messages say app check-in is not open today
                    // and point to the in-library machines.
                    val startDate = result.bookingStartDate.substring(0, 10)
                    val creatDate = result.createDate.substring(0, 10)
                    if (startDate == creatDate) {
                        DialogTools.getInstance().showErrorMessage(
                            context,
                            R.string.error_dialog_title_text_normal,
                            "本日不開放APP現場登記，9點前請至B1休憩小站機台，9點後請至館內機台登記。"
                        )
                    } else {
                        DialogTools.getInstance().showErrorMessage(
                            context, R.string.error_dialog_title_text_normal,
                            "本日不開放B1自修室現場報到，請至館內機台報到。"
                        )
                    }
                }

            }else if (cateName.contains("兒童室電腦")) {
                // These three computer spaces are checked in at the computer itself, so only a
                // message is shown.
                DialogTools.getInstance().showErrorMessage(
                        context,
                        R.string.error_dialog_title_text_normal,
                        "請直接於電腦端操作。"
                )
            }else if (cateName.contains("語言學習區")) {
                DialogTools.getInstance().showErrorMessage(
                        context, R.string.error_dialog_title_text_normal,
                        "請直接於電腦端操作。"
                )
            }else if (cateName.contains("資訊檢索區")) {
                DialogTools.getInstance().showErrorMessage(
                        context, R.string.error_dialog_title_text_normal,
                        "請直接於電腦端操作。"
                )
            }else {
                // The user's current floor comes from DataCacheManager as a string. The floor
                // checks below compare it with "1", "2", "3" to "5" and "-1".
                val floorLevel = DataCacheManager.getInstance().getUserCurrentFloorLevel()
                Log.e("NLPI_LOG", "MainActivity.Major" + MainActivity.Major)
                Log.e("NLPI_LOG", "floorLevel" + floorLevel)
                // The user counts as on site when near the space's beacon or on its floor
                when (result.mainResourceCateId) {
                    "8a8a99e57bc9e858017bcb228c010010" -> {
                        // `contains` on MainActivity.Major means any Major string that includes
                        // "5101" matches, not only an exact value. A category with no branch here
                        // never calls setOnSite(true).
                        if (MainActivity.Major.contains("5101") || floorLevel == "1") {
                            isOnSite = true
                        }
                    }
                    "8a8a99e57bc9e858017bcb26a552001f" -> {
                        if (MainActivity.Major.contains("5102") || floorLevel == "2") {
                            isOnSite = true
                        }
                    }
                    "8a8a99e57bc9e858017bcb208f37000a" -> {
                        if (MainActivity.Major.contains("5102") || floorLevel == "2") {
                            isOnSite = true
                        }
                    }
                    "8a8a99e57bc9e858017bcb2dd1320028" -> {
                        // This category, and the one after it, accept any of three Major values or
                        // any of floors 3, 4 and 5.
                        if (MainActivity.Major.contains("5103") || MainActivity.Major.contains("5104") || MainActivity.Major.contains("5105") || floorLevel == "3" || floorLevel == "4" || floorLevel == "5") {
                            isOnSite = true
                        }
                    }
                    "8a8a99e57bc9e858017bcb31204d0031" -> {
                        if (MainActivity.Major.contains("5103") || MainActivity.Major.contains("5104") || MainActivity.Major.contains("5105") || floorLevel == "3" || floorLevel == "4" || floorLevel == "5") {
                            isOnSite = true
                        }
                    }
                    "8a8a99e57bc9e858017bcb1a9b4a0001" -> {
                        // The floor is compared with the string "-1", so a cached floor must use
                        // exactly that form to match.
                        if (MainActivity.Major.contains("5101") || MainActivity.Major.contains("5111") || floorLevel == "-1") {
                            isOnSite = true
                        }
                    }
                    "4028e44d7ca61578017cc4eaf1ed3319" -> {
                        if (MainActivity.Major.contains("5102") || floorLevel == "2") {
                            isOnSite = true
                        }
                    }
                    "4028e44d7ca61578017cc4dd9f0a32dc" -> {
                        if (MainActivity.Major.contains("5102") || floorLevel == "2") {
                            isOnSite = true
                        }
                    }
                    "4028e44d7ca61578017cc4d96d0832c6" -> {
                        if (MainActivity.Major.contains("5102") || floorLevel == "2") {
                            isOnSite = true
                        }
                    }
                    "4028e44d845cf37701847195f25c3a8d" -> {
                        // This category pairs "5105" with floor "-1", unlike the "5105" group
                        // above that pairs it with floors 3 to 5.
                        if (MainActivity.Major.contains("5105") || floorLevel == "-1") {
                            isOnSite = true
                        }
                    }
                    "4028e44d7ca61578017cc4d7e94c32bd" -> {
                        if (MainActivity.Major.contains("5102") || floorLevel == "2") {
                            isOnSite = true
                        }
                    }
                    "4028e44d7ca61578017cc4b4cf343243" -> {
                        if (MainActivity.Major.contains("5102") || floorLevel == "2") {
                            isOnSite = true
                        }
                    }
                    "8a8a99e57bc9e858017bcb3854b9004f" -> {
                        if (MainActivity.Major.contains("5102") || floorLevel == "2") {
                            isOnSite = true
                        }
                    }
                }
                // This block only ever passes true to setOnSite. The decision reads whatever
                // isOnSite() returns at this point.
                if (isOnSite) {
                    // Bookings for more than one person go to the participant page instead of
                    // starting use here.
                    if (result.userCount > 1) {  //add people

                        selectPosition = position
                        // Sets the shared reserve type before opening the page. Later BOK/ONS
                        // choices treat "on-check" as "BOK".
                        MainActivity.reserveType = "on-check"
                        // Joins participant accounts one per line. Accounts "a1" and "b2" become
                        // "a1\nb2".
                        val partner = result.bookingParticipants.joinToString("\n") { it.participantAccount }

                        Log.e("NLPI_LOG", "partner" + partner)

                        // userCount is passed twice as a string, and the seventh argument is an
                        // empty string. The rest are the row's displayed texts plus the resource
                        // id and booking id.
                        openFragmentPage(
                                SpaceAddPeopleFragment.newInstance(
                                        result.userCount.toString(),
                                        result.userCount.toString(),
                                        holder.timePeriodTV.text.toString(),
                                        holder.spaceTitleTV.text.toString(),
                                        holder.seatTV.text.toString(),
                                        partner,
                                        "",
                                        result.mainResourceId,
                                        result.bid
                                ), "fragment_tag_space_add_people"
                        )
                    }
                    else {
                        // Single-person bookings start use immediately with the booking id.
                        NLPIApi.getInstance().useStart( context as Activity,  result.bid, MainActivity.authToken, object: NetworkManager.NetworkManagerListener<BookingResult> {
                            override fun onSucceed(bookingResultData: BookingResult?) {
                                var type = "BOK"
                                if(MainActivity.reserveType == "on-site"){
                                    type = "ONS"
                                }
                                NLPIApi.getInstance().resourceCategory(context as Activity, MainActivity.authToken, false, type, object :NetworkManager.NetworkManagerListener<Array<ResourceCategory?>>{
                                    override fun onSucceed(datas: Array<ResourceCategory?>?) {
                                        for(category in datas!!){
                                            if(category!!.cateId == bookingResultData!!.mainResourceCateId){
                                                NLPIApi.getInstance().setLogIspace(context as Activity, bookingResultData, category.code,
                                                    object : NetworkManager.NetworkManagerListener<CommonResponse> {
                                                        override fun onFail(errorMsg: String, shouldRetry: Boolean) {}
                                                        override fun onSucceed(data: CommonResponse?) {
                                                        }
                                                    })
                                                break
                                            }
                                        }
                                    }
                                    override fun onFail(errorMsg: String, isContinued: Boolean) {}
                                })

                                // The success dialog is shown as soon as useStart succeeds,
                                // independent of the category log still in flight.
                                DialogTools.getInstance().showErrorMessage(context as Activity, "", "報到成功")
                                // Replaces the row with the booking returned by the server.
                                // Rebinding then shows its new status and button group. The `!!`
                                // throws if the response body is null.
                                replaceBooking(result, bookingResultData!!)
                                notifyDataSetChanged()
                            }
                            override fun onFail(errorMsg: String, isContinued: Boolean) {
                            }
                        })
                    }
                }else {
                    // Shown when isOnSite() is false after the category checks.
                    DialogTools.getInstance().showErrorMessage(
                            context,
                            R.string.dialog_title_text_note, R.string.string_not_on_site
                    )
                }
            }
        }

        // Finish click ends an in-use booking early, after confirmation.
        holder.finishTV.setOnClickListener {

            // Computer spaces are ended at the computer, so the handler returns after the message.
            if(cateName.contains("兒童室電腦") || cateName.contains("語言學習區") || cateName.contains("資訊檢索區")){
                DialogTools.getInstance().showErrorMessage(
                        context, R.string.error_dialog_title_text_normal,
                        "請直接於電腦端操作。"
                )
                return@setOnClickListener
            }

            // The confirmation is required before useTerminate is called.
            val alert = AlertDialog.Builder(context)
            alert.setMessage("是否提前結束？")
            alert.setPositiveButton(R.string.reserve_record_item_finish) { _, _ ->

                NLPIApi.getInstance().useTerminate(context as Activity,  result.bid, MainActivity.authToken, object: NetworkManager.NetworkManagerListener<BookingResult> {
                    // The success path matches the same-day cancel: log the category, drop the
                    // booking by bid, update the counter, redraw.
                    override fun onSucceed(bookingResultData: BookingResult?) {
                        var type = "BOK"
                        if(MainActivity.reserveType == "on-site"){
                            type = "ONS"
                        }
                        NLPIApi.getInstance().resourceCategory(context as Activity, MainActivity.authToken, false, type, object :NetworkManager.NetworkManagerListener<Array<ResourceCategory?>>{
                            override fun onSucceed(datas: Array<ResourceCategory?>?) {
                                for(category in datas!!){
                                    if(category!!.cateId == bookingResultData!!.mainResourceCateId){
                                        NLPIApi.getInstance().setLogIspace(context as Activity, bookingResultData, category.code,
                                            object : NetworkManager.NetworkManagerListener<CommonResponse> {
                                                override fun onFail(errorMsg: String, shouldRetry: Boolean) {}
                                                override fun onSucceed(data: CommonResponse?) {
                                                }
                                            })
                                        break
                                    }
                                }
                            }
                            override fun onFail(errorMsg: String, isContinued: Boolean) {}
                        })

                        // Removes every entry whose bid matches the returned booking.
                        val it = data.iterator()
                        while (it.hasNext()) {
                            val bookingResult = it.next()
                            if (bookingResultData!!.bid == bookingResult.bid) {
                                it.remove()
                            }
                        }


                        // Shows the new total after the removal.
                        num_tv!!.text = "目前預約總數：" + data.size
                        notifyDataSetChanged()
                    }
                    override fun onFail(errorMsg: String, isContinued: Boolean) {
                    }
                })


            }
                .setNegativeButton(R.string.dialog_no) { _, _ -> }
                .show()
        }

        // Leave click toggles between away and in use. A booking already in "L" resumes through
        // useStart with no confirmation; any other booking asks first and then calls tempLeave. B1
        // and computer spaces only get messages.
        holder.leaveTV.setOnClickListener {

            // B1 rooms are left and re-entered by swiping a card at the gate, so no call is made.
            if(holder.spaceTitleTV.text.contains("B1")) {
                DialogTools.getInstance().showErrorMessage(
                        context,
                        R.string.error_dialog_title_text_normal,
                        "暫時離開總館自修室，請持本人借閱證至自修室閘門，直接刷卡進出使用。"
                )
            }else if (cateName.contains("兒童室電腦")) {
                DialogTools.getInstance().showErrorMessage(
                        context,
                        R.string.error_dialog_title_text_normal,
                        "請直接於電腦端操作。"
                )
            }else if (cateName.contains("語言學習區")) {
                DialogTools.getInstance().showErrorMessage(
                        context, R.string.error_dialog_title_text_normal,
                        "請直接於電腦端操作。"
                )
            }else if (cateName.contains("資訊檢索區")) {
                DialogTools.getInstance().showErrorMessage(
                        context, R.string.error_dialog_title_text_normal,
                        "請直接於電腦端操作。"
                )
            }else {
                // The away state resumes with the same start-use call used for check-in.
                if (result.status == "L") {


                    NLPIApi.getInstance().useStart(context as Activity, result.bid, MainActivity.authToken, object : NetworkManager.NetworkManagerListener<BookingResult> {
                        override fun onSucceed(bookingResultData: BookingResult?) {
                            var type = "BOK"
                            if (MainActivity.reserveType == "on-site") {
                                type = "ONS"
                            }
                            NLPIApi.getInstance().resourceCategory(context as Activity, MainActivity.authToken, false, type, object : NetworkManager.NetworkManagerListener<Array<ResourceCategory?>> {
                                override fun onSucceed(datas: Array<ResourceCategory?>?) {
                                    for (category in datas!!) {
                                        if (category!!.cateId == bookingResultData!!.mainResourceCateId) {
                                            NLPIApi.getInstance().setLogIspace(context as Activity, bookingResultData, category.code,
                                                    object : NetworkManager.NetworkManagerListener<CommonResponse> {
                                                        override fun onFail(errorMsg: String, shouldRetry: Boolean) {}
                                                        override fun onSucceed(data: CommonResponse?) {
                                                        }
                                                    })
                                            break
                                        }
                                    }
                                }

                                override fun onFail(errorMsg: String, isContinued: Boolean) {}
                            })

                            // Replaces this booking's row with the server's booking.
                            // Its status decides the leave button colour on rebind.
                            replaceBooking(result, bookingResultData!!)
                            notifyDataSetChanged()
                        }

                        override fun onFail(errorMsg: String, isContinued: Boolean) {
                        }
                    })
                }
                else{
                    // Temporary leave needs confirmation before tempLeave is called.
                    val alert = AlertDialog.Builder(context)
                    alert.setMessage("是否暫時離開？")
                    alert.setPositiveButton(R.string.reserve_record_item_leave) { _, _ ->

                        NLPIApi.getInstance().tempLeave( context as Activity,  result.bid, MainActivity.authToken, object: NetworkManager.NetworkManagerListener<BookingResult> {
                            // Same category lookup and log as the other actions, then the row is
                            // replaced below.
                            override fun onSucceed(bookingResultData: BookingResult?) {

                                var type = "BOK"
                                if(MainActivity.reserveType == "on-site"){
                                    type = "ONS"
                                }
                                NLPIApi.getInstance().resourceCategory(context as Activity, MainActivity.authToken, false, type, object :NetworkManager.NetworkManagerListener<Array<ResourceCategory?>>{
                                    override fun onSucceed(datas: Array<ResourceCategory?>?) {
                                        for(category in datas!!){
                                            if(category!!.cateId == bookingResultData!!.mainResourceCateId){
                                                NLPIApi.getInstance().setLogIspace(context as Activity, bookingResultData, category.code,
                                                    object : NetworkManager.NetworkManagerListener<CommonResponse> {
                                                        override fun onFail(errorMsg: String, shouldRetry: Boolean) {}
                                                        override fun onSucceed(data: CommonResponse?) {
                                                        }
                                                    })
                                                break
                                            }
                                        }
                                    }
                                    override fun onFail(errorMsg: String, isContinued: Boolean) {}
                                })

                                // Replaces the row so the rebind shows the away status and the
                                // grey leave button.
                                replaceBooking(result, bookingResultData!!)
                                notifyDataSetChanged()
                            }
                            override fun onFail(errorMsg: String, isContinued: Boolean) {
                            }
                        })
                    }
                        .setNegativeButton(R.string.dialog_no) { _, _ -> }
                        .show()

                }
            }
        }

        // Device click routes by the Chinese category name. Names containing "好Young館" or "集思軒"
        // open their own list pages; every other space opens the power control page with the
        // resource name and booking id.
        holder.deviceTV.setOnClickListener {

            if(cateName.contains("好Young館")){
                var fragment = YoungListFragment.newInstance()
                openFragmentPage(
                        fragment, "fragment_tag_young_list"
                )
            }else if (cateName.contains("集思軒")) {
                var fragment = LearningListFragment.newInstance()
                openFragmentPage(
                        fragment, "fragment_tag_learning_list"
                )
            }else {
                openFragmentPage(
                        SpaceControlPowerFragment.newInstance(
                                result.mainResourceName,
                                result.bid
                        ), "fragment_tag_space_control_power"
                )
            }
        }
    }

    /**
     * Looks up each child view once per inflated row. The properties are non-null, so a missing id
     * in item_reserve_record throws when the holder is built.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val spaceTitleTV: TextView = itemView.findViewById(R.id.item_reserve_record_space_title)
        val timePeriodTV: TextView = itemView.findViewById(R.id.item_reserve_record_time_period)
        val seatTV: TextView = itemView.findViewById(R.id.item_reserve_record_seat)
        val checkTV: TextView = itemView.findViewById(R.id.item_reserve_record_check)
        val cancelTV: TextView = itemView.findViewById(R.id.item_reserve_record_cancel)
        val leaveTV: TextView = itemView.findViewById(R.id.item_reserve_record_leave)
        val finishTV: TextView = itemView.findViewById(R.id.item_reserve_record_finish)
        val deviceTV: TextView = itemView.findViewById(R.id.item_reserve_record_device_control)
        val statusTV: TextView = itemView.findViewById(R.id.item_reserve_record_history_status)
        /**
         * btnLL holds both button groups, so hiding it hides every action. checkLL and useLL are
         * switched against each other by status.
         */
        val btnLL: LinearLayout = itemView.findViewById(R.id.item_reserve_record_btn_ll)
        val checkLL: LinearLayout = itemView.findViewById(R.id.item_reserve_record_check_ll)
        val useLL: LinearLayout = itemView.findViewById(R.id.item_reserve_record_use_ll)


    }

}
