/*
 * Shows the user's saved collection items in a RecyclerView, with a title that carries the item
 * count, a keyword search box and a read-status filter button. At view creation the argument array
 * is copied into filterData. Later, a read-status or tag stage fills filterData again, and a
 * keyword stage narrows filterData into filterKeywordData, which is pushed to the adapter. Adapter
 * callbacks open the detail page, delete items, flip read status and edit tags, each through an
 * NLPIApi call with a listener. EventBus registration lasts from onCreate to onDestroy, mIsActive
 * is true only while the fragment is resumed, and a non-empty cateName switches the page into
 * category mode.
 */
package com.soltavex.nlpi.view.user_info.favorite

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltavex.nlpi.MainActivity
import com.soltavex.nlpi.R
import com.soltavex.nlpi.manager.AnimationFragmentManager
import com.soltavex.nlpi.manager.UserInfoManager
import com.soltavex.nlpi.module.CommonArrayResponse
import com.soltavex.nlpi.module.NormalBoolResponse
import com.soltavex.nlpi.module.NormalResponse
import com.soltavex.nlpi.module.OmniEvent
import com.soltavex.nlpi.module.hylib.CollectionData
import com.soltavex.nlpi.module.search.SearchResultData
import com.soltavex.nlpi.module.user_info.hylib.TagData
import com.soltavex.nlpi.network.NetworkManager
import com.soltavex.nlpi.network.api.NLPIApi
import com.soltavex.nlpi.tool.DialogTools
import com.soltavex.nlpi.view.OmniEditText
import com.soltavex.nlpi.view.navi.BookshelfExceptionFragment
import com.soltavex.nlpi.view.search.BookDetailInfoFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the adapter's listener, so every row action is routed back into this fragment's network
 * calls and list stages.
 */
class FavoriteListFragment : Fragment(), FavoriteListAdapter.FavoriteListAdapterListener {
    private var mContext: Context? = null
    private var mView: View? = null
    private var mAdapter: FavoriteListAdapter? = null
    /**
     * Set in onResume and cleared in onPause; the success handler of updateFavoriteListData drops
     * replies that arrive while this is false, so the list is left as it was.
     */
    private var mIsActive = false
    private var title: TextView? = null
    private var searchOET: OmniEditText? = null
    /**
     * Holds one of "all", "read" or "unread". It is cycled by the filter button and decides which
     * isRead values pass in updateFavoriteListData.
     */
    private var readStatus = "all"
    private var readStatusFilter: ImageView? = null
    /**
     * Result of the first filtering stage (read status, tag list or the initial arguments); the
     * keyword search always starts from this list.
     */
    private var filterData: ArrayList<CollectionData>? = ArrayList()
    /**
     * filterData narrowed by the search text; after any search or reload this is the list the
     * adapter shows.
     */
    private var filterKeywordData: ArrayList<CollectionData>? = ArrayList()
    /**
     * Empty means the whole collection is shown. A non-empty value, from the arguments or from
     * onClickTag, turns on category mode: the title starts with this name, the read filter is
     * hidden and event-driven reloads stop.
     */
    private var cateName = ""
    /**
     * The id of the category onClickTag last loaded; a reload in category mode fetches it again.
     */
    private var cateId: String? = null

