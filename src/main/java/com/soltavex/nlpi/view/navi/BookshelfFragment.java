/*
 * Shows where a book sits on a shelf, in one of three modes picked in onCreateView by which
 * argument keys each factory stored: reserved-book data, magazine shelf data, or a plain book
 * lookup. Every mode fills the same layout, hiding the views it does not use and wiring its
 * buttons. Navigation happens by popping the back stack, replacing the page through
 * AnimationFragmentManager, or posting numbered OmniEvents on the default EventBus for another
 * component to act on. Several values come from static fields on MainActivity, so those must be
 * filled in before this page is built. In the reserve mode with type "smart", a button calls
 * NLPIApi and reports the result in a dialog.
 */
package com.soltavex.nlpi.view.navi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.booking.BookingReserveData;
import com.soltavex.nlpi.module.navi.book_navigation.BookshelfInfo;
import com.soltavex.nlpi.module.search.BookLocationInfo;
import com.soltavex.nlpi.module.shelf.LightOpenData;
import com.soltavex.nlpi.module.shelf.ShelfData;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.booking.BookingFindFragment;
import com.soltavex.nlpi.view.user_barcode.UserBarcodeActivity;

import org.greenrobot.eventbus.EventBus;

public class BookshelfFragment extends Fragment {

    public static final String TAG = "fragment_tag_bookshelf";

    private final static String ARG_KEY_BOOK_NAME = "arg_key_book_name";
    private final static String ARG_KEY_BOOK_IMAGE = "arg_key_book_image";
    private final static String ARG_KEY_BOOK_LOCATION_INFO = "arg_key_book_location_info";
    private final static String ARG_KEY_BOOKSHELF = "arg_key_bookshelf";
    private final static String ARG_KEY_BOOKSHELF_MSG = "arg_key_bookshelf_msg";
    private final static String ARG_KEY_RESERVE_DATA = "arg_key_reserve_data";
    private final static String ARG_KEY_USER_BARCODE = "arg_key_user_barcode";
    private final static String ARG_KEY_SHELF_DATA = "arg_key_shelf_data";
    private final static String ARG_KEY_SHELF_MAGAZINE_DATA = "arg_key_shelf_magazine_data";
    private final static String ARG_KEY_TYPE = "arg_key_type";

    /**
     * Set in onAttach, which runs before onCreateView, so image loads in onCreateView can rely on
     * it.
     */
    private Context mContext;

    /**
     * Only the reserve and magazine modes fill this; the smart-shelf click handlers read it later,
     * after onCreateView has returned.
     */
    private ShelfData shelfData;
    private BookingReserveData reserveData;

