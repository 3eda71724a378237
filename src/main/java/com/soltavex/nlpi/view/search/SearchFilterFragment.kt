/*
 * Lets the user build a list of at most ten search filters (publication year, author, special
 * collection or publisher) and send it back to the search results screen. The chosen values are
 * not held here: every add or remove rewrites SearchResultListFragment.filterList and its
 * comma-joined copy filterString directly, so the filters outlive this fragment. Each of the four
 * option rows opens a non-cancelable dialog whose Spinner lists one of SearchResultListFragment's
 * option lists. The Spinner's listener records the pick in selectedString, and the confirm button
 * appends that pick. A horizontal RecyclerView shows the current filters, its remove callback
 * undoes the same steps, and the send button posts an EventBus event and pops this screen.
 */
package com.soltavex.nlpi.view.search

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltavex.nlpi.R
import com.soltavex.nlpi.adapter.FilterAdapter
import com.soltavex.nlpi.module.OmniEvent
import com.soltavex.nlpi.tool.DialogTools
import com.soltavex.nlpi.tool.Tools
import org.greenrobot.eventbus.EventBus

class SearchFilterFragment : Fragment(), View.OnClickListener {
    /**
     * Set in onAttach and read only in onDestroyView to hide the keyboard.
     */
    private var mContext: Context? = null
    /**
     * Root view set by onCreateView; every lookup below dereferences it with !!, so those lookups
     * must come after the inflate.
     */
    private var mView : View? = null

    private var yearLayout : LinearLayout? = null
    private var authorLayout : LinearLayout? = null
    private var collectionLayout : LinearLayout? = null
    private var publisherLayout : LinearLayout? = null
    /**
     * Visible while filterList is empty and hidden once a filter exists; showFilterBtn and
     * hideFilterBtn always toggle it opposite to filterLayout.
     */
    private var empty : TextView? = null
    /**
     * Its background is gray while there are no filters and olive green otherwise, matching the
     * onClick rule that ignores a send with an empty list.
     */
    private var send : TextView? = null
    private var filterRV : RecyclerView? = null
    /**
     * Wraps the shared filterList itself rather than a copy, so after any change to that list only
     * notifyDataSetChanged is needed.
     */
    private var filterAdapter : FilterAdapter? = null
    private var filterLayout : FrameLayout? = null
    /**
     * The value last picked in any of the four spinners, shared by all dialogs: written by
     * onItemSelected and read when a dialog is confirmed.
     */
    private var selectedString : String = ""

    /**
     * The context is kept for the keyboard call in onDestroyView.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        mContext = context
    }

    /**
     * Hides the keyboard as the view is torn down, passing mView, which still refers to the
     * inflated layout at this point.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Tools.getInstance().hideKeyboard(mContext, mView)
    }

    /**
     * Inflates the layout, wires the clicks and builds the filter row over filterList; because
     * that list outlives this fragment, filters from an earlier visit are shown again at once.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_search_filter, container, false)

        // Leaves without posting any event; filters added or removed on this screen still remain
        // in SearchResultListFragment's shared list.
        mView!!.findViewById<View>(R.id.fragment_search_filter_fl_back).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        collectionLayout = mView!!.findViewById(R.id.collectionLayout)
        yearLayout = mView!!.findViewById(R.id.yearLayout)
        publisherLayout = mView!!.findViewById(R.id.publisherLayout)
        authorLayout = mView!!.findViewById(R.id.authorLayout)
        empty = mView!!.findViewById(R.id.empty)
        send = mView!!.findViewById(R.id.send)
        filterRV = mView!!.findViewById(R.id.filterRV)
        filterLayout = mView!!.findViewById(R.id.filterLayout)

        // All four option rows and the send button route to onClick, which dispatches on the view
        // id.
        yearLayout?.setOnClickListener(this)
        authorLayout?.setOnClickListener(this)
        collectionLayout?.setOnClickListener(this)
        publisherLayout?.setOnClickListener(this)
        send?.setOnClickListener(this)

        // Horizontal layout, so the chosen filters appear as a single scrolling row.
        val linearLayoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        filterRV!!.layoutManager = linearLayoutManager
        // The adapter calls back with the tapped position i, and that entry is removed from the
        // shared list; since confirm never adds duplicates, removing by value drops exactly that
        // entry.
        filterAdapter = FilterAdapter(SearchResultListFragment.filterList) { i ->
            SearchResultListFragment.filterList.remove(SearchResultListFragment.filterList[i])
            // filterString is a separate string, so it is rebuilt from scratch: each entry is
            // followed by a comma, e.g. ["2019","Smith"] after removing index 0 gives "Smith,".
            SearchResultListFragment.filterString = ""
            for (tmp : String in SearchResultListFragment.filterList) {
                SearchResultListFragment.filterString += "${tmp},"
            }
            filterAdapter?.notifyDataSetChanged()

            // When the last filter goes, event code 70 is posted and the screen returns to its
            // empty state with a gray send button.
            if (SearchResultListFragment.filterList.isEmpty()) {
                EventBus.getDefault().post(OmniEvent(70, ""))
                hideFilterBtn()
            }
        }
        filterRV!!.adapter = filterAdapter

        // Restores the filled state on return to this screen; otherwise the layout's default
        // visibility stays in place.
        if (SearchResultListFragment.filterList.isNotEmpty()) {
            showFilterBtn()
        }

        return mView
    }

    /**
     * TAG names this fragment in transactions, and newInstance takes no arguments because all
     * state comes from SearchResultListFragment.
     */
    companion object {
        const val TAG = "fragment_tag_search_filter"
        fun newInstance() = SearchFilterFragment()
    }

