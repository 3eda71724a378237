/*
 * Shows the details of one search result (cover, title, author, imprint and ISBN) with a list of
 * its copies, and drives the actions on them: filtering copies, adding the book to a favorite tag,
 * placing a hold or retrieval request, and routing the user to a copy. The result arrives
 * serialized in the arguments. onCreateView derives filter options from its copies, fills
 * bookLocationInfoList and hands it to BookLocationAdapter, whose navigate callback leads to
 * onClickNavigate. Filter dialogs write detailFilterList and filterString, which filterData then
 * reads together with the underline views to rebuild the list. EventBus events, registered in
 * onCreate and unregistered in onDestroy, deliver locations and switch the page to the hold or
 * retrieval form, whose field type then decides which request the confirm button sends. Views are
 * looked up in onCreateView and used with !!, so every event and callback that touches them
 * assumes the view already exists.
 */
package com.soltavex.nlpi.view.search

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.NetworkImageView
import com.soltavex.nlpi.MainActivity
import com.soltavex.nlpi.R
import com.soltavex.nlpi.manager.AnimationFragmentManager
import com.soltavex.nlpi.manager.DataCacheManager
import com.soltavex.nlpi.manager.UserInfoManager
import com.soltavex.nlpi.module.OmniEvent
import com.soltavex.nlpi.module.booking.BookingRetrievalListFeedback
import com.soltavex.nlpi.module.hylib.HylibLoginData
import com.soltavex.nlpi.module.navi.NavigationRoutePOI
import com.soltavex.nlpi.module.navi.book_navigation.BookNavigationRoute
import com.soltavex.nlpi.module.search.BookLocationInfo
import com.soltavex.nlpi.module.search.SearchResultData
import com.soltavex.nlpi.module.user_info.favorite.TagListData
import com.soltavex.nlpi.network.NetworkManager
import com.soltavex.nlpi.network.api.LocationApi
import com.soltavex.nlpi.network.api.NLPIApi
import com.soltavex.nlpi.tool.DialogTools
import com.soltavex.nlpi.tool.NLPIText
import com.soltavex.nlpi.tool.PreferencesTools
import com.soltavex.nlpi.tool.Tools
import com.soltavex.nlpi.view.navi.BookshelfExceptionFragment
import com.soltavex.nlpi.view.navi.NaviDialogFragment
import com.soltavex.nlpi.view.user_info.borrow.RetrievalBooksFragment
import com.soltavex.nlpi.view.user_info.login.LoginFragment
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own click listener for the three filter tabs and the reset link, and as the
 * BookLocationAdapter listener, so a tap on a copy's navigate action arrives in onClickNavigate.
 */
class BookDetailInfoFragment : Fragment(), BookLocationAdapter.BookLocationListener, View.OnClickListener {

    /**
     * Must equal the literal written in newInstance, because the companion cannot read this
     * instance property; a mismatch makes the cast in onCreateView fail on a missing argument.
     */
    private val ARG_KEY_SEARCH_RESULT_DATA = "arg_key_search_result_data"
    /**
     * Together with bookPicHeightScale this gives the cover's 105:140 width-to-height ratio; a
     * card measured at 300 px wide becomes 300 * 140 / 105 = 400 px tall, using integer
     * arithmetic.
     */
    private val bookPicWidthScale = 105
    private val bookPicHeightScale = 140

    private var mContext: Context? = null
    private var mEventBus: EventBus? = null
    private var mFavoriteTV: TextView? = null
    private var mProgressBar: ProgressBar? = null
    private var mLinearLayout: LinearLayout? = null
    private var mRV: RecyclerView? = null
    private var filterLayout: LinearLayout? = null
    private var locationLayout: LinearLayout? = null
    private var episodeLayout: LinearLayout? = null
    private var statusLayout: LinearLayout? = null
    private var filterReset: TextView? = null
    private var locationTitle: TextView? = null
    private var episodeTitle: TextView? = null
    private var statusTitle: TextView? = null
    private var locationUnderline: View? = null
    private var episodeUnderline: View? = null
    private var statusUnderline: View? = null
    var checkoutHold_rl: RelativeLayout? = null
    private var queueContent: TextView? = null
    private var iconNIV: NetworkImageView? = null
    /**
     * The code sent with a hold or retrieval is picked by pickup_spinner's position, so the order
     * and count here must match the pickup_list resource shown in that spinner; a position beyond
     * index 2 would throw.
     */
    private val pickupArray = arrayOf("50640", "50643", "50642")
    /**
     * Picked by xday_spinner's position in the same way and must match xday_list's order and
     * count; with nothing saved, the spinner starts at position 7, which sends "730".
     */
    private val xdaysArray = arrayOf("30", "60", "90", "120", "180", "270", "365", "730", "0")
    private var pickup_spinner: Spinner? = null
    private var xday_spinner: Spinner? = null
    var reserveSuccess_rl: RelativeLayout? = null
    /**
     * Decides what the confirm button and the list link call. "reserve" goes to the hold API and
     * the hold list; any other value goes to the retrieval API and the retrieval list.
     * showCheckoutHoldPage and showRetrievalPage set it.
     */
    private var type: String = "reserve"
    /**
     * Holds the last value picked in whichever filter dialog is open; the three dialogs share it,
     * so a confirm adds it only when it is one of that dialog's options.
     */
    private var selectedString: String = ""
    /**
     * Comma-joined copy of detailFilterList with a trailing comma, so ["A1", "Vol2"] becomes
     * "A1,Vol2,"; filterData tests copy fields against it with a substring contains.
     */
    private var filterString: String = ""
    /**
     * Distinct, sorted option lists for the three filter dialogs, filled once in onCreateView from
     * every copy of the result.
     */
    private val locationList = arrayListOf<String>()
    private val episodeList = arrayListOf<String>()
    private val statusList = arrayListOf<String>()
    private var actionBarTitle: TextView? = null
    /**
     * The copy whose navigation was last requested, also copied to MainActivity.bookLocationInfo;
     * getBookRoute reads it with !!, so it must be set before any route call.
     */
    var mBookLocationInfo: BookLocationInfo? = null
    lateinit var mResultData: SearchResultData
    lateinit var mView: View
    /**
     * True only between onResume and onPause; network callbacks check it before opening pages that
     * need a visible fragment.
     */
    var mIsActive = false
    /**
     * Set once a favorite refresh succeeds; onDestroy then posts event type 20.
     */
    private var mIsFavoriteStatusChanged = false

    lateinit var tagDialog: Dialog
    lateinit var joinDialog: AlertDialog.Builder
    var tagList: MutableList<String>? = null

