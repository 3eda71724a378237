/*
 * Lets the user pick a parking floor and space number, and stores the choice as a ParkingSpaceInfo
 * under one preferences key. onCreateView loads or seeds that record, wires the back, home, floor
 * and confirm controls, then applies the stored floor. Each floor tap rewrites the record with the
 * new floor and number -1, and the confirm handler reads the record again so its check uses the
 * latest floor. A valid number is written back through setParkingSpaceNumber, which also posts an
 * event and pops the fragment.
 */
package com.soltavex.nlpi.view.navi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.soltavex.nlpi.R
import com.soltavex.nlpi.module.OmniEvent
import com.soltavex.nlpi.module.car_finding.ParkingSpaceInfo
import com.soltavex.nlpi.tool.PreferencesTools
import com.soltavex.nlpi.tool.Tools
import com.soltavex.nlpi.view.OmniEditText
import org.greenrobot.eventbus.EventBus

/**
 * 說明：停車位置設定頁
 */
class ParkingSpaceSettingFragment : Fragment() {
    /**
     * Floor toggles whose background and text colour setFloorLevelStatus swaps, so the selected
     * floor shows olive green with white text.
     */
    private var mFloorLevelB1TV: TextView? = null
    private var mFloorLevelB2TV: TextView? = null
    /**
     * Shows the selected floor's text; it is set at creation and again on every floor change.
     */
    private var mSelectedFloorLevelTV: TextView? = null
    /**
     * Root view kept so keyboard hiding and setFocusOnFragment can reach it after onCreateView
     * returns.
     */
    private var mView: View? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Hides the soft keyboard tied to the root view so it does not stay open once the view is
        // torn down.
        Tools.getInstance().hideKeyboard(context, mView)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mView = inflater.inflate(R.layout.fragment_parking_space_setting, container, false)

        mView!!.findViewById<FrameLayout>(R.id.fragment_parking_space_setting_fl_back)
            .setOnClickListener {
                // Back returns to the previous back-stack entry without saving anything.
                activity!!.supportFragmentManager.popBackStack()
            }

        // Home only posts an OmniEvent with code 19 and leaves the reaction to its subscribers.
        mView!!.findViewById<FrameLayout>(R.id.fragment_parking_space_setting_fl_home)
            .setOnClickListener { EventBus.getDefault().post(OmniEvent(19, "")) }

        var parkingSpaceInfo: ParkingSpaceInfo? =
                PreferencesTools.getInstance().getProperty(context, "key_preferences_parking_space_info", ParkingSpaceInfo::class.java)

        // On the first visit there is no stored record, so one is seeded with floor B1 and number
        // -1 and saved, which lets later reads here find a record.
        if (parkingSpaceInfo == null) {
            parkingSpaceInfo = ParkingSpaceInfo(FLOOR_LEVEL_B1, -1)
            PreferencesTools.getInstance().saveProperty(context, "key_preferences_parking_space_info", parkingSpaceInfo)
        }

        mSelectedFloorLevelTV =
                mView!!.findViewById(R.id.fragment_parking_space_setting_tv_floor_level)
        mSelectedFloorLevelTV!!.text = parkingSpaceInfo.floorLevel

        val parkingSpaceNumberOET =
        mView!!.findViewById<OmniEditText>(R.id.fragment_parking_space_setting_oet_park_number)
        // When the soft keyboard closes, focus moves back to the root view and leaves the edit
        // text.
        parkingSpaceNumberOET.setOmniEditTextListener(object : OmniEditText.OmniEditTextListener {
            override fun onTouch(event: MotionEvent) {}

            override fun onSoftKeyboardDismiss() {
                setFocusOnFragment()
            }
        })

        val errorMsgTV =
                mView!!.findViewById<TextView>(R.id.fragment_parking_space_setting_tv_error_msg)