    /**
     * Builds the plain book-lookup mode; with neither reserve nor magazine key present,
     * onCreateView falls through to its last branch and reads all six values stored here.
     */
    public static BookshelfFragment newInstance(String bookName, String bookImage, BookLocationInfo bookLocationInfo, BookshelfInfo bookshelfInfo, String bookshelfMsg, String type) {
        BookshelfFragment fragment = new BookshelfFragment();

        Bundle args = new Bundle();
        args.putString(ARG_KEY_BOOK_NAME, bookName);
        args.putString(ARG_KEY_BOOK_IMAGE, bookImage);
        args.putSerializable(ARG_KEY_BOOK_LOCATION_INFO, bookLocationInfo);
        args.putSerializable(ARG_KEY_BOOKSHELF, bookshelfInfo);
        args.putString(ARG_KEY_BOOKSHELF_MSG, bookshelfMsg);
        args.putString(ARG_KEY_TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds the reserve mode. onCreateView checks ARG_KEY_RESERVE_DATA first, so this mode wins
     * over the other two, and the type string must be non-null because it is compared with equals.
     */
    public static BookshelfFragment newInstance(ShelfData shelfData, BookingReserveData bookingReserveData, String type) {
        BookshelfFragment fragment = new BookshelfFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_SHELF_DATA, shelfData);
        args.putSerializable(ARG_KEY_RESERVE_DATA, bookingReserveData);
        args.putString(ARG_KEY_TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds the magazine mode, storing the shelf under its own key so onCreateView can tell it
     * apart from the reserve mode's ARG_KEY_SHELF_DATA.
     */
    public static BookshelfFragment newInstance(ShelfData shelfData, String type) {
        BookshelfFragment fragment = new BookshelfFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_SHELF_MAGAZINE_DATA, shelfData);
        args.putString(ARG_KEY_TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookshelf, container, false);

        view.findViewById(R.id.fragment_bookshelf_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.fragment_bookshelf_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home button posts the same event in every mode.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        TextView tvDesc = view.findViewById(R.id.fragment_bookshelf_tv_desc);
        TextView tvBookshelfNumber = view.findViewById(R.id.fragment_bookshelf_tv_bookshelf_number);
        TextView tvBookshelfSide = view.findViewById(R.id.fragment_bookshelf_tv_bookshelf_side);
        TextView tvMsg = view.findViewById(R.id.fragment_bookshelf_tv_msg);
        NetworkImageView niv = view.findViewById(R.id.fragment_bookshelf_niv);

        // The mode is chosen by key presence in this order: reserve data, then magazine data, then
        // the plain book lookup.
        if (getArguments().containsKey(ARG_KEY_RESERVE_DATA)) {
            shelfData = (ShelfData) getArguments().getSerializable(ARG_KEY_SHELF_DATA);
            reserveData = (BookingReserveData) getArguments().getSerializable(ARG_KEY_RESERVE_DATA);
            tvDesc.setText(getString(R.string.bookshelf_page_desc,
                    reserveData.getBook_title(),
                    String.format(requireActivity().getString(R.string.smart_bookshelf_location), reserveData.getLocation())));
            ((TextView) view.findViewById(R.id.fragment_bookshelf_tv_book_searching_code))
                    .setText(getString(R.string.bookshelf_page_book_searching_code, reserveData.getHoldcallNumber()));
            ((TextView) view.findViewById(R.id.fragment_bookshelf_tv_book_barcode))
                    .setText(getString(R.string.bookshelf_page_book_barcode, reserveData.getBarcode()));
            view.findViewById(R.id.fragment_bookshelf_tv_receipt_logNo).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.fragment_bookshelf_tv_receipt_logNo))
                    .setText(getString(R.string.bookshelf_page_receipt_logNo, reserveData.getReceipt_logNo()));
            // Unlike the magazine mode, the image URL here is built by prefixing a fixed base onto
            // shelfData.getImg(), so this value is expected to be a relative path.
            NetworkManager.getInstance().setNetworkImage(mContext, niv, NetworkManager.getBaseUrl() + shelfData.getImg());
            // Shelf number, side and message are not shown for a reserved book; its location
            // appears inside the description text instead.
            tvBookshelfNumber.setVisibility(View.GONE);
            tvBookshelfSide.setVisibility(View.GONE);
            tvMsg.setVisibility(View.GONE);

            view.findViewById(R.id.fragment_bookshelf_tv_check_img).setVisibility(View.GONE);
            view.findViewById(R.id.fragment_bookshelf_tv_find_book_report).setVisibility(View.GONE);

            view.findViewById(R.id.fragment_bookshelf_tv_user_barcode).setVisibility(View.VISIBLE);

            view.findViewById(R.id.fragment_bookshelf_tv_booking).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new OmniEvent(67, ""));
                }
            });
            view.findViewById(R.id.fragment_bookshelf_tv_user_barcode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the shared MainActivity.reserveType before leaving for the barcode
                    // screen, which gets the signed-in user's barcode and the current language as
                    // extras.
                    MainActivity.reserveType = "";
                    Intent intent = new Intent(getActivity(), UserBarcodeActivity.class);
                    intent.putExtra(ARG_KEY_USER_BARCODE, UserInfoManager.getInstance().getUserInfo(getActivity()).getBarcode());
                    intent.putExtra("Language", LocaleManager.getLanguage(getContext()));
                    startActivity(intent);
                }
            });

            // Only the "smart" type swaps in the smart-shelf button row; any other type keeps the
            // normal row that the layout already shows.
            if (getArguments().getString(ARG_KEY_TYPE).equals("smart")) {
                view.findViewById(R.id.smartBookshelfBtnLayout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.normalBookshelfBtnLayout).setVisibility(View.GONE);
                view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
                view.findViewById(R.id.booking).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new OmniEvent(67, ""));
                    }
                });
                view.findViewById(R.id.light).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean beaconCheck = false;
                        // Looks for one index where MajorArray holds 5101 and MinorArray holds 12
                        // together; the lists are read in parallel, so MinorArray must be at least
                        // as long as MajorArray.
                        for (int i = 0; i < MainActivity.MajorArray.size(); i++) {
                            Log.e("LOG", "MajorArray[i] " + MainActivity.MajorArray.get(i));
                            Log.e("LOG", "MinorArray[i] " + MainActivity.MinorArray.get(i));
                            if (MainActivity.MajorArray.get(i).equals(5101) && MainActivity.MinorArray.get(i).equals(12)) {
                                beaconCheck = true;
                                break;
                            }
                        }
                        Log.e("LOG", "beaconCheck " + beaconCheck);
                        if (beaconCheck) {
                            // Locations containing "SP" use the open call, which returns an array;
                            // all others use the light call, which returns a single record.
                            if (shelfData != null && shelfData.getLocation() != null && shelfData.getLocation().contains("SP")) {
                                NLPIApi.getInstance().shelfOpenByHoldno(getActivity(), shelfData.getHoldno(), new NetworkManager.NetworkManagerListener<LightOpenData[]>() {
                                    @Override
                                    public void onSucceed(LightOpenData[] data) {
                                        if (getActivity() == null) return;
                                        // Only the first returned record is shown, and the
                                        // location's second space-separated token is used, so a
                                        // location such as "SP 03" reports "03"; one without a
                                        // space is shown whole. An empty result or a failure
                                        // shows no dialog.
                                        String[] locationString = shelfData.getLocation().split(" ");
                                        if (data != null && data.length > 0)
                                            DialogTools.getInstance().showErrorMessage(requireActivity(), R.string.dialog_title_text_note,
                                                    String.format(requireActivity().getString(R.string.smart_bookshelf_open_number),
                                                            data[0].getHoldno(), data[0].getTitle(), locationString.length > 1 ? locationString[1] : shelfData.getLocation()));
                                    }

                                    @Override
                                    public void onFail(String errorMsg, boolean isShowToast) {

                                    }
                                });
                            } else {
                                // The null check in the condition above does not cover this
                                // branch, so shelfData must be non-null here as well.
                                NLPIApi.getInstance().shelfLightByHoldno(getActivity(), shelfData.getHoldno(), new NetworkManager.NetworkManagerListener<LightOpenData>() {
                                    @Override
                                    public void onSucceed(LightOpenData data) {
                                        if (getActivity() == null) return;
                                        if (data != null) {
                                            String color = "";
                                            String location = "";
                                            // English maps the colour codes R, Y and B to English
                                            // words and keeps the location as returned; an
                                            // unrecognised code leaves the colour empty in the
                                            // message.
                                            if (LocaleManager.getLanguage(requireActivity()).contains("en")) {
                                                switch (data.getLightcolor()) {
                                                    case "R":
                                                        color = "red";
                                                        break;
                                                    case "Y":
                                                        color = "yellow";
                                                        break;
                                                    case "B":
                                                        color = "blue";
                                                        break;
                                                }
                                                location = data.getLocation();
                                            } else {
                                                switch (data.getLightcolor()) {
                                                    case "R":
                                                        color = "紅色";
                                                        break;
                                                    case "Y":
                                                        color = "黃色";
                                                        break;
                                                    case "B":
                                                        color = "藍色";
                                                        break;
                                                }
                                                // Other languages insert "架" after the first token
                                                // when there are at least two, e.g. "A 3" becomes
                                                // "A架 3"; a single-token location is kept unchanged.
                                                String[] locationString = data.getLocation().split(" ");
                                                if (locationString.length > 1)
                                                    location = locationString[0] + "架" + " " + locationString[1];
                                                else
                                                    location = data.getLocation();
                                            }
                                            DialogTools.getInstance().showErrorMessage(requireActivity(), R.string.dialog_title_text_note,
                                                    String.format(requireActivity().getString(R.string.smart_bookshelf_light_number),
                                                            data.getHoldno(), data.getTitle(), location, color));
                                        }
                                    }

                                    @Override
                                    public void onFail(String errorMsg, boolean isShowToast) {

                                    }
                                });
                            }
                        } else {
                            // Without the matching pair, neither shelf call is made; the user only
                            // gets the not-on-site note.
                            DialogTools.getInstance().showErrorMessage(requireActivity(), R.string.dialog_title_text_note, R.string.string_not_on_site_smart);
                        }
                    }
                });
            }
        } else if (getArguments().containsKey(ARG_KEY_SHELF_MAGAZINE_DATA)) {
            shelfData = (ShelfData) getArguments().getSerializable(ARG_KEY_SHELF_MAGAZINE_DATA);
            // This mode takes the title and location from the static
            // MainActivity.bookLocationInfo, not from the fragment's arguments. The located,
            // sub-located and shelf-number parts are joined with no separator before the "架位"
            // suffix.
            tvDesc.setText(getString(R.string.bookshelf_page_desc,
                    MainActivity.bookLocationInfo.getTitle(), (MainActivity.bookLocationInfo.getLocated() + MainActivity.bookLocationInfo.getSubLocated() + MainActivity.bookLocationInfo.getShelf_no() + "架位")));

            // The magazine shelf image value is passed as the full URL, with no prefix added.
            NetworkManager.getInstance().setNetworkImage(mContext, niv, shelfData.getImg());
            tvBookshelfNumber.setVisibility(View.GONE);
            tvBookshelfSide.setText(MainActivity.bookLocationInfo.getShelf_no());
            tvMsg.setVisibility(View.GONE);

            view.findViewById(R.id.fragment_bookshelf_tv_check_img).setVisibility(View.GONE);
            view.findViewById(R.id.fragment_bookshelf_tv_find_book_report).setVisibility(View.GONE);

            view.findViewById(R.id.fragment_bookshelf_tv_user_barcode).setVisibility(View.VISIBLE);

            ((TextView) view.findViewById(R.id.fragment_bookshelf_tv_booking)).setText("繼續查詢");

            view.findViewById(R.id.fragment_bookshelf_tv_booking).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In this mode the booking button is relabelled and posts a different event
                    // number from the reserve and plain modes.
                    EventBus.getDefault().post(new OmniEvent(71, ""));
                }
            });
            // This later call overrides the visibility set a few lines above, so the barcode
            // button ends up hidden in this mode.
            view.findViewById(R.id.fragment_bookshelf_tv_user_barcode).setVisibility(View.GONE);
        } else {
            // Every value read here comes from the six-argument factory; bookshelfInfo and
            // bookLocationInfo must be non-null because their getters are called directly.
            String bookName = getArguments().getString(ARG_KEY_BOOK_NAME);
            String bookImage = getArguments().getString(ARG_KEY_BOOK_IMAGE);
            BookLocationInfo bookLocationInfo = (BookLocationInfo) getArguments().getSerializable(ARG_KEY_BOOK_LOCATION_INFO);
            BookshelfInfo bookshelfInfo = (BookshelfInfo) getArguments().getSerializable(ARG_KEY_BOOKSHELF);
            String bookshelfMsg = getArguments().getString(ARG_KEY_BOOKSHELF_MSG);
            String type = getArguments().getString(ARG_KEY_TYPE);

            tvDesc.setText(getString(R.string.bookshelf_page_desc, bookName, bookshelfInfo.getTitle()));
            // A shelf number of "0" is treated like an empty one and hides the number view.
            if (!TextUtils.isEmpty(bookshelfInfo.getShelfNumber()) && !bookshelfInfo.getShelfNumber().equals("0")) {
                tvBookshelfNumber.setText(getString(R.string.bookshelf_page_bookshelf_number, bookshelfInfo.getShelfNumber()));
            } else {
                tvBookshelfNumber.setVisibility(View.GONE);
            }
            ((TextView) view.findViewById(R.id.fragment_bookshelf_tv_book_searching_code))
                    .setText(getString(R.string.bookshelf_page_book_searching_code, bookLocationInfo.getSearchingCode()));
            ((TextView) view.findViewById(R.id.fragment_bookshelf_tv_book_barcode))
                    .setText(getString(R.string.bookshelf_page_book_barcode, bookLocationInfo.getId()));

            NetworkManager.getInstance().setNetworkImage(mContext, niv, bookshelfInfo.getImageUrl());

            // Tapping the shelf image opens a dialog with the book's own image (bookImage), not
            // the shelf image. R.mipmap.icon_book_no_pic is passed for both extra image arguments.
            niv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View imgEntryView = inflater.inflate(R.layout.image_dialog_view, null);
                    NetworkImageView networkImageView = imgEntryView.findViewById(R.id.dialog_imageView);
                    NetworkManager.getInstance().setNetworkImage(getActivity(), networkImageView, bookImage, R.mipmap.icon_book_no_pic, R.mipmap.icon_book_no_pic);
                    builder.setView(imgEntryView);
                    builder.setPositiveButton(R.string.dialog_button_ok_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });

            tvBookshelfSide.setText(bookshelfInfo.getSide());
            tvMsg.setText(bookshelfMsg);
            // Only an empty, non-null message hides the view; a null message leaves it visible
            // with no text.
            if (bookshelfMsg != null && bookshelfMsg.length() == 0) {
                tvMsg.setVisibility(View.GONE);
            }

            view.findViewById(R.id.fragment_bookshelf_tv_booking).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new OmniEvent(43, ""));
                }
            });

            // When allLibrariesInfo is null, neither branch runs, so the report button keeps its
            // layout visibility and gets no click handler.
            if (MainActivity.allLibrariesInfo != null) {
                // The report entry is hidden when the library switch is "N" or the type is
                // "normal"; the type must be non-null for this check.
                if (MainActivity.allLibrariesInfo.getLibrarySwitch().getFindbook_switch().equals("N") || type.equals("normal")) {
                    view.findViewById(R.id.fragment_bookshelf_tv_find_book_report).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.fragment_bookshelf_tv_find_book_report).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The report page is opened with the book's id, through the same
                            // page-replacement helper this class uses.
                            openFragmentPage(BookingFindFragment.newInstance(bookLocationInfo.getId()), "fragment_tag_booking_find");
                        }
                    });
                }
            }
        }

        return view;
    }

    private void openFragmentPage(Fragment fragment, String tag) {
        // Replaces whatever is in the R.id.located_navi_fragment_view_dl container of the hosting
        // activity, so that container must exist in its layout.
        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.located_navi_fragment_view_dl, fragment, tag);
    }
}
