/*
 * Shows the user's barcode inside a host activity. newInstance stores the code to encode in the
 * fragment's arguments. onCreate raises the host window to full brightness after saving the old
 * value, and onDestroy restores it. onCreateView inflates the shared barcode layout, stamps the
 * current time and draws a CODE_128 bitmap from the arguments using the context captured in
 * onAttach. The back control pops the host's back stack.
 */
package com.soltavex.nlpi.view.user_barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.user_info.UserLoginInfo;
import com.soltavex.nlpi.tool.Tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UserBarcodeFragment extends Fragment {

    public static final String TAG = "fragment_tag_user_barcode";
    private static final String ARG_KEY_USER_BARCODE = "arg_key_user_barcode";

    /**
     * Formats the time at which the view is created.
     */
    transient SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy / MM / dd HH : mm");

    /**
     * Set in onAttach and used by drawBarcode for the pixel conversion, so drawing must happen
     * after attachment.
     */
    private Context mContext;
    private ImageView mBarcodeIV;
    /**
     * The host window's brightness before this fragment changed it.
     */
    private float brightness;
    private TextView mBarcodeTV;

    /**
     * Stores the barcode in the arguments, so it is available again when the fragment is
     * recreated.
     */
    public static UserBarcodeFragment newInstance(String barcode) {
        UserBarcodeFragment fragment = new UserBarcodeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_USER_BARCODE, barcode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getActivity().getWindow();
        final WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        // Captured before forcing 1f, which is the maximum, so that onDestroy can restore it.
        brightness = window.getAttributes().screenBrightness;
        windowLayoutParams.screenBrightness = 1f;
        window.setAttributes(windowLayoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final Window window = getActivity().getWindow();
        final WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        // Needs getActivity() to still return the host at this point.
        windowLayoutParams.screenBrightness = brightness;
        window.setAttributes(windowLayoutParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_barcode, container, false);
        // The fragment must be created through newInstance, because getArguments() is used without
        // a null check.
        final String barcode = getArguments().getString(ARG_KEY_USER_BARCODE);
        rootView.findViewById(R.id.fragment_user_barcode_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the barcode screen by popping the host's back stack instead of finishing
                // the activity.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        ((TextView) rootView.findViewById(R.id.fragment_login_tv_user_info)).setText(dateFormat.format(Calendar.getInstance().getTime()));

        mBarcodeIV = rootView.findViewById(R.id.fragment_user_barcode_iv_barcode);
        mBarcodeTV = rootView.findViewById(R.id.fragment_user_barcode_tv_barcode);
        // Must come after mBarcodeIV is bound, because drawBarcode sets its bitmap.
        drawBarcode(barcode);
        UserLoginInfo userInfo = UserInfoManager.getInstance().getUserInfo(getActivity());
        // The text shown comes from the stored user info, not from the argument that was encoded.
        mBarcodeTV.setText(userInfo.getBarcode());
        return rootView;
    }

    /**
     * Encodes the code as CODE_128 into a matrix sized from Tools.dpToIntPx for 240 by 80, then
     * renders it to a Bitmap. A WriterException is only logged, and the image stays empty.
     */
    private void drawBarcode(String barcodeCode) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(barcodeCode, BarcodeFormat.CODE_128,
                    Tools.getInstance().dpToIntPx(mContext, 240),
                    Tools.getInstance().dpToIntPx(mContext, 80));
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            mBarcodeIV.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
            Log.e("NLPI_LOG", "Writer Exception");
        }
    }
}
