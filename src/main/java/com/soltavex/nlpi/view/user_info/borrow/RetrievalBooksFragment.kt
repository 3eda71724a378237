/*
 * Lists the retrieval records handed in through its arguments, keeping only those with a non-empty
 * appDate, and shows them with RetrievalBooksAdapter. It must be created through newInstance,
 * because onCreateView reads the array back from the Bundle under ARG_KEY_RETRIEVAL_DATA and
 * requires arguments to be set. When no record survives the filter, an error dialog appears, but
 * the empty list is still inflated and returned. Back pops the activity's fragment back stack, and
 * home posts an OmniEvent on the default EventBus.
 */
package com.soltavex.nlpi.view.user_info.borrow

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
import com.soltavex.nlpi.module.OmniEvent
import com.soltavex.nlpi.module.booking.BookingRetrievalData
import com.soltavex.nlpi.tool.DialogTools

import org.greenrobot.eventbus.EventBus

class RetrievalBooksFragment : Fragment() {

    companion object {
        val TAG: String = "fragment_tag_retrieval_books"

        fun newInstance(data: Array<BookingRetrievalData>) : RetrievalBooksFragment {
            val bundle = Bundle()
            // The array is stored as a Serializable, so its elements must serialize when the
            // Bundle is saved with the fragment's state.
            bundle.putSerializable(ARG_KEY_RETRIEVAL_DATA, data)

            val fragment =
                RetrievalBooksFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // This is an unchecked cast back to the type that newInstance stored under this key.
        val carry = arguments!!.getSerializable(ARG_KEY_RETRIEVAL_DATA) as Array<BookingRetrievalData>

        val filterArray = ArrayList<BookingRetrievalData>()


        // TextUtils.isEmpty treats null and "" alike, so of three records where one has no
        // appDate, two reach the adapter.
        carry.forEach {
            if (!TextUtils.isEmpty(it.appDate))
                filterArray.add(it)
        }

        // This runs on every onCreateView. A view recreated after returning from the back stack
        // shows the dialog again.
        if (filterArray.isEmpty()) {
            val dialog = DialogTools.getInstance().createErrorMessageDialog(activity,
                R.string.dialog_title_text_note,
                getString(R.string.retrieval_history_page_dialog_message_no_history))
            dialog!!.show()
        }

        val root = inflater.inflate(R.layout.fragment_retrieval_books, container, false)

        root.findViewById<FrameLayout>(R.id.fragment_retrieval_books_fl_back)
            .setOnClickListener {
                activity!!.supportFragmentManager.popBackStack()
            }
        root.findViewById<FrameLayout>(R.id.fragment_retrieval_books_fl_home)
            .setOnClickListener {
                // The event carries code 19 and an empty payload. Any navigation is up to its
                // subscriber, not this fragment.
                EventBus.getDefault().post(OmniEvent(19, ""))
            }
        val adapter =
            RetrievalBooksAdapter(
                context!!, filterArray)
        val rv = root.findViewById<RecyclerView>(R.id.fragment_retrieval_books_rv)
        rv.apply {
            // The fragment's context is named explicitly because inside apply, this refers to the
            // RecyclerView.
            layoutManager = LinearLayoutManager(this@RetrievalBooksFragment.context)
            // this.adapter means the RecyclerView property, as distinct from the local val of the
            // same name.
            this.adapter = adapter
        }
        return root
    }
}
