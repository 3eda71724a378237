/*
 * Lists the reservations passed in as arguments, keeping only those with a non-empty dte, through
 * ReservedBooksAdapter. Between onCreate and onDestroy it listens on the default EventBus and
 * records the latest location and the indoor flag in companion fields. When the view is created,
 * it requests shelf data for the user's barcode and stores the result in the companion
 * shelfDataList, which the adapter reads when a location is clicked. Companion state is shared by
 * all instances and outlives any one fragment.
 */
package com.soltavex.nlpi.view.user_info.borrow

import android.app.Activity
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltavex.nlpi.R
import com.soltavex.nlpi.manager.UserInfoManager
import com.soltavex.nlpi.module.OmniEvent
import com.soltavex.nlpi.module.booking.BookingReserveData
import com.soltavex.nlpi.module.shelf.ShelfData
import com.soltavex.nlpi.network.NetworkManager
import com.soltavex.nlpi.network.api.NLPIApi
import com.soltavex.nlpi.tool.DialogTools
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReservedBooksFragment : Fragment() {

    var mEventBus: EventBus? = null

    companion object {
        val TAG = "fragment_tag_reserved_books"
        /**
         * The barcode query overwrites this on success. Each new query clears it first, so it
         * stays null until that query succeeds.
         */
        var shelfDataList:Array<ShelfData>? = null
        var mLastLocation: Location? = null
        var mIsIndoor: Boolean = false
        /**
         * onCreateView reads the array back under the same key, so the fragment must be created
         * here. Without arguments, requireArguments throws.
         */
        fun newInstance(data: Array<BookingReserveData>): ReservedBooksFragment {
            val bundle = Bundle()
            bundle.putSerializable("arg_key_reserve_data", data)
            val fragment = ReservedBooksFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OmniEvent) {
        when (event.type) {
            // outdoor location update
            22 -> {
                mLastLocation = event.obj as Location
                mIsIndoor = false
            }
            // indoor location update
            23 -> {
                mLastLocation = event.obj as Location
                mIsIndoor = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is paired with unregister in onDestroy. EventBus rejects registering
        // the same subscriber twice.
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault()
        }
        mEventBus!!.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mEventBus?.unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val allReserveData =  requireArguments().getSerializable("arg_key_reserve_data") as Array<BookingReserveData>
        val reserveData = ArrayList<BookingReserveData>()
        for (data in allReserveData){
            // Reservations with a null or empty dte are dropped before display.
            if(!TextUtils.isEmpty(data.dte)){
                reserveData.add(data)
            }
        }
        // When nothing survives the filter, a notice dialog appears, but the page is still built
        // with an empty list.
        if(reserveData.isEmpty()) {
            val dialog = DialogTools.getInstance().createErrorMessageDialog(activity, R.string.dialog_title_text_note, getString(R.string.reserved_history_page_dialog_message_no_history))
            dialog!!.show()
        }
        val view = inflater.inflate(R.layout.fragment_reserved_books, container, false)

        //返回
        val backFL = view.findViewById<FrameLayout>(R.id.fragment_borrowed_books_fl_back)
        backFL.setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        //回首頁
        val homeBtn = view.findViewById<FrameLayout>(R.id.fragment_borrowed_books_fl_home)
        homeBtn.setOnClickListener {
            EventBus.getDefault().post(OmniEvent(19, ""))
        }

        // The stored user info is force-unwrapped, so a user must be saved before this page opens.
        // The result is written to the companion field whenever it arrives, even after the view is
        // gone. Failures are ignored.
        shelfDataList = null
        NLPIApi.getInstance().shelfQueryByBarcode(activity as Activity, UserInfoManager.getInstance().getUserInfo(activity)!!.barcode,
            object : NetworkManager.NetworkManagerListener<Array<ShelfData>> {
            override fun onSucceed(data: Array<ShelfData>?) {
                shelfDataList = data
            }
            override fun onFail(errorMsg: String?, shouldRetry: Boolean) {}
        })

        // The adapter receives the filtered list and removes cancelled items from it directly.
        val adapter = ReservedBooksAdapter(requireActivity(), reserveData)
        val recyclerView: RecyclerView = view.findViewById(R.id.fragment_borrowed_books_rv)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        return view
    }


}