    /**
     * Multiplies by the system display density and truncates with toInt, e.g. 20 dp at density
     * 2.625 gives 52.5, then 52.
     */
    fun dpToPx(dp: Int): Int {
        val density = Resources.getSystem().displayMetrics.density
        return (dp * density).toInt()
    }

    /**
     * The four option branches differ only in title, message and source list; the send branch
     * hands the result back.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.yearLayout -> {
                // Used as the left and right inset when the Spinner is placed in the dialog.
                val padding = dpToPx(20)

                // Create a new AlertDialog for publication year
                val builder = AlertDialog.Builder(requireActivity())
                builder.setTitle("以出版年份找書")
                builder.setMessage("選擇出版年份")

                // Layout params for the Spinner
                val dialogLayout = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT)

                // Create a new Spinner for the additional items
                val adapter = ArrayAdapter(requireActivity(), R.layout.spinner_style, SearchResultListFragment.yearList)
                val spinner = Spinner(activity)
                spinner.layoutParams = dialogLayout

                spinner.setBackgroundResource(R.drawable.solid_round_rectangle_olive_green_stroke)
                spinner.adapter = adapter

                // Set the listener to handle the item selection event
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                        // Stores the year text rather than the position, so the confirm handler
                        // can add it without reading the Spinner.
                        selectedString = SearchResultListFragment.yearList[position]
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }

                // Set the height of the popup through reflection
                try {
                    // Reads Spinner's private mPopup field by reflection to cap the dropdown
                    // height; a missing or inaccessible field is rethrown as RuntimeException, so
                    // the click fails before the dialog is shown.
                    val popup = Spinner::class.java.getDeclaredField("mPopup")
                    popup.isAccessible = true
                    // ListPopupWindow.height is in pixels, so unlike the 20 dp padding the 800
                    // here is not scaled by screen density.
                    val popupWindow = popup.get(spinner)
                    (popupWindow as ListPopupWindow).height = 800
                } catch (e: NoSuchFieldException) {
                    throw RuntimeException(e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(e)
                }

                // Set the Spinner as the content of the AlertDialog
                builder.setView(spinner, padding, 0, padding, 0)

                // Set the buttons of the AlertDialog
                builder.setCancelable(false)
                // The ten-item limit is checked before the duplicate test, so at ten filters even
                // a value already in the list gets the error dialog.
                builder.setPositiveButton(R.string.confirm) { _, _ ->
                    if (SearchResultListFragment.filterList.size == 10) {
                        DialogTools.getInstance().showErrorMessage(requireActivity(), "提 示", "僅限選擇10個條件")
                    } else if (spinner.selectedItem != null) {
                        // The contains check keeps filterList free of duplicates; picking a value
                        // that is already present still refreshes the row and filterString.
                        if (!SearchResultListFragment.filterList.contains(selectedString)) {
                            SearchResultListFragment.filterList.add(selectedString)
                        }

                        // Rebuilt on every confirm, e.g. ["2020"] plus "Smith" gives
                        // "2020,Smith,".
                        SearchResultListFragment.filterString = ""
                        for (tmp : String in SearchResultListFragment.filterList) {
                            SearchResultListFragment.filterString += "${tmp},"
                        }
                        filterAdapter?.notifyDataSetChanged()

                        // Called even when nothing new was added, since the list is non-empty at
                        // this point.
                        showFilterBtn()
                    }
                }

                // Cancel leaves filterList and filterString untouched; selectedString keeps the
                // last pick.
                builder.setNegativeButton(R.string.dialog_button_cancel) { _, _ ->
                }

                // Show the new AlertDialog for publication year
                builder.show()
            }
            // Same flow as the year dialog, but over authorList.
            R.id.authorLayout -> {
                val padding = dpToPx(20)

                // Create a new AlertDialog for author
                val builder = AlertDialog.Builder(requireActivity())
                builder.setTitle("以作者找書")
                builder.setMessage("選擇作者")

                // Layout params for the Spinner
                val dialogLayout = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )

                // Create a new Spinner for the additional items
                val adapter = ArrayAdapter(requireActivity(), R.layout.spinner_style, SearchResultListFragment.authorList)
                val spinner = Spinner(activity)
                spinner.layoutParams = dialogLayout

                spinner.setBackgroundResource(R.drawable.solid_round_rectangle_olive_green_stroke)
                spinner.adapter = adapter

                // Set the listener to handle the item selection event
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                        // The position indexes authorList, the same list the ArrayAdapter
                        // displays, so positions line up.
                        selectedString = SearchResultListFragment.authorList[position]
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }

                // Set the height of the popup through reflection
                try {
                    val popup = Spinner::class.java.getDeclaredField("mPopup")
                    popup.isAccessible = true
                    val popupWindow = popup.get(spinner)
                    (popupWindow as ListPopupWindow).height = 800
                } catch (e: NoSuchFieldException) {
                    throw RuntimeException(e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(e)
                }

                // Set the Spinner as the content of the AlertDialog
                builder.setView(spinner, padding, 0, padding, 0)

                // Set the buttons of the AlertDialog
                builder.setCancelable(false)
                // Same limit and duplicate rules as the year dialog's confirm button.
                builder.setPositiveButton(R.string.confirm) { _, _ ->
                    if (SearchResultListFragment.filterList.size == 10) {
                        DialogTools.getInstance().showErrorMessage(requireActivity(), "提 示", "僅限選擇10個條件")
                    } else if (spinner.selectedItem != null) {
                        if (!SearchResultListFragment.filterList.contains(selectedString)) {
                            SearchResultListFragment.filterList.add(selectedString)
                        }

                        SearchResultListFragment.filterString = ""
                        for (tmp : String in SearchResultListFragment.filterList) {
                            SearchResultListFragment.filterString += "${tmp},"
                        }
                        filterAdapter?.notifyDataSetChanged()

                        showFilterBtn()
                    }
                }

                builder.setNegativeButton(R.string.dialog_button_cancel) { _, _ ->
                }

                // Show the new AlertDialog for author
                builder.show()
            }
            // Same flow as the year dialog, but over collectionList.
            R.id.collectionLayout -> {
                val padding = dpToPx(20)

                // Create a new AlertDialog for collection
                val builder = AlertDialog.Builder(requireActivity())
                builder.setTitle("以特藏找書")
                builder.setMessage("選擇特藏")

                // Layout params for the Spinner
                val dialogLayout = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )

                // Create a new Spinner for the additional items
                val adapter = ArrayAdapter(requireActivity(), R.layout.spinner_style, SearchResultListFragment.collectionList)
                val spinner = Spinner(activity)
                spinner.layoutParams = dialogLayout

                spinner.setBackgroundResource(R.drawable.solid_round_rectangle_olive_green_stroke)
                spinner.adapter = adapter

                // Set the listener to handle the item selection event
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                        // The position indexes collectionList, the list shown by this spinner's
                        // adapter.
                        selectedString = SearchResultListFragment.collectionList[position]
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }

                // Set the height of the popup through reflection
                try {
                    val popup = Spinner::class.java.getDeclaredField("mPopup")
                    popup.isAccessible = true
                    val popupWindow = popup.get(spinner)
                    (popupWindow as ListPopupWindow).height = 800
                } catch (e: NoSuchFieldException) {
                    throw RuntimeException(e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(e)
                }

                // Set the Spinner as the content of the AlertDialog
                builder.setView(spinner, padding, 0, padding, 0)

                // Set the buttons of the AlertDialog
                builder.setCancelable(false)
                // Same limit and duplicate rules; the value added is whatever selectedString last
                // held.
                builder.setPositiveButton(R.string.confirm) { _, _ ->
                    if (SearchResultListFragment.filterList.size == 10) {
                        DialogTools.getInstance().showErrorMessage(requireActivity(), "提 示", "僅限選擇10個條件")
                    } else if (spinner.selectedItem != null) {
                        if (!SearchResultListFragment.filterList.contains(selectedString)) {
                            SearchResultListFragment.filterList.add(selectedString)
                        }

                        SearchResultListFragment.filterString = ""
                        for (tmp : String in SearchResultListFragment.filterList) {
                            SearchResultListFragment.filterString += "${tmp},"
                        }
                        filterAdapter?.notifyDataSetChanged()

                        showFilterBtn()
                    }
                }

                builder.setNegativeButton(R.string.dialog_button_cancel) { _, _ ->
                }

                // Show the new AlertDialog for collection
                builder.show()
            }
            // Same flow as the year dialog, but over publisherList.
            R.id.publisherLayout -> {
                val padding = dpToPx(20)

                // Create a new AlertDialog for publisher
                val builder = AlertDialog.Builder(requireActivity())
                builder.setTitle("以出版社找書")
                builder.setMessage("選擇出版社")

                // Layout params for the Spinner
                val dialogLayout = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )

                // Create a new Spinner for the additional items
                val adapter = ArrayAdapter(requireActivity(), R.layout.spinner_style, SearchResultListFragment.publisherList)
                val spinner = Spinner(activity)
                spinner.layoutParams = dialogLayout

                spinner.setBackgroundResource(R.drawable.solid_round_rectangle_olive_green_stroke)
                spinner.adapter = adapter

                // Set the listener to handle the item selection event
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                        // The position indexes publisherList, the list shown by this spinner's
                        // adapter.
                        selectedString = SearchResultListFragment.publisherList[position]
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }

                // Set the height of the popup through reflection
                try {
                    val popup = Spinner::class.java.getDeclaredField("mPopup")
                    popup.isAccessible = true
                    val popupWindow = popup.get(spinner)
                    (popupWindow as ListPopupWindow).height = 800
                } catch (e: NoSuchFieldException) {
                    throw RuntimeException(e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(e)
                }

                // Set the Spinner as the content of the AlertDialog
                builder.setView(spinner, padding, 0, padding, 0)

                // Set the buttons of the AlertDialog
                builder.setCancelable(false)
                // Same limit and duplicate rules; filterString is rebuilt in the same
                // entry-plus-comma form.
                builder.setPositiveButton(R.string.confirm) { _, _ ->
                    if (SearchResultListFragment.filterList.size == 10) {
                        DialogTools.getInstance().showErrorMessage(requireActivity(), "提 示", "僅限選擇10個條件")
                    } else if (spinner.selectedItem != null) {
                        if (!SearchResultListFragment.filterList.contains(selectedString)) {
                            SearchResultListFragment.filterList.add(selectedString)
                        }

                        SearchResultListFragment.filterString = ""
                        for (tmp : String in SearchResultListFragment.filterList) {
                            SearchResultListFragment.filterString += "${tmp},"
                        }
                        filterAdapter?.notifyDataSetChanged()

                        showFilterBtn()
                    }
                }

                builder.setNegativeButton(R.string.dialog_button_cancel) { _, _ ->
                }

                // Show the new AlertDialog for publisher
                builder.show()
            }
            // With no filters the click is ignored; otherwise event code 69 is posted and this
            // screen closes, leaving the filters in SearchResultListFragment's shared list and
            // filterString.
            R.id.send -> {
                if (SearchResultListFragment.filterList.isNotEmpty()) {
                    EventBus.getDefault().post(OmniEvent(69, ""))
                    requireActivity().supportFragmentManager.popBackStack()
                }
            }
        }
    }

    /**
     * Filled state: hides the empty text, shows the filter row and turns the send button olive
     * green.
     */
    private fun showFilterBtn() {
        empty?.visibility = View.GONE
        filterLayout?.visibility = View.VISIBLE
        send?.setBackgroundResource(R.drawable.solid_round_rectangle_olive_green)
    }

    /**
     * Empty state, the reverse of showFilterBtn: shows the empty text, hides the filter row and
     * turns the send button gray.
     */
    private fun hideFilterBtn() {
        empty?.visibility = View.VISIBLE
        filterLayout?.visibility = View.GONE
        send?.setBackgroundResource(R.drawable.solid_round_rectangle_gray_9b)
    }
}