    // Book Location
    private var mIsIndoor = false
    /**
     * When true, the next location event of type 22 or 23 clears it and immediately requests a
     * route from that location.
     */
    private var mIsNaviClicked = false
    /**
     * The most recent location delivered by an event; route requests use its coordinates, or fixed
     * fallback coordinates while it is still null.
     */
    private var mLastLocation: Location? = null
    /**
     * Background looper and handler that startWaitingLocation and mRunnable use to poll for a
     * location; stopThread nulls both so the next start builds fresh ones.
     */
    private var mHandlerThread: HandlerThread? = null
    private var mHandler: Handler? = null
    /**
     * Counts the runs of mRunnable; after two runs without a location, the route falls back to
     * fixed coordinates.
     */
    private var count = 0
    /**
     * Passed to BookLocationAdapter at creation and refilled in place with clear and addAll;
     * afterwards, filter reset calls notifyDataSetChanged and filterData calls updateAdapter.
     */
    private var bookLocationInfoList = ArrayList<BookLocationInfo>()
    /**
     * Active filter values, at most one per category and at most ten in total; the confirm
     * handlers refuse additions once the size reaches 10.
     */
    private var detailFilterList = ArrayList<String>()
    private var mAdapter: BookLocationAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus throws when the same subscriber registers twice, so registration happens here
        // once per instance and is undone in onDestroy.
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault()
        }
        mEventBus!!.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Posted before unregistering, and only when updateBookLocationInfo succeeded at least
        // once.
        if (mIsFavoriteStatusChanged) {
            EventBus.getDefault().post(OmniEvent(20, ""))
        }
        if (mEventBus != null) {
            mEventBus!!.unregister(this)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the location poll so no route request fires while the fragment is not visible.
        mIsActive = false
        stopThread()
    }

    override fun onResume() {
        super.onResume()
        mIsActive = true
    }

    /**
     * Delivered on the main thread, so the branches may touch views directly. onCreateView must
     * already have run for the hold and retrieval branches, which dereference view fields with !!.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OmniEvent) {
        when (event.type) {
            22 -> {
                // The payload is cast without a check, so a type 22 or 23 event whose obj is not a
                // Location throws ClassCastException; the two types differ only in the mIsIndoor
                // value they record.
                val location: Location = event.obj as Location
                mLastLocation = location
                mIsIndoor = false
                if (mIsNaviClicked) {
                    mIsNaviClicked = false
                    this.onGetLastLocation(location)
                }
            }
            23 -> {
                val location = event.obj as Location
                mLastLocation = location
                mIsIndoor = true
                if (mIsNaviClicked) {
                    mIsNaviClicked = false
                    this.onGetLastLocation(location)
                }
            }

            // Types 44, 59 and 60 switch the screen into the hold or retrieval form; the "main"
            // variant also swaps the pickup choices.
            44 -> showCheckoutHoldPage()

            59 -> showRetrievalPage("all")

            60 -> showRetrievalPage("main")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Arguments are required; requireArguments throws IllegalStateException when the fragment
        // was given no bundle, as happens when it is not built through newInstance.
        mResultData = requireArguments().getSerializable(ARG_KEY_SEARCH_RESULT_DATA) as SearchResultData
        val bookLocationInfos = mResultData.bookLocationInfos
        // One pass over all copies builds the filter options and skips duplicates with contains. A
        // location option joins located and subLocated and needs both non-empty, so "A" and "1"
        // yield "A1" once however many copies share them. Episodes skip null, empty and the two
        // fixed literals; statuses skip null and empty.
        for (x in bookLocationInfos){
            if (!locationList.contains(x.located + x.subLocated) && x.located.isNotEmpty() && x.subLocated.isNotEmpty()) {
                locationList.add(x.located + x.subLocated)
            }
            if (x.callv != null && !episodeList.contains(x.callv) && x.callv.isNotEmpty() && x.callv != "第期" && x.callv != "第集") {
                episodeList.add(x.callv)
            }
            if (x.status != null && !statusList.contains(x.status) && x.status.isNotEmpty()) {
                statusList.add(x.status)
            }
        }
        // Natural String order, so the spinners list options alphabetically and the episode
        // dialog's sortedWith keeps the same order as this list.
        locationList.sort()
        episodeList.sort()
        statusList.sort()

        mView = inflater.inflate(R.layout.fragment_book_detail_info, container, false)

        locationLayout = mView.findViewById(R.id.locationLayout)
        episodeLayout = mView.findViewById(R.id.episodeLayout)
        statusLayout = mView.findViewById(R.id.statusLayout)
        locationTitle = mView.findViewById(R.id.locationTitle)
        episodeTitle = mView.findViewById(R.id.episodeTitle)
        statusTitle = mView.findViewById(R.id.statusTitle)
        locationUnderline = mView.findViewById(R.id.locationUnderline)
        episodeUnderline = mView.findViewById(R.id.episodeUnderline)
        statusUnderline = mView.findViewById(R.id.statusUnderline)
        filterReset = mView.findViewById(R.id.filterReset)

        // All four go to this fragment's onClick, which branches on the view id.
        locationLayout?.setOnClickListener(this)
        episodeLayout?.setOnClickListener(this)
        statusLayout?.setOnClickListener(this)
        filterReset?.setOnClickListener(this)

        // Back
        mView.findViewById<View>(R.id.fragment_book_detail_info_fl_back).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        // Home
        mView.findViewById<View>(R.id.fragment_book_detail_info_fl_home).setOnClickListener {
            // Home posts event type 19 with an empty payload, while back only pops the back stack.
            EventBus.getDefault().post(
                OmniEvent(
                    19,
                    ""
                )
            )
        }

        iconNIV = mView.findViewById(R.id.fragment_book_detail_info_niv)
        // The no-picture icon serves as both placeholder and error image, so a failing URL still
        // shows it.
        NetworkManager.getInstance().setNetworkImage(
            mContext, iconNIV, mResultData.imageUrl,
            R.mipmap.icon_book_no_pic, R.mipmap.icon_book_no_pic
        )

        actionBarTitle = mView.findViewById(R.id.fragment_book_detail_info_tv_action_bar_title)
        // Text
        mView.findViewById<TextView>(R.id.fragment_book_detail_info_tv_book_title).text =
            getString(
                R.string.book_detail_info_text_book_name,
                mResultData.head
            )
        mView.findViewById<TextView>(R.id.fragment_book_detail_info_tv_author).text =
            getString(
                R.string.book_detail_info_text_author,
                mResultData.text
            )
        mView.findViewById<TextView>(R.id.fragment_book_detail_info_tv_imprint).text =
            getString(
                R.string.book_detail_info_text_imprint,
                mResultData.imprint
            )
        mView.findViewById<TextView>(R.id.fragment_book_detail_info_tv_isbn).text =
            getString(
                R.string.book_detail_info_text_isbn,
                mResultData.isbn
            )

        // Favorite
        mFavoriteTV = mView.findViewById(R.id.fragment_book_detail_info_tv_favorite)
        mProgressBar = mView.findViewById(R.id.fragment_book_detail_info_progress_bar)
        // The initial favorite state comes from the result passed in; the progress bar is hidden
        // straight away because no request is pending yet.
        setFavoriteStatus(mResultData)
        mProgressBar!!.visibility = View.GONE
        mFavoriteTV!!.visibility = View.VISIBLE
        mFavoriteTV!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                clickFavorite()
            }

        })
        val cardView =
            mView.findViewById<CardView>(R.id.fragment_book_detail_info_cv)

        // Book Picture layout params
        val bookContentLayout =
            mView.findViewById<View>(R.id.fragment_book_detail_info_rl_content)
        val shelfIV =
            mView.findViewById<ImageView>(R.id.fragment_book_detail_info_iv_shelf)
        // Sizing waits for a layout pass, because measured widths are zero before one.
        setBookPicLayoutParams(bookContentLayout, shelfIV, cardView)

        mLinearLayout =
            mView.findViewById(R.id.fragment_book_detail_info_ll_info_desc)
        checkoutHold_rl =
            mView.findViewById(R.id.fragment_book_detail_info_hold_rl)

        queueContent =
            mView.findViewById(R.id.fragment_book_detail_info_queue_content)
        filterLayout =
            mView.findViewById(R.id.fragment_book_detail_info_filter)

        mRV = mView.findViewById(R.id.fragment_book_detail_info_rv)
        mRV!!.layoutManager = LinearLayoutManager(mContext)
        val itemDecoration =
            DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL)
        // The divider is filled from a colour resource and given a height of one pixel.
        val divider = GradientDrawable()
        divider.setColor(ContextCompat.getColor(mContext!!, R.color.gray_e6))
        divider.setSize(0, 1)
        itemDecoration.setDrawable(divider)
        mRV!!.addItemDecoration(itemDecoration)
        // The list shown first comes from correctBookLocationInfoList, while filter reset and
        // filterData rebuild it from bookLocationInfos.
        bookLocationInfoList.clear()
        bookLocationInfoList.addAll(mResultData.correctBookLocationInfoList)
        // Created only once, receiving bookLocationInfoList and this fragment as its listener.
        if (mAdapter == null) {
            mAdapter = BookLocationAdapter(
                mContext,
                bookLocationInfoList,
                this
            )
        }
        // Reads index 0 directly, so the list must be non-empty or this throws. When the first
        // copy's subLocatedCode is "302", the cover is replaced by an image built from that copy's
        // ms_image.
        if (bookLocationInfoList[0].subLocatedCode == "302") {
            NetworkManager.getInstance().setNetworkImage(
                mContext, iconNIV, NetworkManager.getBaseUrl() + "upload/magazine_shelf/" + bookLocationInfoList[0].ms_image,
                R.mipmap.icon_book_no_pic, R.mipmap.icon_book_no_pic
            )
        }
        mRV!!.adapter = mAdapter


        // Labels shown in the two spinners; their positions index pickupArray and xdaysArray, so
        // each resource must have the same length and order as its array.
        val pickup_list = resources.getStringArray(R.array.pickup_list)
        val xday_list = resources.getStringArray(R.array.xday_list)


        pickup_spinner = mView.findViewById(R.id.fragment_book_detail_info_pickup_content)
        xday_spinner = mView.findViewById(R.id.fragment_book_detail_info_xday_content)
        val pickup_adapter = ArrayAdapter(
            requireActivity() as Context,
            R.layout.item_checkout_hold_list, pickup_list
        )
        val xday_adapter = ArrayAdapter(
            requireActivity() as Context,
            R.layout.item_checkout_hold_list, xday_list
        )
        pickup_spinner!!.adapter = pickup_adapter
        xday_spinner!!.adapter = xday_adapter
        // Saved positions are restored with toInt, so the stored value must be numeric; with
        // nothing saved, the retention spinner starts at 7 and the pickup spinner at 0.
        val xday = PreferencesTools.getInstance().getProperty(
            activity,
            "key_preferences_xday"
        )
        if (xday == null) {
            xday_spinner!!.setSelection(7)
        } else {
            xday_spinner!!.setSelection(xday.toInt())
        }

        val pickup = PreferencesTools.getInstance().getProperty(
            activity,
            "key_preferences_pickup"
        )
        if (pickup == null) {
            pickup_spinner!!.setSelection(0)
        } else {
            pickup_spinner!!.setSelection(pickup.toInt())
        }

        reserveSuccess_rl = mView.findViewById(R.id.fragment_book_detail_info_reserve_success_rl)
        // Confirm sends the copy at BookLocationAdapter.holdPosition with the codes for the chosen
        // spinner positions. getUserInfo is dereferenced with !!, so the user must be logged in.
        // type picks hold or retrieval, and only retrieval also sends the email.
        mView.findViewById<View>(R.id.fragment_book_detail_info_checkout_yes)
            .setOnClickListener {
                if (type == "reserve") {
                    NLPIApi.getInstance().getHywebHoldV2(
                        activity, UserInfoManager.getInstance()
                            .getUserInfo(activity)!!.accountEncrypt,
                        UserInfoManager.getInstance()
                            .getUserInfo(activity)!!.passwordEncrypt,
                        bookLocationInfoList[BookLocationAdapter.holdPosition].id,
                        xdaysArray[xday_spinner!!.selectedItemPosition],
                        pickupArray[pickup_spinner!!.selectedItemPosition],
                        ReserveHoldListener(this)
                    )
                } else {
                    NLPIApi.getInstance().getHywebRetrieval(
                        activity, UserInfoManager.getInstance()
                            .getUserInfo(activity)!!.accountEncrypt,
                        UserInfoManager.getInstance()
                            .getUserInfo(activity)!!.passwordEncrypt,
                        bookLocationInfoList[BookLocationAdapter.holdPosition].id,
                        xdaysArray[xday_spinner!!.selectedItemPosition],
                        pickupArray[pickup_spinner!!.selectedItemPosition],
                        UserInfoManager.getInstance()
                            .getUserInfo(activity)!!.email,
                        RetrievalCheckoutListener(this)
                    )
                }

                // Positions are saved after the request is issued, whatever its result, so the
                // next visit restores the same choices.
                PreferencesTools.getInstance().saveProperty(
                    activity, "key_preferences_xday",
                    xday_spinner!!.selectedItemPosition
                )
                PreferencesTools.getInstance().saveProperty(
                    activity, "key_preferences_pickup",
                    pickup_spinner!!.selectedItemPosition
                )
            }

        mView.findViewById<View>(R.id.fragment_book_detail_info_checkout_no)
            .setOnClickListener {
                requireActivity().supportFragmentManager.popBackStack()
            }

        mView.findViewById<View>(R.id.fragment_book_detail_info_reserve_homepage_title)
            .setOnClickListener {
                EventBus.getDefault().post(
                    OmniEvent(
                        19,
                        ""
                    )
                )
            }

        // Opens the list that matches the current type.
        mView.findViewById<View>(R.id.fragment_book_detail_info_reserve_list_title)
            .setOnClickListener {
                if (type == "reserve") {
                    // 取得Token
                    getReserveDataAndOpenPage()
                } else {
                    getRetrievalDataAndOpenPage()
                }
            }
        return mView
    }

    /**
     * Works in two steps: hylibLogin supplies an appToken, then a non-cancelable spinner dialog
     * appears and the hold list is requested with that token, with the dialog handed to
     * HoldListListener along with this fragment. A signed-out user gets a note whose callback
     * opens the login page.
     */
    private fun getReserveDataAndOpenPage() {
        if (UserInfoManager.getInstance().isLoggedIn(activity)) {
            val userLoginInfo = UserInfoManager.getInstance()
                .getUserInfo(activity)
            NLPIApi.getInstance().hylibLogin(
                activity,
                userLoginInfo!!.accountEncrypt,
                userLoginInfo.passwordEncrypt,
                object : NetworkManager.NetworkManagerListener<HylibLoginData> {
                    override fun onSucceed(hylibLoginData: HylibLoginData?) {
                        // Shown only once the login callback succeeds; requireActivity throws if
                        // the fragment has detached by then.
                        val dialog = ProgressDialog(requireActivity() as Context)
                        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.setCancelable(false)
                        dialog.setMessage(null)
                        dialog.show()
                        NLPIApi.getInstance().getHywebHoldListV4(
                            activity,
                            userLoginInfo.accountEncrypt,
                            userLoginInfo.passwordEncrypt,
                            hylibLoginData!!.appToken,
                            HoldListListener(dialog, this@BookDetailInfoFragment)
                        )
                    }

                    override fun onFail(errorMsg: String, isProcessPage: Boolean) {
                        DialogTools.getInstance().showErrorMessage(
                            activity,
                            R.string.error_dialog_title_text_normal, errorMsg
                        )
                        if (errorMsg == getString(R.string.dialog_message_invalid_user)) {
                            UserInfoManager.getInstance()
                                .userLoggedout(activity)
                        }
                    }
                })
        } else {
            DialogTools.getInstance().showErrorMessage(
                activity,
                R.string.dialog_title_text_note, R.string.dialog_message_no_login
            ) { _ ->
                val loginFragment = LoginFragment.newInstance()
                openFragmentPage(loginFragment, "fragment_tag_login")
            }
        }
    }

    /**
     * Fetches the user's retrieval list and opens RetrievalBooksFragment with its process_book
     * data, only while the fragment is active and the feedback status is true.
     */
    private fun getRetrievalDataAndOpenPage() {
        if (UserInfoManager.getInstance().isLoggedIn(activity)) {
            val userInfo =
                UserInfoManager.getInstance().getUserInfo(activity)
            NLPIApi.getInstance().getHywebRetrievalList(
                activity,
                userInfo!!.accountEncrypt,
                userInfo.passwordEncrypt,
                object :
                    NetworkManager.NetworkManagerListener<BookingRetrievalListFeedback> {
                    override fun onSucceed(feedback: BookingRetrievalListFeedback?) {
                        DialogTools.getInstance()
                            .dismissProgress(activity)
                        if (mIsActive) {
                            if (feedback!!.status) {
                                openFragmentPage(
                                    RetrievalBooksFragment.newInstance(
                                        feedback.data.process_book
                                    ), RetrievalBooksFragment.TAG
                                )
                            }
                        }
                    }

                    override fun onFail(errorMsg: String, isUserInvalid: Boolean) {
                        DialogTools.getInstance().showErrorMessage(
                            activity,
                            R.string.error_dialog_title_text_normal, errorMsg
                        )
                        // An invalid user is detected by comparing the message text with the
                        // localized string, and is then logged out.
                        if (errorMsg == getString(R.string.dialog_message_invalid_user)) {
                            UserInfoManager.getInstance()
                                .userLoggedout(activity)
                        }
                    }
                })
        } else {
            DialogTools.getInstance().showErrorMessage(
                activity,
                R.string.dialog_title_text_note, R.string.dialog_message_no_login,
                object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface) {
                        openFragmentPage(
                            LoginFragment.newInstance(),
                            "fragment_tag_login"
                        )
                    }
                })
        }
    }

    /**
     * Every sub-page is added into the container R.id.fragment_book_detail_info_fl through
     * AnimationFragmentManager, so it layers inside this fragment's own layout.
     */
    fun openFragmentPage(fragment: Fragment?, tag: String?) {
        AnimationFragmentManager.getInstance().addFragmentPage(
            activity, R.id.fragment_book_detail_info_fl, fragment, tag
        )
    }

    /**
     * Runs as a chained layout pass: the card is first sized to the 105:140 ratio from its
     * measured width, then setShelfUnderPicLayoutParams positions the shelf image once the content
     * has laid out again.
     */
    private fun setBookPicLayoutParams(
        bookContentLayout: View,
        shelfIV: ImageView,
        cardView: CardView
    ) {
        cardView.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed first so the listener runs once; setting layoutParams triggers
                    // another layout pass, which would otherwise call it again.
                    removeOnGlobalLayoutListener(cardView, this)

                    val layoutParams =
                        cardView.layoutParams as FrameLayout.LayoutParams
                    layoutParams.width = cardView.measuredWidth
                    layoutParams.height =
                        (cardView.measuredWidth * bookPicHeightScale / bookPicWidthScale)
                    cardView.layoutParams = layoutParams

                    setShelfUnderPicLayoutParams(bookContentLayout, shelfIV, cardView)
                }
            })
    }

    /**
     * Places the shelf image under the resized cover by setting its top margin to the content's
     * measured height plus the pixel value of 20 dp minus that of 5 dp. With content 400 px tall
     * and those values at 40 and 10 px, the margin is 430 px.
     */
    private fun setShelfUnderPicLayoutParams(
        bookContentLayout: View,
        shelfIV: ImageView,
        cardView: CardView
    ) {
        bookContentLayout.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    removeOnGlobalLayoutListener(bookContentLayout, this)

                    val layoutParams = shelfIV.layoutParams as RelativeLayout.LayoutParams
                    layoutParams.setMargins(
                        0,
                        bookContentLayout.measuredHeight + Tools.getInstance()
                            .dpToIntPx(mContext, 20.0f) - Tools.getInstance()
                            .dpToIntPx(mContext, 5.0f),
                        0, 0
                    )
                    shelfIV.layoutParams = layoutParams
                }
            })
    }

    private fun removeOnGlobalLayoutListener(
        view: View,
        listener: ViewTreeObserver.OnGlobalLayoutListener
    ) {
        view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }

    /**
     * Loads the user's tag categories by barcode and lists them in a dialog sized to fit every
     * row. A tap asks for confirmation, then saves the collection with MainActivity.hylibToken,
     * the result's irn and the tapped index. The new-tag link goes to NewTagClickListener, and
     * signed-out users get a note that opens the login page on dismiss.
     */
    private fun clickFavorite() {
        if (UserInfoManager.getInstance()
                .isLoggedIn(activity)
        ) {
            val userInfo =
                UserInfoManager.getInstance().getUserInfo(activity)
            NLPIApi.getInstance().getTagList(
                activity,
                userInfo!!.barcode,
                object :
                    NetworkManager.NetworkManagerListener<Array<TagListData>> {
                    override fun onSucceed(data: Array<TagListData>?) {
                        // Rebuilt on every success, so the dialog lists only the categories just
                        // returned, in their returned order.
                        tagList = ArrayList()
                        for (x in data!!) {
                            tagList!!.add(x.cate_name)
                        }
                        val factory =
                            activity!!.baseContext.getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE
                            ) as LayoutInflater
                        val view: View = factory.inflate(R.layout.dialog_tag_list, null)
                        val listView: ListView = view.findViewById(R.id.menu_list)
                        listView.dividerHeight = 0
                        if (tagList != null) {
                            listView.adapter =
                                menuAdapter(
                                    requireActivity() as Context, tagList!!
                                )
                        }
                        // Must run after the adapter is set, because it measures every row and
                        // returns early when there is no adapter.
                        setListViewHeightBasedOnChildren(listView)
                        tagDialog =
                            Dialog(activity!! as Context)
                        tagDialog.setContentView(view)
                        tagDialog.window!!.setBackgroundDrawableResource(
                            android.R.color.transparent
                        )
                        tagDialog.show()
                        listView.onItemClickListener =
                            AdapterView.OnItemClickListener { _, _, i, _ ->
                                joinDialog =
                                    AlertDialog.Builder(activity!! as Context)
                                joinDialog.setTitle(R.string.dialog_title_text_note)
                                // The message embeds the tapped category name; i is the same index
                                // handed to CollectionSaveListener.
                                joinDialog.setMessage("加入「" + tagList!![i] + "」?")
                                joinDialog.setPositiveButton(
                                    R.string.dialog_button_join
                                ) { _, _ ->
                                    NLPIApi.getInstance().saveCollection(
                                        activity,
                                        MainActivity.hylibToken,
                                        mResultData.irn,
                                        CollectionSaveListener(
                                            this@BookDetailInfoFragment,
                                            i
                                        )
                                    )
                                }
                                joinDialog.setNegativeButton(
                                    R.string.dialog_button_cancel,
                                    CollectionCancelListener()
                                )
                                joinDialog.show()
                            }
                        view.findViewById<View>(R.id.dialog_tag_list_new_tag_tv).setOnClickListener(
                            NewTagClickListener(
                                this@BookDetailInfoFragment
                            )
                        )
                    }

                    override fun onFail(errorMsg: String, isProcessPage: Boolean) {
                        DialogTools.getInstance().showErrorMessage(
                            activity,
                            R.string.error_dialog_title_text_normal, errorMsg
                        )
                        if (errorMsg == getString(R.string.dialog_message_invalid_user)) {
                            UserInfoManager.getInstance()
                                .userLoggedout(activity)
                        }
                    }
                })
        } else {
            DialogTools.getInstance().showErrorMessage(
                activity,
                R.string.dialog_title_text_note, R.string.dialog_message_no_login,
                object : DialogInterface.OnDismissListener {
                    override fun onDismiss(p0: DialogInterface) {
                        val loginFragment = LoginFragment.newInstance()
                        openFragmentPage(loginFragment, "fragment_tag_login")
                    }

                })
        }
    }

    /**
     * The three filter branches share one pattern: a non-cancelable dialog holds a spinner of that
     * category's options, and on confirm the category's previous value is replaced by the pick and
     * the list is refiltered. Reset undoes all of it.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.locationLayout -> {
                // 20 dp converted with the system density, used as the spinner's left and right
                // padding inside the dialog.
                val px = dpToPx(20)
                val alertDialog = AlertDialog.Builder(requireActivity() as Context)
                alertDialog.setTitle("以館藏地找書")
                alertDialog.setMessage("選擇館藏地")
                // Layout params
                val layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                // Spinner
                val mAdapter =
                    ArrayAdapter(
                        requireActivity() as Context,
                        R.layout.spinner_style,
                        locationList
                    )
                // Spinner
                val mSpinner = Spinner(requireActivity() as Context)
                mSpinner.setLayoutParams(layoutParams)
                mSpinner.setBackgroundResource(R.drawable.solid_round_rectangle_olive_green_stroke)
                mSpinner.adapter = mAdapter
                // Spinner item selected listener
                mSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View, position: Int, id: Long
                    ) {
                        selectedString = (locationList[position])
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }
                }
                // Reads Spinner's private field mPopup by reflection to cap the dropdown at 800
                // px; if the field is absent or inaccessible, the RuntimeException propagates out
                // of onClick.
                try {
                    val popup = Spinner::class.java.getDeclaredField("mPopup")
                    popup.isAccessible = true
                    // Set popupWindow height (px)
                    val popupWindow = popup[mSpinner] as ListPopupWindow
                    popupWindow.height = 800
                } catch (e: NoSuchFieldException) {
                    throw RuntimeException(e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(e)
                }
                alertDialog.setView(mSpinner, px, 0, px, 0)
                alertDialog.setCancelable(false)
                // The size check runs before this category's old value is removed, so with ten
                // filters stored, every pick is refused.
                alertDialog.setPositiveButton(R.string.confirm) { _, _ ->
                    if (detailFilterList.size == 10) {
                        DialogTools.getInstance().showErrorMessage(
                            requireActivity() as Context,
                            "提 示", "僅限選擇10個條件"
                        )
                    } else if (locationList.contains(selectedString)) {
                        locationTitle?.setTextColor(
                            ContextCompat.getColor(
                                requireActivity() as Context,
                                R.color.green_67
                            )
                        )
                        // The green title and visible underline mark the category active;
                        // filterData reads the underline's visibility to decide which categories
                        // to test.
                        locationUnderline?.visibility = View.VISIBLE
                        // Removing every location option first keeps at most one location in the
                        // list. With ["A1", "Vol2"] and a new pick "B3", "A1" is removed and "B3"
                        // appended, giving filterString "Vol2,B3,".
                        for (name: String in locationList) {
                            detailFilterList.remove(name)
                        }
                        if (!detailFilterList.contains(selectedString)) {
                            detailFilterList.add(selectedString)
                        }
                        filterString = ""
                        for (name in detailFilterList) {
                            filterString += "$name,"
                        }
                        filterData()
                    }
                }
                alertDialog.setNegativeButton(R.string.dialog_button_cancel) { _, _ ->
                }
                alertDialog.show()
            }
            // Follows the same flow as the location branch, over episodeList; the adapter and
            // onItemSelected each sort a copy, so a position maps to the same value in both.
            R.id.episodeLayout -> {
                val px = dpToPx(20)
                val alertDialog = AlertDialog.Builder(requireActivity() as Context)
                alertDialog.setTitle("以集/期數找書")
                alertDialog.setMessage("選擇集/期數")
                // Layout params
                val layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                // Spinner
                val mAdapter =
                    ArrayAdapter(
                        requireActivity() as Context,
                        R.layout.spinner_style,
                        episodeList.sortedWith(compareBy { it })
                    )
                // Spinner
                val mSpinner = Spinner(requireActivity() as Context)
                mSpinner.setLayoutParams(layoutParams)
                mSpinner.setBackgroundResource(R.drawable.solid_round_rectangle_olive_green_stroke)
                mSpinner.adapter = mAdapter
                // Spinner item selected listener
                mSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View, position: Int, id: Long
                    ) {
                        // Sorted again on each selection to match the adapter's order; since
                        // episodeList was already sorted, this equals episodeList[position].
                        selectedString = (episodeList.sortedWith(compareBy { it })[position])
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }
                }
                try {
                    val popup = Spinner::class.java.getDeclaredField("mPopup")
                    popup.isAccessible = true
                    // Set popupWindow height (px)
                    val popupWindow = popup[mSpinner] as ListPopupWindow
                    popupWindow.height = 800
                } catch (e: NoSuchFieldException) {
                    throw RuntimeException(e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(e)
                }
                alertDialog.setView(mSpinner, px, 0, px, 0)
                alertDialog.setCancelable(false)
                alertDialog.setPositiveButton(R.string.confirm) { _, _ ->
                    if (detailFilterList.size == 10) {
                        DialogTools.getInstance().showErrorMessage(
                            requireActivity() as Context,
                            "提 示", "僅限選擇10個條件"
                        )
                    } else if (episodeList.contains(selectedString)) {
                        episodeTitle?.setTextColor(
                            ContextCompat.getColor(
                                requireActivity() as Context,
                                R.color.green_67
                            )
                        )
                        episodeUnderline?.visibility = View.VISIBLE
                        for (name: String in episodeList) {
                            detailFilterList.remove(name)
                        }
                        if (!detailFilterList.contains(selectedString)) {
                            detailFilterList.add(selectedString)
                        }
                        filterString = ""
                        for (name in detailFilterList) {
                            filterString += "$name,"
                        }
                        filterData()
                    }
                }
                alertDialog.setNegativeButton(R.string.dialog_button_cancel) { _, _ ->
                }
                alertDialog.show()
            }
            // Follows the same flow again over statusList and marks the status tab active.
            R.id.statusLayout -> {
                val px = dpToPx(20)
                val alertDialog = AlertDialog.Builder(requireActivity() as Context)
                alertDialog.setTitle("以狀態找書")
                alertDialog.setMessage("選擇狀態")
                // Layout params
                val layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                // Spinner
                val mAdapter =
                    ArrayAdapter(
                        requireActivity() as Context,
                        R.layout.spinner_style,
                        statusList
                    )
                // Spinner
                val mSpinner = Spinner(requireActivity() as Context)
                mSpinner.setLayoutParams(layoutParams)
                mSpinner.setBackgroundResource(R.drawable.solid_round_rectangle_olive_green_stroke)
                mSpinner.adapter = mAdapter
                // Spinner item selected listener
                mSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View, position: Int, id: Long
                    ) {
                        selectedString = (statusList[position])
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }
                }
                try {
                    val popup = Spinner::class.java.getDeclaredField("mPopup")
                    popup.isAccessible = true
                    // Set popupWindow height (px)
                    val popupWindow = popup[mSpinner] as ListPopupWindow
                    popupWindow.height = 800
                } catch (e: NoSuchFieldException) {
                    throw RuntimeException(e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(e)
                }
                alertDialog.setView(mSpinner, px, 0, px, 0)
                alertDialog.setCancelable(false)
                alertDialog.setPositiveButton(R.string.confirm) { _, _ ->
                    if (detailFilterList.size == 10) {
                        DialogTools.getInstance().showErrorMessage(
                            requireActivity() as Context,
                            "提 示", "僅限選擇10個條件"
                        )
                    } else if (statusList.contains(selectedString)) {
                        statusTitle?.setTextColor(
                            ContextCompat.getColor(
                                requireActivity() as Context,
                                R.color.green_67
                            )
                        )
                        statusUnderline?.visibility = View.VISIBLE
                        for (name: String in statusList) {
                            detailFilterList.remove(name)
                        }
                        if (!detailFilterList.contains(selectedString)) {
                            detailFilterList.add(selectedString)
                        }
                        filterString = ""
                        for (name in detailFilterList) {
                            filterString += "$name,"
                        }
                        filterData()
                    }
                }
                alertDialog.setNegativeButton(R.string.dialog_button_cancel) { _, _ ->
                }
                alertDialog.show()
            }
            // Does nothing when no filter is stored. Otherwise it clears the filters, greys all
            // three titles, hides their underlines so every category counts as inactive, and
            // refills the list with every copy from bookLocationInfos.
            R.id.filterReset -> {
                if (detailFilterList.isNotEmpty()) {
                    detailFilterList.clear()
                    filterString = ""
                    locationTitle?.setTextColor(
                        ContextCompat.getColor(
                            requireActivity() as Context,
                            R.color.gray_4a
                        )
                    )
                    locationUnderline?.visibility = View.GONE
                    episodeTitle?.setTextColor(
                        ContextCompat.getColor(
                            requireActivity() as Context,
                            R.color.gray_4a
                        )
                    )
                    episodeUnderline?.visibility = View.GONE
                    statusTitle?.setTextColor(
                        ContextCompat.getColor(
                            requireActivity() as Context,
                            R.color.gray_4a
                        )
                    )
                    statusUnderline?.visibility = View.GONE
                    bookLocationInfoList.clear()
                    bookLocationInfoList.addAll(mResultData.bookLocationInfos)
                    mAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    companion object {
        const val TAG = "fragment_tag_book_detail_info"

        /**
         * Stores the result under the same literal as ARG_KEY_SEARCH_RESULT_DATA, which
         * onCreateView reads back.
         */
        @JvmStatic
        fun newInstance(resultData: SearchResultData) =
            BookDetailInfoFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("arg_key_search_result_data", resultData)
                }
            }

        @JvmStatic
        fun dpToPx(dp: Int): Int {
            val density = Resources.getSystem().displayMetrics.density
            return (dp * density).toInt()
        }

        @JvmStatic
        fun setListViewHeightBasedOnChildren(listView: ListView) {
            val listAdapter = listView.adapter ?: return
            var totalHeight = listView.paddingTop + listView.paddingBottom
            for (i in 0 until listAdapter.count) {
                val listItem = listAdapter.getView(i, null, listView)
                // Rows built without a parent carry no layout params, so ViewGroup rows get
                // wrap-content AbsListView params before measuring.
                if (listItem is ViewGroup) {
                    listItem.layoutParams = AbsListView.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                }
                listItem.measure(0, 0)
                totalHeight += listItem.measuredHeight
            }
            val params = listView.layoutParams
            params.height = (totalHeight + (listView.dividerHeight * (listAdapter.count - 1)))
            listView.layoutParams = params
        }
    }

    /**
     * Adapter for the tag dialog, with one item_menu_list row per category name and the position
     * as id.
     */
    inner class menuAdapter(
        var context: Context,
        var data: List<String>
    ) : BaseAdapter() {
        private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int {
            return data.size
        }

        override fun getItem(position: Int): Any {
            return data[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A recycled row is reused and only its title is rewritten; a new row is inflated without
         * a parent, which setListViewHeightBasedOnChildren accounts for.
         */
        override fun getView(position: Int, view: View?, p2: ViewGroup): View {
            var mView = view
            if (view == null) {
                mView = inflater.inflate(R.layout.item_menu_list, null)
                val itemTitleTV: TextView? = mView?.findViewById(R.id.item_menu_list_title)
                itemTitleTV?.text = data[position]
            } else {
                val itemTitleTV: TextView? = mView?.findViewById(R.id.item_menu_list_title)
                itemTitleTV?.text = data[position]
            }
            return mView!!
        }
    }

    /**
     * Refreshes the favorite state by searching again by irn with the user's server token and
     * device id; a signed-out user only gets the favorite button back in place of the progress
     * bar. On success it marks the change for onDestroy, redraws the button and shows one of two
     * notes by isFavorite. On failure, DismissOnFail handles the error dialog's dismissal.
     */
    fun updateBookLocationInfo() {
        if (!UserInfoManager.getInstance().isLoggedIn(activity)) {
            mProgressBar!!.visibility = View.GONE
            mFavoriteTV!!.visibility = View.VISIBLE
            return
        }
        val deviceId: String = NetworkManager.getInstance().getDeviceId(mContext)
        val serverLoginToken: String =
            UserInfoManager.getInstance().getUserInfo(activity)!!
                .serverLoginToken
        NLPIApi.getInstance().searchByIRN(activity,
            mResultData.irn,
            serverLoginToken,
            deviceId,
            object : NetworkManager.NetworkManagerListener<SearchResultData> {
                override fun onSucceed(data: SearchResultData?) {
                    mProgressBar!!.visibility = View.GONE
                    mFavoriteTV!!.visibility = View.VISIBLE
                    mIsFavoriteStatusChanged = true
                    setFavoriteStatus(data)
                    if (data!!.isFavorite()) {
                        DialogTools.getInstance()
                            .showErrorMessage(context, R.string.dialog_title_text_note, "收藏成功")
                    } else {
                        DialogTools.getInstance()
                            .showErrorMessage(context, R.string.dialog_title_text_note, "收藏失敗")
                    }
                }

                override fun onFail(errorMsg: String, isServiceReturnError: Boolean) {
                    DialogTools.getInstance().showErrorMessage(
                        activity,
                        R.string.error_dialog_title_text_normal, errorMsg,
                        DismissOnFail(errorMsg, this@BookDetailInfoFragment)
                    )
                }
            })
    }

    /**
     * Both the text and the left drawable follow isFavorite; a null result throws at the !!.
     */
    private fun setFavoriteStatus(resultData: SearchResultData?) {
        mFavoriteTV!!.setText(
            if (resultData!!.isFavorite()) {
                R.string.book_detail_info_page_btn_in_favorite
            } else {
                R.string.book_detail_info_page_btn_favorite
            }
        )
        mFavoriteTV!!.setCompoundDrawablesWithIntrinsicBounds(
            if (resultData.isFavorite()) {
                R.drawable.icon_favorite_solid
            } else {
                R.drawable.icon_favorite_hollow
            }, 0, 0, 0
        )
    }

    /**
     * Called by BookLocationAdapter when a copy's navigate action is tapped. Copies with
     * subLocatedCode "302" request an indoor route from their ap_id. All others request a
     * bookshelf route from the location, call number parts and reserved flag.
     */
    override fun onClickNavigate(bookLocationInfo: BookLocationInfo) {
        mBookLocationInfo = bookLocationInfo
        MainActivity.bookLocationInfo = bookLocationInfo

        // Magazine shelf
        if (mBookLocationInfo!!.subLocatedCode == "302") {
            // Until a location event arrives, fixed fallback coordinates are used, the same pair
            // used everywhere in this class.
            val latitude = if (mLastLocation != null) mLastLocation!!.latitude else NLPIText.START_LOCATION_LAT
            val longitude = if (mLastLocation != null) mLastLocation!!.longitude else NLPIText.START_LOCATION_LNG
            LocationApi.getInstance().getUserLocationToIndoorPRoute(
                requireActivity(),
                mBookLocationInfo!!.ap_id,
                latitude,
                longitude,
                DataCacheManager.getInstance().getUserCurrentFloorLevel(activity),
                "normal",
                object : NetworkManager.NetworkManagerListener<Array<@JvmSuppressWildcards NavigationRoutePOI>> {
                    override fun onSucceed(routePOIs: Array<NavigationRoutePOI>) {
                        // Route points go straight to NaviDialogFragment together with the copy
                        // and the result.
                        NaviDialogFragment.newInstance(routePOIs, mBookLocationInfo!!, mResultData)
                            .show(requireActivity().supportFragmentManager, "NaviDialogFragment")
                    }

                    override fun onFail(errorMsg: String, isProcessPage: Boolean) {
                        DialogTools.getInstance().showErrorMessage(
                            activity,
                            R.string.error_dialog_title_text_normal, errorMsg
                        )
                    }
                })
        } else {
            // isReserved is sent as "Y" or "N".
            LocationApi.getInstance().getBookNavigationRoute(
                requireActivity(),
                mBookLocationInfo!!.locatedCode,
                mBookLocationInfo!!.subLocatedCode,
                mBookLocationInfo!!.classStr,
                if (mLastLocation != null) mLastLocation!!.latitude else NLPIText.START_LOCATION_LAT,
                if (mLastLocation != null) mLastLocation!!.longitude else NLPIText.START_LOCATION_LNG,
                mBookLocationInfo!!.sfx,
                mBookLocationInfo!!.col,
                DataCacheManager.getInstance().getUserCurrentFloorLevel(),
                if (mBookLocationInfo!!.isReserved) "Y" else "N",
                "normal",
                object : NetworkManager.NetworkManagerListener<BookNavigationRoute> {
                    override fun onSucceed(route: BookNavigationRoute?) {
                        // Ignored once the fragment is no longer active; otherwise success needs
                        // result to be exactly "true". A route with neither errorMessage nor text
                        // opens the navigation dialog, either one present opens
                        // BookshelfExceptionFragment, and any other case shows the JSON-parse error text.
                        if (!mIsActive) return
                        if (route!!.result != null && route.result == "true") {
                            if (TextUtils.isEmpty(route.errorMessage) && TextUtils.isEmpty(
                                    route.text
                                )
                            ) {
                                NaviDialogFragment.newInstance(
                                    route,
                                    mBookLocationInfo!!,
                                    mResultData
                                )
                                    .show(
                                        requireActivity().supportFragmentManager,
                                        "NaviDialogFragment"
                                    )
                            } else {
                                openFragmentPage(
                                    BookshelfExceptionFragment.newInstance(
                                        route
                                    ),
                                    "fragment_tag_bookshelf_exception"
                                )
                            }
                        } else {
                            DialogTools.getInstance()
                                .dismissProgress(activity)
                            DialogTools.getInstance().showErrorMessage(
                                activity,
                                R.string.error_dialog_title_text_normal,
                                R.string.error_dialog_title_text_json_parse_error
                            )
                        }
                    }

                    override fun onFail(errorMsg: String, isProcessPage: Boolean) {
                        DialogTools.getInstance()
                            .dismissProgress(activity)
                        // An empty error message is replaced by the JSON-parse error text, so the
                        // dialog never has a blank body.
                        DialogTools.getInstance().showErrorMessage(
                            activity, getString(R.string.error_dialog_title_text_normal), if (TextUtils.isEmpty(
                                    errorMsg
                                )
                            )
                                getString(R.string.error_dialog_title_text_json_parse_error)
                            else errorMsg
                        )
                    }
                })
        }
    }

    /**
     * Interrupts and quits the looper thread and drops pending mRunnable posts; nulling both
     * fields lets startWaitingLocation build a new thread, since a started thread cannot start
     * again.
     */
    private fun stopThread() {
        if (mHandlerThread != null) {
            mHandlerThread!!.interrupt()
            mHandlerThread!!.quit()
            mHandlerThread = null
        }
        if (mHandler != null) {
            mHandler!!.removeCallbacks(mRunnable)
            mHandler = null
        }
    }

    /**
     * Polls on the background handler every 3 s. Once a location exists, it stops polling,
     * resolves building and floor from the cached floor plan id, and routes from there, or from
     * the fallback point on floor "1" when no building matches. Without a location, run 1 reposts
     * and run 2 gives up with the fallback, about 6 s after start.
     */
    private val mRunnable: Runnable = object : Runnable {
        override fun run() {
            count++
            if (mLastLocation != null) {
                stopThread()
                val userCurrentFloorPlanId = DataCacheManager.getInstance().userCurrentFloorPlanId
                val buildingId = DataCacheManager.getInstance().getBuildingIdByFloorPlanId(
                    activity,
                    userCurrentFloorPlanId
                )
                // userFloor is dereferenced with !!, so a building id without a matching floor
                // throws on the background thread.
                if (!TextUtils.isEmpty(buildingId)) {
                    val userFloor = DataCacheManager.getInstance().getBuildingFloor(
                        activity, buildingId, userCurrentFloorPlanId
                    )
                    getBookRoute(
                        mLastLocation!!.latitude,
                        mLastLocation!!.longitude,
                        userFloor!!.number,
                        true
                    )
                } else {
                    getBookRoute(NLPIText.START_LOCATION_LAT, NLPIText.START_LOCATION_LNG, "1", false)
                }
            } else {
                if (count >= 2) {
                    stopThread()
                    getBookRoute(NLPIText.START_LOCATION_LAT, NLPIText.START_LOCATION_LNG, "1", false)
                } else {
                    mHandler!!.removeCallbacks(this)
                    mHandler!!.postDelayed(this, 3000)
                }
            }
        }
    }

    /**
     * Starts the looper thread, builds a handler on it and schedules mRunnable's first run 3 s
     * later; stopThread must run before calling this again, because starting an already started
     * thread throws.
     */
    private fun startWaitingLocation() {
        if (mHandlerThread == null) {
            mHandlerThread = HandlerThread("record_timer_thread")
        }
        mHandlerThread!!.start()
        if (mHandler == null) {
            mHandler = Handler(mHandlerThread!!.looper)
        }
        mHandler!!.postDelayed(mRunnable, 3000)
    }

    /**
     * Resolves the user's floor from the cached floor plan id; without a building id or a
     * location, it routes from the fallback point on floor "1", marked as not in a building.
     */
    private fun onGetLastLocation(location: Location?) {
        val userCurrentFloorPlanId =
            DataCacheManager.getInstance().userCurrentFloorPlanId
        val buildID = DataCacheManager.getInstance().getBuildingIdByFloorPlanId(
            activity,
            userCurrentFloorPlanId
        )

        Log.e(
            "NLPI_LOG", "is indoor : " + mIsIndoor + ", userFloorPlanId : "
                    + userCurrentFloorPlanId
        )
        // floorBuild is dereferenced with !!, so a building id with no floor for the cached plan
        // throws.
        if (TextUtils.isEmpty(buildID) || location == null) {
            getBookRoute(NLPIText.START_LOCATION_LAT, NLPIText.START_LOCATION_LNG, "1", false)
        } else {
            val floorBuild = DataCacheManager.getInstance().getBuildingFloor(
                activity,
                buildID,
                userCurrentFloorPlanId
            )
            Log.e(
                "NLPI_LOG", ("userFloorPlanId : " + userCurrentFloorPlanId
                        + ", floor level : " + floorBuild!!.number) + "\nlat : "
                        + location.latitude + ", lng : " + location.longitude
            )
            getBookRoute(
                location.latitude, location.longitude,
                floorBuild.number, true
            )
        }
    }

    /**
     * May be called from the polling thread, so the request is moved onto the UI thread;
     * BookRouteListener receives the origin and the isInBuilding flag alongside the response.
     * mBookLocationInfo must be set, since every field is read with !!.
     */
    private fun getBookRoute(lat: Double, lng: Double, floorLevel: String, isInBuilding: Boolean) {
        Log.e(
            "NLPI_LOG",
            "getBookRoute lat : " + lat + ", lng : " + lng + ", floorLevel : " + floorLevel
        )
        Log.e(
            "NLPI_LOG", ("loc_code : " + mBookLocationInfo!!.locatedCode
                    + ", subloc_code : " + mBookLocationInfo!!.subLocatedCode)
                    + "\nclass : " + mBookLocationInfo!!.classStr + ", sfx : " + mBookLocationInfo!!.sfx
                    + ", col : " + mBookLocationInfo!!.col
        )


        requireActivity().runOnUiThread {
            LocationApi.getInstance().getBookNavigationRoute(
                activity,
                mBookLocationInfo!!.locatedCode,
                mBookLocationInfo!!.subLocatedCode,
                mBookLocationInfo!!.classStr,
                lat,
                lng,
                mBookLocationInfo!!.sfx,
                mBookLocationInfo!!.col,
                floorLevel,
                if (mBookLocationInfo!!.isReserved) "Y" else "N",
                "normal",
                BookRouteListener(
                    this@BookDetailInfoFragment,
                    lat,
                    lng,
                    isInBuilding
                )
            )
        }
    }


    /**
     * Switches the page to the hold form: it hides the description, list and filters, and shows
     * the hold panel with the queue size of the copy at BookLocationAdapter.holdPosition followed
     * by a fixed suffix.
     */
    private fun showCheckoutHoldPage() {
        type = "reserve"
        mLinearLayout!!.visibility = View.GONE
        mRV!!.visibility = View.GONE
        filterLayout!!.visibility = View.GONE
        checkoutHold_rl!!.visibility = View.VISIBLE
        queueContent!!.text =
            (bookLocationInfoList[BookLocationAdapter.holdPosition].reserve
                .toString() + "人")
        actionBarTitle!!.setText(R.string.book_detail_info_page_action_bar_title_hold)
    }

    /**
     * Switches to the retrieval form; with "main", the pickup spinner shows pickup_list_main,
     * while confirm still maps its position into pickupArray.
     */
    private fun showRetrievalPage(pos: String) {
        type = "retrieval"
        mLinearLayout!!.visibility = View.GONE
        mRV!!.visibility = View.GONE
        filterLayout!!.visibility = View.GONE
        if (pos == "main") {
            val pickup_list = resources.getStringArray(R.array.pickup_list_main)
            val pickup_adapter = ArrayAdapter(
                requireActivity() as Context, R.layout.item_checkout_hold_list,
                pickup_list
            )
            pickup_spinner!!.adapter = pickup_adapter
        }
        checkoutHold_rl!!.visibility = View.VISIBLE
        (checkoutHold_rl!!.findViewById<View>(R.id.fragment_book_detail_info_book_title) as TextView).setText(
            R.string.booking_say_hello_retrieval
        )
        (checkoutHold_rl!!.findViewById<View>(R.id.fragment_book_detail_info_checkout_title) as TextView).setText(
            R.string.booking_info_retrieval_title
        )
        actionBarTitle!!.setText(R.string.book_detail_info_page_action_bar_title_retrieval)
    }

    /**
     * Rebuilds the visible list from all copies. A category is tested only when its underline is
     * not GONE, and a missing underline counts as active. A tested field must be non-empty and
     * appear as a substring of filterString, while location needs located joined with subLocated
     * to equal a stored filter value. So "A1," with only location active keeps a copy with located "A" and subLocated
     * "1".
     */
    private fun filterData() {
        Log.e("NLPI_LOG", "filterString $filterString")
        bookLocationInfoList.clear()
        val bookLocationInfos = mResultData.bookLocationInfos
        // Keep an item only if it matches every filter whose underline is shown
        for (x in bookLocationInfos){
            val locatedMatched = x.located != null && x.located.isNotEmpty() && x.subLocated != null && x.subLocated.isNotEmpty() && detailFilterList.contains(x.located + x.subLocated)
            if (!locatedMatched && (locationUnderline == null || locationUnderline!!.visibility != View.GONE)) {
                continue
            }
            val subLocatedMatched = x.subLocated != null && x.subLocated.isNotEmpty() && filterString.contains(x.subLocated)
            if (!subLocatedMatched && (locationUnderline == null || locationUnderline!!.visibility != View.GONE)) {
                continue
            }
            val callvMatched = x.callv != null && x.callv.isNotEmpty() && filterString.contains(x.callv)
            if (!callvMatched && (episodeUnderline == null || episodeUnderline!!.visibility != View.GONE)) {
                continue
            }
            val statusMatched = x.status != null && x.status!!.isNotEmpty() && filterString.contains(x.status)
            if (!statusMatched && (statusUnderline == null || statusUnderline!!.visibility != View.GONE)) {
                continue
            }
            bookLocationInfoList.add(x)
        }
        // Hands the refilled list to the adapter so the display follows the new contents.
        mAdapter!!.updateAdapter(bookLocationInfoList)
    }
}