        mView!!.findViewById<TextView>(R.id.fragment_parking_space_setting_tv_confirm)
            .setOnClickListener {
               Tools.getInstance().hideKeyboard(context, mView)
                // Read again instead of reusing the record from creation, because floor taps save
                // a new record in between.
                val parkingSpaceInfo: ParkingSpaceInfo? =
                        PreferencesTools.getInstance().getProperty(context, "key_preferences_parking_space_info", ParkingSpaceInfo::class.java)
                // An empty field shows the error message and nothing is saved.
                if (parkingSpaceNumberOET.text!!.isEmpty()) {
                    errorMsgTV.visibility = View.VISIBLE
                } else {
                    val parkSpaceNumber = parkingSpaceNumberOET.text.toString().toInt()
                    val floorLevel = parkingSpaceInfo!!.floorLevel

                    // B1 has spaces 1-71, B2 has spaces 1-161
                    if (floorLevel == FLOOR_LEVEL_B1) {
                        // The range excludes its end, so 71 passes and 72 shows the error; a valid
                        // entry hides the error before saving.
                        if (parkSpaceNumber in 1 until 72) {
                            errorMsgTV.visibility = View.INVISIBLE
                            setParkingSpaceNumber(parkSpaceNumber)
                        } else {
                            errorMsgTV.visibility = View.VISIBLE
                        }
                    } else if (floorLevel == FLOOR_LEVEL_B2) {
                        // Same check for B2, where 161 passes and 162 shows the error.
                        if (parkSpaceNumber in 1 until 162) {
                            errorMsgTV.visibility = View.INVISIBLE
                            setParkingSpaceNumber(parkSpaceNumber)
                        } else {
                            errorMsgTV.visibility = View.VISIBLE
                        }
                    }
                }
            }

        mFloorLevelB1TV = mView!!.findViewById(R.id.fragment_parking_space_setting_tv_b1)
        mFloorLevelB1TV!!.setOnClickListener { setFloorLevelStatus(FLOOR_LEVEL_B1) }

        mFloorLevelB2TV = mView!!.findViewById(R.id.fragment_parking_space_setting_tv_b2)
        mFloorLevelB2TV!!.setOnClickListener { setFloorLevelStatus(FLOOR_LEVEL_B2) }

        // Applies the stored floor's styling; because setFloorLevelStatus saves number -1, the
        // loaded record is saved again afterwards so the stored space number is kept.
        setFloorLevelStatus(parkingSpaceInfo.floorLevel)
        PreferencesTools.getInstance().saveProperty(context, "key_preferences_parking_space_info", parkingSpaceInfo)

        return mView
    }

    /**
     * Stores the confirmed number on the current record, posts an OmniEvent with code 36, then
     * leaves the screen.
     */
    private fun setParkingSpaceNumber(number: Int) {
        val parkingSpaceInfo: ParkingSpaceInfo? =
                PreferencesTools.getInstance().getProperty(context, "key_preferences_parking_space_info", ParkingSpaceInfo::class.java)
        parkingSpaceInfo!!.number = number
        PreferencesTools.getInstance().saveProperty(context, "key_preferences_parking_space_info", parkingSpaceInfo)
        EventBus.getDefault().post(OmniEvent(36, ""))
        activity!!.supportFragmentManager.popBackStack()
    }

    private fun setFloorLevelStatus(floorLevel: String) {
        // Every floor change starts a fresh record with number -1, so a number chosen for one
        // floor never carries over to the other.
        val parkingSpaceInfo = ParkingSpaceInfo(floorLevel, -1)
        PreferencesTools.getInstance().saveProperty(
                context, "key_preferences_parking_space_info", parkingSpaceInfo
        )
        // Any floor value other than B1 or B2 is still saved but changes no styling.
        if (floorLevel == FLOOR_LEVEL_B1) {
            mSelectedFloorLevelTV!!.text = FLOOR_LEVEL_B1
            mFloorLevelB1TV!!.setBackgroundResource(R.drawable.solid_round_rectangle_olive_green_with_shadow)
            mFloorLevelB1TV!!.setTextColor(ContextCompat.getColor(context!!, android.R.color.white))
            mFloorLevelB2TV!!.setBackgroundResource(R.drawable.solid_round_rectangle_white_with_shadow)
            mFloorLevelB2TV!!.setTextColor(ContextCompat.getColor(context!!, android.R.color.black))
        } else if (floorLevel == FLOOR_LEVEL_B2) {
            mSelectedFloorLevelTV!!.text = FLOOR_LEVEL_B2
            mFloorLevelB1TV!!.setBackgroundResource(R.drawable.solid_round_rectangle_white_with_shadow)
            mFloorLevelB1TV!!.setTextColor(ContextCompat.getColor(context!!, android.R.color.black))
            mFloorLevelB2TV!!.setBackgroundResource(R.drawable.solid_round_rectangle_olive_green_with_shadow)
            mFloorLevelB2TV!!.setTextColor(ContextCompat.getColor(context!!, android.R.color.white))
        }
    }

    /**
     * Makes the root focusable in touch mode so requestFocus can take focus away from the edit
     * text after the keyboard is dismissed.
     */
    fun setFocusOnFragment() {
        mView!!.isFocusableInTouchMode = true
        mView!!.requestFocus()
    }

    companion object {
        val TAG = "fragment_tag_car_location_setting"

        fun newInstance(): ParkingSpaceSettingFragment {
            return ParkingSpaceSettingFragment()
        }
    }
}