    private var mEventBus: EventBus? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OmniEvent) {
        if (event.type == 68 && cateName.isEmpty()) {
            updateFavoriteListData()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers once per fragment instance, in onCreate, and unregisters in onDestroy. Events
        // therefore still arrive while the fragment is paused or its view is gone; mIsActive is
        // what keeps those reloads from touching the list.
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault()
        }
        mEventBus!!.register(this)
    }

    override fun onResume() {
        super.onResume()
        mIsActive = true
    }

    override fun onPause() {
        super.onPause()
        mIsActive = false
    }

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
    ): View? {
        // The arguments must carry a non-null array, because it is dereferenced right after;
        // newInstance stores whatever it is given.
        val data =
            requireArguments().getSerializable(ARG_KEY_FAVORITE_DATA) as Array<CollectionData>?

        for (b in data!!) {
            filterData?.add(b)
        }
        // Only the two-argument newInstance stores a name; without it cateName stays empty and the
        // page runs in whole-collection mode.
        if (requireArguments().getString(ARG_KEY_CATEGORY_NAME) != null) {
            cateName = requireArguments().getString(ARG_KEY_CATEGORY_NAME).toString()
        }

        mView = inflater.inflate(R.layout.fragment_favorite_list, container, false)

        title = mView?.findViewById<TextView>(R.id.fragment_favorite_list_tv_action_bar_title)!!

        searchOET = mView?.findViewById<OmniEditText>(R.id.fragment_favorite_list_oet_search)!!
        searchOET!!.setOmniEditTextListener(object : OmniEditText.OmniEditTextListener {
            override fun onTouch(event: MotionEvent) {}
            // When the soft keyboard closes, focus is moved to the root view so the search box
            // stops holding it.
            override fun onSoftKeyboardDismiss() {
                setFocusOnFragment()
            }
        })
        // Runs only for the keyboard's search action; other actions return false so the default
        // handling goes on.
        searchOET!!.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                filterKeywordData?.clear()
                for (b in filterData!!) {
                    // The query is trimmed of every character up to the space (whitespace and
                    // control characters), so " 書 " becomes "書". contains is case-sensitive, and
                    // an empty query matches every title.
                    if (b.title.contains(searchOET!!.text.toString().trim { it <= ' ' })) {
                        filterKeywordData?.add(b)
                    }
                }
                mAdapter?.updateAdapter(filterKeywordData!!)
                // In category mode the title keeps the category name and shows the matched count,
                // and the read-status filter is hidden.
                if (!cateName.isEmpty()) {
                    title?.text =
                        cateName + "(${if (filterKeywordData != null) filterKeywordData!!.size else null}筆)"
                    readStatusFilter?.visibility = View.GONE
                } else {
                    title?.text =
                        "我的收藏(${if (filterKeywordData != null) filterKeywordData!!.size else null}筆)"
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        searchOET!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            // Filters on every keystroke using the raw, untrimmed text, unlike the search action
            // above; an empty field makes every item in filterData pass.
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                filterKeywordData?.clear()
                for (b in filterData!!) {
                    if (b.title.contains(charSequence)) {
                        filterKeywordData?.add(b)
                    }
                }
                mAdapter?.updateAdapter(filterKeywordData!!)
                if (!cateName.isEmpty()) {
                    title?.text =
                        cateName + "(${if (filterKeywordData != null) filterKeywordData!!.size else null}筆)"
                    readStatusFilter?.visibility = View.GONE
                } else {
                    title?.text =
                        "我的收藏(${if (filterKeywordData != null) filterKeywordData!!.size else null}筆)"
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        // Back pops this fragment off the activity's back stack.
        mView?.findViewById<View>(R.id.fragment_favorite_list_fl_back)!!
            .setOnClickListener { requireActivity().supportFragmentManager.popBackStack() }
        mView?.findViewById<View>(R.id.fragment_favorite_list_fl_home)!!.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                // The home button only posts an event of type 19; whatever subscribes to that
                // event decides what happens next.
                EventBus.getDefault().post(
                    OmniEvent(
                        19,
                        ""
                    )
                )
            }
        })
        (mView?.findViewById<View>(R.id.fragment_favorite_list_tv_note_title) as TextView)
            .setText(getString(R.string.list_page_note_title, data.size))
        val recyclerView: RecyclerView =
            mView?.findViewById<RecyclerView>(R.id.fragment_favorite_list_rv)!!
        recyclerView.setLayoutManager(LinearLayoutManager(mContext))
        // The adapter is built only when the argument array is non-empty and no adapter exists
        // yet, and it is given filterData. With an empty array no adapter is set, so the list
        // stays blank.
        if (mAdapter == null && data.isNotEmpty()) {
            mAdapter = FavoriteListAdapter(
                requireActivity(),
                filterData!!,
                this,
                cateName.isNotEmpty()
            )
        }
        recyclerView.adapter = mAdapter
        readStatusFilter = mView?.findViewById<ImageView>(R.id.read_status_filter)
        // cycles the read-status filter: all -> read -> unread -> all
        readStatusFilter?.setOnClickListener {
            // Each step of the cycle refetches the collection from the server rather than
            // filtering the current list, and the new icon is set before the request returns.
            when (readStatus) {
                "all" -> {
                    readStatus = "read"
                    readStatusFilter?.setImageResource(R.mipmap.ic_status_read)
                    updateFavoriteListData()
                }
                "read" -> {
                    readStatus = "unread"
                    readStatusFilter?.setImageResource(R.mipmap.ic_status_unread)
                    updateFavoriteListData()
                }
                "unread" -> {
                    readStatus = "all"
                    readStatusFilter?.setImageResource(R.mipmap.ic_status_read_unread)
                    updateFavoriteListData()
                }
            }
        }
        // The initial title counts filterData, which at this point holds exactly the argument
        // items.
        if (!cateName.isEmpty()) {
            title?.text = cateName + "(${filterData?.size}筆)"
            readStatusFilter?.visibility = View.GONE
        } else {
            title?.text = "我的收藏(${filterData?.size}筆)"
        }
        return mView
    }

    /**
     * Refetches the whole collection and runs it through both stages. Example: the server returns
     * three items with isRead "1", "0" and "1", readStatus is "read" and the search box is empty.
     * filterData gets the two read items, both pass the keyword stage, and the title becomes
     * "已閱讀(2筆)". In category mode the category's own list is fetched again through onClickTag
     * instead.
     */
    fun updateFavoriteListData() {
        if (!cateName.isEmpty()) {
            onClickTag(cateId, cateName)
            return
        }
        NLPIApi.getInstance().getCollection(activity, "2", "", MainActivity.hylibToken, object :
            NetworkManager.NetworkManagerListener<Array<CollectionData>> {
            override fun onSucceed(data: Array<CollectionData>) {
                // The progress dialog is dismissed before the activity check, so it closes even
                // when the reply is discarded.
                DialogTools.getInstance().dismissProgress(activity)
                // Results are ignored while paused, or when no adapter was ever created because
                // the initial data was empty.
                if (mIsActive && mAdapter != null) {
                    filterData?.clear()
                    when (readStatus) {
                        "all" -> {
                            for (b in data) {
                                filterData?.add(b)
                            }
                        }
                        "read" -> {
                            for (b in data) {
                                // Only the exact strings "1" and "0" are matched, so an item with
                                // any other isRead value appears only under "all".
                                if (b.isRead == "1") {
                                    filterData?.add(b)
                                }
                            }
                        }
                        "unread" -> {
                            for (b in data) {
                                if (b.isRead == "0") {
                                    filterData?.add(b)
                                }
                            }
                        }
                    }
                    filterKeywordData?.clear()
                    for (b in filterData!!) {
                        // Uses the same trimming as the search action; a blank query lets every
                        // item through, so the read-status stage alone decides what is shown.
                        if (b.title.contains(searchOET?.text.toString().trim{ it <= ' '}) || searchOET?.text.toString().trim{ it <= ' '}.isEmpty()) {
                            filterKeywordData?.add(b)
                        }
                    }
                    mAdapter!!.updateAdapter(filterKeywordData!!)
                    // In category mode the title shows the category name whatever the read status;
                    // the status-specific titles appear only in whole-collection mode.
                    if (!cateName.isEmpty()) {
                        title?.text = cateName + "(${if (filterKeywordData != null) filterKeywordData!!.size else null}筆)"
                    } else {
                        when(readStatus) {
                            "all" -> {
                                title?.text = "我的收藏(${if (filterKeywordData != null) filterKeywordData!!.size else null}筆)"
                            }
                            "read" -> {
                                title?.text = "已閱讀(${if (filterKeywordData != null) filterKeywordData!!.size else null}筆)"
                            }
                            "unread" -> {
                                title?.text = "未閱讀(${if (filterKeywordData != null) filterKeywordData!!.size else null}筆)"
                            }
                        }
                    }
                }
            }

            override fun onFail(errorMsg: String, needRetry: Boolean) {
                if (activity == null) return
                DialogTools.getInstance()
                    .showErrorMessage(
                        activity,
                        R.string.error_dialog_title_text_normal,
                        errorMsg
                    ) {
                        // The invalid-user check runs inside the callback given to the error
                        // dialog; a match logs the user out and pops this page.
                        if (errorMsg == getString(R.string.dialog_message_invalid_user)) {
                            UserInfoManager.getInstance().userLoggedout(activity)
                            activity!!.supportFragmentManager.popBackStack()
                        }
                    }
            }
        })
    }

    /**
     * Switches the page into a tag list. cateName is set before the request and restored if the
     * request fails. A null tag throws.
     */
    override fun onClickTag(cateId: String?, tag: String?) {
        val previousName = cateName
        cateName = tag!!
        NLPIApi.getInstance().getCollectionTagList(activity, cateId, MainActivity.hylibToken, object :
            NetworkManager.NetworkManagerListener<Array<CollectionData>> {
            override fun onSucceed(data: Array<CollectionData>) {
                DialogTools.getInstance().dismissProgress(activity)
                this@FavoriteListFragment.cateId = cateId
                // The tag list fully replaces filterData, and readStatus is not applied here; only
                // the current search text narrows it.
                filterData?.clear()
                for (b in data) {
                    filterData?.add(b)
                }
                filterKeywordData?.clear()
                for (b in filterData!!) {
                    if (b.title.contains(searchOET?.text.toString().trim{ it <= ' '}) || searchOET?.text.toString().trim{ it <= ' '}.isEmpty()) {
                        filterKeywordData?.add(b)
                    }
                }
                mAdapter!!.updateAdapter(filterKeywordData!!)

                title?.text = cateName + "(${if (filterKeywordData != null) filterKeywordData!!.size else null}筆)"
            }

            override fun onFail(errorMsg: String, needRetry: Boolean) {
                if (activity == null) return
                cateName = previousName
                DialogTools.getInstance().dismissProgress(activity)
                DialogTools.getInstance().showErrorMessage(activity, R.string.error_dialog_title_text_normal, errorMsg)
            }
        })
    }

    /**
     * Looks up the tapped item by its irn, using the stored login token and this device's id. The
     * item needs a non-null irn, and user info must be present or the !! throws.
     */
    override fun onClickItem(data: CollectionData?) {
        val deviceId = NetworkManager.getInstance().getDeviceId(mContext)
        val userInfo = UserInfoManager.getInstance().getUserInfo(activity)
        NLPIApi.getInstance()
            .searchByIRN(
                activity,
                data!!.irn,
                userInfo!!.serverLoginToken,
                deviceId,
                object : NetworkManager.NetworkManagerListener<SearchResultData> {
                    override fun onSucceed(resultData: SearchResultData) {
                        if (activity == null) return
                        // Electronic resources and items with no location entries open the
                        // exception page; everything else opens the detail page. Both are placed
                        // in this fragment's container view.
                        if (resultData.isEResource || resultData.bookLocationInfos.size == 0) {
                            AnimationFragmentManager.getInstance().replaceFragmentPage(
                                activity,
                                R.id.fragment_favorite_list_fl,
                                BookshelfExceptionFragment.newInstance(),
                                "fragment_tag_bookshelf_exception"
                            )
                        } else {
                            AnimationFragmentManager.getInstance().replaceFragmentPage(
                                activity,
                                R.id.fragment_favorite_list_fl,
                                BookDetailInfoFragment.newInstance(resultData),
                                "fragment_tag_book_detail_info"
                            )
                        }
                    }

                    override fun onFail(errorMsg: String, needRetry: Boolean) {
                        if (activity == null) return
                        DialogTools.getInstance()
                            .showErrorMessage(
                                activity,
                                R.string.error_dialog_title_text_normal,
                                errorMsg
                            )
                        // Unlike the list reload, the invalid-user check here runs right after the
                        // error dialog is shown, not from its callback.
                        if (errorMsg == getString(R.string.dialog_message_invalid_user)) {
                            UserInfoManager.getInstance().userLoggedout(activity)
                            activity!!.supportFragmentManager.popBackStack()
                        }
                    }
                })
    }

    override fun onClickDeleteFavorite(data: CollectionData?) {
        // Any open progress dialog is closed before the confirmation dialog appears.
        DialogTools.getInstance().dismissProgress(requireActivity())
        val dialog: AlertDialog = AlertDialog.Builder(requireActivity())
            .setTitle(R.string.dialog_title_text_note)
            .setMessage("取消收藏 " + data?.title + "？")
            .setPositiveButton(
                R.string.dialog_button_conform
            ) { _, _ ->
                NLPIApi.getInstance().deleteCollection(requireActivity(), MainActivity.hylibToken, data!!.irn, object : NetworkManager.NetworkManagerListener<CommonArrayResponse> {
                    override fun onSucceed(data: CommonArrayResponse) {
                        DialogTools.getInstance().dismissProgress(activity)
                        updateFavoriteListData()
                    }

                    override fun onFail(errorMsg: String, needRetry: Boolean) {
                        if (activity == null) return
                        DialogTools.getInstance().dismissProgress(activity)
                        DialogTools.getInstance().showErrorMessage(activity, R.string.error_dialog_title_text_normal, errorMsg)
                    }
                })
            }
            .setNegativeButton(
                R.string.dialog_button_cancel
            ) { dialog, _ -> dialog.dismiss() }
            .create()
        dialog.show()
    }

    /**
     * Flips the status sent to the server: "0" sends "1", and any other value, including "1",
     * sends "0". On success only the progress dialog is dismissed; the list is not refetched here.
     */
    override fun onClickReadStatus(data: CollectionData?) {
        var status = "0"
        if (data!!.isRead == "0") {
            status = "1"
        }
        NLPIApi.getInstance().setReadStatus(requireActivity(), MainActivity.hylibToken, data.irn, status, object : NetworkManager.NetworkManagerListener<CommonArrayResponse> {
            override fun onSucceed(data: CommonArrayResponse) {
                DialogTools.getInstance().dismissProgress(activity)
            }

            override fun onFail(errorMsg: String, needRetry: Boolean) {
                if (activity == null) return
                DialogTools.getInstance().dismissProgress(activity)
                DialogTools.getInstance().showErrorMessage(activity, R.string.error_dialog_title_text_normal, errorMsg)
            }
        })
    }

    override fun onClickDeleteCollectionTag(cateId: String?,irn: String?) {
        // The API takes the irn before the category id, the reverse of this method's parameter
        // order.
        NLPIApi.getInstance().deleteCollectionTag(requireActivity(), MainActivity.hylibToken, irn, cateId, object : NetworkManager.NetworkManagerListener<NormalResponse> {
            override fun onSucceed(data: NormalResponse) {
                DialogTools.getInstance().dismissProgress(activity)
            }

            override fun onFail(errorMsg: String, needRetry: Boolean) {
                if (activity == null) return
                DialogTools.getInstance().dismissProgress(activity)
                DialogTools.getInstance().showErrorMessage(activity, R.string.error_dialog_title_text_normal, errorMsg)
            }
        })
    }

    /**
     * Fetches the user's tags and shows them in a dialog. Tapping a name asks for confirmation and
     * saves the item under that tag, while the new-tag row asks for a name first and then runs the
     * same confirm-and-save flow. Every save success reloads the list and closes the tag dialog.
     */
    override fun onClickAddCollectionTag(irn: String?) {
        NLPIApi.getInstance().getTag(requireActivity(), MainActivity.hylibToken, object : NetworkManager.NetworkManagerListener<Array<TagData>> {
            override fun onSucceed(data: Array<TagData>) {
                if (activity == null) return
                DialogTools.getInstance().dismissProgress(activity)
                // Names are kept in server order, so a row's position in the ListView indexes
                // straight into this list.
                val strArr: MutableList<String> = mutableListOf()
                for (tagData in data) {
                    strArr.add(tagData.cate_name)
                }
                val mLayoutInflater: LayoutInflater =
                    activity!!.baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = mLayoutInflater.inflate(R.layout.dialog_tag_list, null)
                val listView = view.findViewById<ListView>(R.id.menu_list)

                // The divider height is set to zero to hide row separators.
                listView.dividerHeight = 0
                listView.adapter = TagMenuAdapter(requireActivity(), strArr)
                // Called after the adapter is set, because it works from the adapter's rows.
                BookDetailInfoFragment.setListViewHeightBasedOnChildren(listView)

                val dialog = Dialog(activity!!)
                dialog.setContentView(view)
                // A transparent window background leaves only the inflated layout's own background
                // visible around the list.
                dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.show()

                // The position i comes from the same list the adapter was built from, so strArr[i]
                // is the tapped tag name.
                listView.onItemClickListener =
                    AdapterView.OnItemClickListener { _, _, i, _ ->
                        AlertDialog.Builder(activity!!)
                            .setTitle(R.string.dialog_title_text_note)
                            .setMessage("加入「" + strArr[i] + "」?")
                            .setPositiveButton(
                                R.string.dialog_button_join
                            ) { _, _ ->
                                NLPIApi.getInstance().saveTagFavorite(requireActivity(), MainActivity.hylibToken, irn, strArr[i], object : NetworkManager.NetworkManagerListener<NormalBoolResponse> {
                                    override fun onSucceed(data: NormalBoolResponse) {
                                        if (activity == null) return
                                        DialogTools.getInstance().dismissProgress(activity)
                                        updateFavoriteListData()
                                        // This closes the tag-list Dialog created above, not the
                                        // confirmation dialog, which has already closed through
                                        // its button.
                                        dialog.dismiss()
                                        DialogTools.getInstance().showErrorMessage(context, R.string.dialog_title_text_note, "收藏成功")
                                    }

                                    override fun onFail(errorMsg: String, needRetry: Boolean) {
                                        if (activity == null) return
                                        DialogTools.getInstance().dismissProgress(activity)
                                        DialogTools.getInstance().showErrorMessage(activity, R.string.dialog_title_text_note, errorMsg)
                                    }
                                })
                            }
                            .setNegativeButton(
                                R.string.dialog_button_cancel
                            ) { _, _ -> }.show()
                    }

                view.findViewById<View>(R.id.dialog_tag_list_new_tag_tv).setOnClickListener {
                    // The 20 dp value is converted to pixels and used as the left and right
                    // spacing around the text field inside the dialog.
                    val dpMargin = BookDetailInfoFragment.dpToPx(20)
                    val builder = AlertDialog.Builder(activity!!)
                    builder.setTitle(R.string.dialog_tag_list_add_tag)

                    val linearLayoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )

                    val editText = EditText(activity)
                    editText.layoutParams = linearLayoutParams
                    editText.setLines(1)
                    editText.maxLines = 1

                    builder.setView(editText, dpMargin, 0, dpMargin, 0)
                    // Back presses and outside taps do not close the name dialog; only its buttons
                    // do.
                    builder.setCancelable(false)
                    builder.setPositiveButton(
                        R.string.dialog_button_join
                    ) { _, _ ->
                        AlertDialog.Builder(activity!!)
                            .setTitle(R.string.dialog_title_text_note)
                            .setMessage("加入「" + editText.text + "」?")
                            .setPositiveButton(
                                R.string.dialog_button_join
                            ) { _, _ ->
                                NLPIApi.getInstance().saveTagFavorite(requireActivity(), MainActivity.hylibToken, irn, editText.text.toString(), object : NetworkManager.NetworkManagerListener<NormalBoolResponse> {
                                    override fun onSucceed(data: NormalBoolResponse) {
                                        if (activity == null) return
                                        DialogTools.getInstance().dismissProgress(activity)
                                        updateFavoriteListData()
                                        // As in the list flow, the tag-list Dialog is closed only
                                        // after the save succeeds; on failure it stays open behind
                                        // the error message.
                                        dialog.dismiss()
                                        DialogTools.getInstance().showErrorMessage(context, R.string.dialog_title_text_note, "收藏成功")
                                    }

                                    override fun onFail(errorMsg: String, needRetry: Boolean) {
                                        if (activity == null) return
                                        DialogTools.getInstance().dismissProgress(activity)
                                        DialogTools.getInstance().showErrorMessage(activity, R.string.dialog_title_text_note, errorMsg)
                                    }
                                })
                            }
                            .setNegativeButton(
                                R.string.dialog_button_cancel
                            ) { _, _ -> }.show()
                    }
                    builder.setNegativeButton(
                        R.string.dialog_button_cancel
                    ) { _, _ -> }
                    builder.show()
                }
            }

            override fun onFail(errorMsg: String, needRetry: Boolean) {
                if (activity == null) return
                DialogTools.getInstance()
                    .showErrorMessage(
                        activity,
                        R.string.error_dialog_title_text_normal,
                        errorMsg
                    ) {
                        // On an invalid-user failure the user is logged out, but this page is not
                        // popped, unlike in the other error handlers.
                        if (errorMsg == getString(R.string.dialog_message_invalid_user)) {
                            UserInfoManager.getInstance().userLoggedout(activity)
                        }
                    }
            }
        })
    }

    /**
     * The root view is made focusable in touch mode first; without this, requestFocus on a plain
     * layout would fail and the search box would keep focus.
     */
    private fun setFocusOnFragment() {
        mView!!.isFocusableInTouchMode = true
        mView!!.requestFocus()
    }

    /**
     * Plain list adapter for the tag dialog: each row shows one tag name, and an item's id is its
     * position.
     */
    class TagMenuAdapter internal constructor(
        var context: Context,
        var data: List<String>
    ) : BaseAdapter() {
        override fun getCount(): Int {
            return data.size
        }

        override fun getItem(position: Int): Any {
            return data[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }


        override fun getView(
            position: Int,
            convertView: View?,
            viewGroup: ViewGroup
        ): View? {
            // Reuses a recycled row when the ListView passes one in, and otherwise inflates a new
            // row without a parent; the title is reset in both cases.
            var convertView = convertView
            val mLayoutInflater: LayoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_menu_list, null)
            }
            val tvTitle = convertView!!.findViewById<TextView>(R.id.item_menu_list_title)
            tvTitle.text = data[position]
            return convertView
        }
    }

    companion object {
        val TAG = "fragment_tag_favorite_list"
        private val ARG_KEY_FAVORITE_DATA = "arg_key_favorite_data"
        private val ARG_KEY_CATEGORY_NAME = "arg_key_category_name"

        /**
         * Whole-collection mode: cateName stays empty. The array must be non-null and must hold
         * CollectionData for onCreateView to read it.
         */
        fun newInstance(data: Array<CollectionData>?): FavoriteListFragment {
            val fragment = FavoriteListFragment()
            val bundle = Bundle()
            bundle.putSerializable(ARG_KEY_FAVORITE_DATA, data)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Category mode: a non-empty name shows it in the title and hides the read filter, while
         * an empty name behaves the same as the one-argument overload.
         */
        fun newInstance(data: Array<CollectionData>?,name: String): FavoriteListFragment {
            val fragment = FavoriteListFragment()
            val bundle = Bundle()
            bundle.putSerializable(ARG_KEY_FAVORITE_DATA, data)
            bundle.putString(ARG_KEY_CATEGORY_NAME, name)
            fragment.arguments = bundle
            return fragment
        }
    }
}
