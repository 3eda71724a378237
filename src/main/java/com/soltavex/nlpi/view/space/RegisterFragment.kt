/*
 * Shows a list of dispenser records with their resource categories. When the view is created it
 * makes two chained requests. First it fetches the dispenser records into the companion-level
 * dispenserData list. Only after that succeeds does it fetch resource categories for the current
 * reservation type and bind a DispenserRecordAdapter to the RecyclerView. The list is therefore
 * filled only when both calls succeed. Back pops the activity's fragment back stack, and home
 * posts an OmniEvent of type 19 on the default EventBus for a subscriber to handle.
 */
package com.soltavex.nlpi.view.space

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltavex.nlpi.MainActivity
import com.soltavex.nlpi.R
import com.soltavex.nlpi.manager.AnimationFragmentManager
import com.soltavex.nlpi.module.OmniEvent
import com.soltavex.nlpi.module.space.DispenserResult
import com.soltavex.nlpi.module.space.ResourceCategory
import com.soltavex.nlpi.network.NetworkManager
import com.soltavex.nlpi.network.api.NLPIApi
import org.greenrobot.eventbus.EventBus

class RegisterFragment : Fragment() {
    /**
     * Stays null until the category request succeeds and the adapter is built.
     */
    var dispenserRecordAdapter: DispenserRecordAdapter? = null
    /**
     * The category callback clears this list and then appends to it.
     */
    var categories: ArrayList<ResourceCategory> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_register, container, false)

        // Pops the activity's back stack rather than this fragment's child manager, returning to
        // whatever page added this one.
        rootView.findViewById<FrameLayout>(R.id.fragment_register_fl_back).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        rootView.findViewById<FrameLayout>(R.id.fragment_register_fl_home).setOnClickListener {
            EventBus.getDefault().post(
                OmniEvent(
                    19,
                    ""
                )
            )
        }

        // Category loading is nested in this success callback, so dispenserData is always
        // refreshed before the adapter is created.
        NLPIApi.getInstance().getDispenserRecord(
            activity,
            MainActivity.authToken,
            object : NetworkManager.NetworkManagerListener<Array<DispenserResult?>> {
                override fun onSucceed(dispenserResult: Array<DispenserResult?>?) {
                    // The shared list is emptied first so it holds only this response's records,
                    // not those from an earlier view.
                    dispenserData.clear()
                    dispenserResult!!.forEach {
                        dispenserData.add(it!!)
                    }

                    // The reservation type "on-site" sends "ONS"; any other value sends "BOK", for
                    // example "booking" maps to "BOK".
                    NLPIApi.getInstance().resourceCategory(
                        activity,
                        MainActivity.authToken,
                        false,
                        if (MainActivity.reserveType == "on-site") "ONS" else "BOK",
                        object : NetworkManager.NetworkManagerListener<Array<ResourceCategory?>> {
                            override fun onSucceed(resourceCategories: Array<ResourceCategory?>?) {
                                val ctx = context ?: return
                                categories.clear()
                                resourceCategories?.forEach {
                                    categories.add(it!!)
                                }
                                // The adapter is given only the categories; dispenserData is not
                                // passed to it here.
                                dispenserRecordAdapter = DispenserRecordAdapter(
                                    ctx,
                                    categories
                                )
                                Log.e("NLPI_LOG", "dispenserResult.status init" + dispenserData.size)
                                // The RecyclerView is configured inside the nested callback, so it
                                // has no layout manager or adapter until both requests succeed.
                                rootView.findViewById<RecyclerView>(R.id.fragment_dispenser_record_rv).apply {
                                    layoutManager = LinearLayoutManager(this@RegisterFragment.context)
                                    adapter = dispenserRecordAdapter
                                }
                            }

                            override fun onFail(
                                errorMsg: String,
                                shouldRetry: Boolean
                            ) {
                            }
                        })

                }

                override fun onFail(
                    errorMsg: String,
                    shouldRetry: Boolean
                ) {
                }
            })

        return rootView
    }

    /**
     * Adds the given page into the R.id.fragment_register_fl container through
     * AnimationFragmentManager, casting the context to FragmentActivity.
     */
    private fun openFragmentPage(fragment: Fragment, tag: String) {
        AnimationFragmentManager.getInstance()
            .addFragmentPage(context as FragmentActivity?, R.id.fragment_register_fl, fragment, tag)
    }


    companion object {
        fun newInstance() = RegisterFragment()

        val TAG = "fragment_tag_register"
        /**
         * Belongs to the companion object, so one list is shared by every RegisterFragment
         * instance and each new view overwrites it.
         */
        var dispenserData = arrayListOf<DispenserResult>()
    }
}
