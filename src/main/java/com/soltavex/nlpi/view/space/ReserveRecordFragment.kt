/*
 * Shows either the available or the history bookings from a list supplied through the fragment's
 * arguments. newInstance packs the list and a type string into the arguments. onCreateView then
 * sorts each booking into spaceRecordAvailable or spaceRecordHistory by its status code and shows
 * the count and title. Next it fetches resource categories and binds a SpaceRecordAdapter for the
 * chosen list. Its working state lives in top-level properties of ReserveRecordFragmentKt, so all
 * instances share it. The fragment registers with the EventBus in onCreate and unregisters in
 * onDestroy. Type 63 events replace the selected available booking and refresh the list.
 */
package com.soltavex.nlpi.view.space

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltavex.nlpi.MainActivity
import com.soltavex.nlpi.R
import com.soltavex.nlpi.manager.UserInfoManager
import com.soltavex.nlpi.module.OmniEvent
import com.soltavex.nlpi.module.space.BookingResult
import com.soltavex.nlpi.module.space.ResourceCategory
import com.soltavex.nlpi.network.NetworkManager
import com.soltavex.nlpi.network.api.NLPIApi
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReserveRecordFragment : Fragment() {
    /**
     * Each successful category response is appended to this list.
     */
    var categories: ArrayList<ResourceCategory> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The device id and login token go into shared top-level vars; the token is set only when
        // the user is logged in, otherwise it keeps its previous value.
        deviceId = NetworkManager.getInstance().getDeviceId(context as Activity?)
        if (UserInfoManager.getInstance().isLoggedIn(context as Activity?)) {
            loginToken =
                UserInfoManager.getInstance().getUserInfo(context as Activity?)!!.serverLoginToken
        }
        // The bus is taken lazily from the default instance and reused afterwards.
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault()
        }
        mEventBus!!.register(this)
    }

    /**
     * Delivered on the main thread because the handler changes adapter data and notifies the
     * adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OmniEvent) {
        when (event.type) {
            63 -> {
                // Requires event.obj to be a BookingResult and selectPosition to be a valid index
                // into spaceRecordAvailable, whose entry is replaced in place.
                spaceRecordAvailable[selectPosition] = event.obj as BookingResult
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Matches the register call in onCreate so the bus stops delivering events to a destroyed
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mEventBus != null) {
            mEventBus!!.unregister(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Unchecked cast that relies on newInstance having stored an ArrayList of BookingResult
        // under this key.
        spaceRecordListData =
            requireArguments().getSerializable(ARG_KEY_RESERVE_DATA) as ArrayList<BookingResult>
        // toString turns a missing argument into the string "null", which is not "available" and
        // so selects the history list.
        type = requireArguments().getString(ARG_KEY_RESERVE_LIST_TYPE).toString()
        // Both lists are shared top-level state, so they are emptied before the split to drop
        // entries from an earlier view.
        spaceRecordAvailable.clear()
        spaceRecordHistory.clear()
        spaceRecordListData.forEach {
            Log.e("NLPI_LOG", "item status" + it.status)
            Log.e("NLPI_LOG", "item mainResourceName" + it.mainResourceName)
            // These statuses count as available; every other status goes to history
            if (it.status == "L" || it.status == "U" || it.status == "Y"
                || it.status == "I" || it.status == "E" || it.status == "J"
            ) {
                spaceRecordAvailable.add(it)
            } else {
                spaceRecordHistory.add(it)
            }
        }
        val rootView = inflater.inflate(R.layout.fragment_reserve_record, container, false)

        rootView.findViewById<FrameLayout>(R.id.fragment_reserve_record_fl_back).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        rootView.findViewById<FrameLayout>(R.id.fragment_reserve_record_fl_home).setOnClickListener {
            EventBus.getDefault().post(
                OmniEvent(
                    19,
                    ""
                )
            )
        }

        val listType = type
        NLPIApi.getInstance().resourceCategory(
            activity,
            MainActivity.authToken,
            false,
            if (MainActivity.reserveType == "on-site") "ONS" else "BOK",
            object : NetworkManager.NetworkManagerListener<Array<ResourceCategory?>> {
                override fun onSucceed(resourceCategories: Array<ResourceCategory?>?) {
                    resourceCategories?.forEach {
                        categories.add(it!!)
                    }
                    val ctx = context ?: return
                    // Only the exact string "available" selects the available list; every other
                    // type shows history.
                    // The local adapter is needed because inside apply the name adapter means the
                    // RecyclerView's own property, not the top-level one.
                    val recordAdapter = if (listType == "available") {
                        SpaceRecordAdapter(ctx, spaceRecordAvailable, categories, "available")
                    } else {
                        SpaceRecordAdapter(ctx, spaceRecordHistory, categories, "history")
                    }
                    if (listType == "available") {
                        adapter = recordAdapter
                    }
                    rootView.findViewById<RecyclerView>(R.id.fragment_reserve_record_rv).apply {
                        layoutManager = LinearLayoutManager(this@ReserveRecordFragment.context)
                        adapter = recordAdapter
                    }
                }

                override fun onFail(
                    errorMsg: String,
                    shouldRetry: Boolean
                ) {
                    context?.let { Toast.makeText(it, errorMsg, Toast.LENGTH_SHORT).show() }
                }
            })
        num_tv = rootView.findViewById(R.id.fragment_reserve_record_tv)
        title = rootView.findViewById(R.id.fragment_reserve_record_tv_action_bar_title)

        // The count uses the lists split above, before any network call; three available bookings
        // give the count label followed by "3".
        if (type == "available") {
            num_tv!!.text = getString(R.string.fragment_reserve_record_count) + spaceRecordAvailable.size
        } else {
            num_tv!!.text = getString(R.string.fragment_reserve_history_record_count) + spaceRecordHistory.size
            // Only the history mode changes the title; available mode keeps the layout's title.
            title!!.text = getString(R.string.space_main_page_history_record)
        }

        return rootView
    }


    companion object {
        /**
         * Stores the list as a Serializable and the type as a string, the keys onCreateView reads
         * back.
         */
        fun newInstance(data: ArrayList<BookingResult>, type: String): ReserveRecordFragment {
            val args = Bundle()
            args.putSerializable(ARG_KEY_RESERVE_DATA, data)
            args.putString(ARG_KEY_RESERVE_LIST_TYPE, type)
            val fragment = ReserveRecordFragment()
            fragment.arguments = args
            return fragment
        }

        val TAG = "fragment_tag_reserve_record"
    }
}
