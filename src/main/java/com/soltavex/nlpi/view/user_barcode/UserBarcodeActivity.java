/*
 * Shows a time-limited screen with the user's barcode. onCreate builds everything. It inflates the
 * layout, sets the titles and hidden views from MainActivity.reserveType and the language extra,
 * and forces full screen brightness. It starts a countdown that closes the activity when it ends,
 * then draws a CODE_128 bitmap from the barcode extra. The field time holds the milliseconds left
 * and is shared by onSaveInstanceState, onCreate and onConfigurationChanged, so a rebuilt screen
 * resumes the countdown. onConfigurationChanged repeats the same setup on a freshly inflated
 * layout. onResume adds FLAG_SECURE, and onDestroy removes it and puts back the brightness
 * that was there before.
 */
package com.soltavex.nlpi.view.user_barcode;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.SendAppLogData;
import com.soltavex.nlpi.module.user_info.UserLoginInfo;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.Tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * A full-screen activity that uses the layout also used by UserBarcodeFragment; it reads its
 * barcode and language from the launching intent's extras.
 */
public class UserBarcodeActivity extends AppCompatActivity {

    public static final String TAG = "fragment_tag_user_barcode";
    private static final String ARG_KEY_USER_BARCODE = "arg_key_user_barcode";

    /**
     * Window brightness captured before it is forced to 1f; onDestroy writes it back.
     */
    private float brightness;

    private static final String KEY_TIME_VALUE = "key_time_value";
    private static final String KEY_USE_TIMES = "key_use_times";
    private CountDownTimer countDownTimer;
    public static final String Language = "Language";
    private String language;
    private String useTimes;

    /**
     * Formats the moment the views are set up; the shown time is not refreshed afterwards.
     */
    transient SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy / MM / dd HH : mm");

    private ImageView mBarcodeIV;
    private TextView mBarcodeTV;
    /**
     * 0 means the barcode image is shown with CENTER scaling and 1 means CENTER_CROP; only a
     * portrait tap changes it.
     */
    private int mode = 0;
    /**
     * Milliseconds left on the countdown, starting at 180000 (three minutes). Each tick overwrites
     * it, so a timer started later continues from what remains.
     */
    private long time = 180000;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // For these two reserve types the saved value is reset to the full 180000, so a recreated
        // screen starts over at 03：00; other types save the remaining time.
        if(MainActivity.reserveType.equals("on-site")||MainActivity.reserveType.equals("on-line"))
            time = 180000;

        outState.putLong(KEY_TIME_VALUE,time);
        outState.putString(KEY_USE_TIMES, useTimes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_barcode);

        if(MainActivity.reserveType.equals("on-site")||MainActivity.reserveType.equals("on-line"))
            time = 180000;

        // Must be present, because language.contains is called on it below without a null check.
        language =getIntent().getStringExtra(Language);
        String user_token=UserInfoManager.getInstance().getUserInfo(this).getServerLoginToken();

        // Only on first creation, so recreating from saved state does not send the app log a
        // second time.
        if (savedInstanceState == null) {
            NLPIApi.getInstance().sendAppLog(this,"app_barcode",user_token, new NetworkManager.NetworkManagerListener<SendAppLogData[]>() {
                @Override
                public void onSucceed(SendAppLogData[] data) {
                    // Assumes the response array has at least one element; the count is also kept
                    // in useTimes.
                    useTimes = String.valueOf(data[0].getBarcode_usetimes());
                    ((TextView) UserBarcodeActivity.this.findViewById(R.id.fragment_user_barcode_tv_use_time_content))
                            .setText(useTimes);
                }

                // On failure the use-count view keeps whatever the layout shows.
                @Override
                public void onFail(String errorMessage, boolean isTokenError) {

                }
            });
        }

        TextView tv_title = ((TextView) findViewById(R.id.fragment_user_barcode_tv_action_bar_title));
        // For these two reserve types the use-count title, count and barcode text are hidden and a
        // picture replaces the default image. For other types only English replaces texts; any
        // other language keeps the layout's own strings.
        if(MainActivity.reserveType.equals("on-site")||MainActivity.reserveType.equals("on-line")){
            if (language.contains("en")) {
                tv_title.setText(getString(R.string.space_main_page_code_en));
                ((TextView) findViewById(R.id.fragment_login_tv_count_down_title)).setText("Countdown：");
            }else{
                tv_title.setText(getString(R.string.space_main_page_code));
            }
            findViewById(R.id.fragment_user_barcode_tv_use_time_title).setVisibility(View.GONE);
            findViewById(R.id.fragment_user_barcode_tv_use_time_content).setVisibility(View.GONE);
            findViewById(R.id.fragment_user_barcode_tv_barcode).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.fragment_user_barcode_image)).setImageResource(R.mipmap.icon_mascot_with_dialog_brown_space);
        }else{
            if (language.contains("en")) {
                tv_title.setText("Library Card");
                ((TextView) findViewById(R.id.fragment_login_tv_count_down_title)).setText("Countdown：");
                ((TextView) findViewById(R.id.fragment_user_barcode_tv_use_time_title)).setText("Count：");
            }
        }

        final Window window = this.getWindow();
        final WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        // Read before the change, so the value restored later is the one the user had.
        brightness = window.getAttributes().screenBrightness;
        // 1f is the window's maximum brightness, which makes the barcode easier to scan.
        windowLayoutParams.screenBrightness = 1f;
        window.setAttributes(windowLayoutParams);

        if(savedInstanceState!=null){
            // Takes the remaining time stored by onSaveInstanceState, so the timer below starts
            // from it rather than from 180000.
            time = savedInstanceState.getLong(KEY_TIME_VALUE);
            useTimes = savedInstanceState.getString(KEY_USE_TIMES);
            ((TextView) UserBarcodeActivity.this.findViewById(R.id.fragment_user_barcode_tv_use_time_content))
                    .setText(useTimes);
        }

        // Ticks about once a second from time; when it runs out, onFinish closes the activity.
        countDownTimer = new CountDownTimer(time, 1000) {

            public void onTick(long millisUntilFinished) {
                // Kept current so that saving state or a configuration change can resume from
                // here.
                time = millisUntilFinished;

                // countdown
                ((TextView) UserBarcodeActivity.this.findViewById(R.id.fragment_login_tv_count_down_content))
                        .setText("" + String.format("%02d：%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));

            }

            public void onFinish() {
                UserBarcodeActivity.this.finish();
            }
        }.start();

        // The extras must exist and hold the code to encode under ARG_KEY_USER_BARCODE. getExtras
        // and getString are used without null checks.
        Bundle bundle = getIntent().getExtras();
        final String barcode = bundle.getString(ARG_KEY_USER_BARCODE);
        findViewById(R.id.fragment_user_barcode_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBarcodeActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.fragment_login_tv_user_info)).setText(dateFormat.format(Calendar.getInstance().getTime()));

        mBarcodeIV = findViewById(R.id.fragment_user_barcode_iv_barcode);
        mBarcodeTV = findViewById(R.id.fragment_user_barcode_tv_barcode);

        // Logs the code read from the intent.
        Log.e("NLPI_LOG", "barcode" + barcode);
        final Configuration orientation = getResources().getConfiguration();
        // Landscape gets a taller bitmap from drawBarcodeLand; any other orientation uses
        // drawBarcode.
        if (orientation.orientation == Configuration.ORIENTATION_LANDSCAPE){
            drawBarcodeLand(barcode);
        }else{
            drawBarcode(barcode);
        }

        UserLoginInfo userInfo = UserInfoManager.getInstance().getUserInfo(this);
        ((TextView) findViewById(R.id.fragment_user_barcode_tv_hello_content))
                .setText(replaceMiddleWithO(userInfo.getUserName()));
        // The text under the image comes from the stored user info, not from the intent extra that
        // was encoded.
        mBarcodeTV.setText(userInfo.getBarcode());

        // The tap-to-toggle scaling is attached only in portrait.
        if (orientation.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mBarcodeIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Alternates on each tap: mode 0 switches to CENTER_CROP and sets 1, mode 1
                    // switches back to CENTER and sets 0.
                    if (mode == 0) {
                        mBarcodeIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mode = 1;
                    } else if (mode == 1) {
                        mBarcodeIV.setScaleType(ImageView.ScaleType.CENTER);
                        mode = 0;
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FLAG_SECURE keeps the window out of screenshots and recent-apps previews while it is in
        // front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag stays set while paused so recent-apps previews stay hidden.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        final Window window = this.getWindow();
        final WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        // Puts back the brightness captured in onCreate.
        windowLayoutParams.screenBrightness = brightness;
        window.setAttributes(windowLayoutParams);
    }
    
    /**
     * Encodes barcodeCode as CODE_128 into a BitMatrix whose width and height come from
     * Tools.dpToIntPx for 240 and 80. BarcodeEncoder then renders it to a Bitmap for mBarcodeIV,
     * so mBarcodeIV must already be bound. On a WriterException only a log line is written and the
     * image view is left unchanged.
     */
    private void drawBarcode(String barcodeCode) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(barcodeCode, BarcodeFormat.CODE_128,
                    Tools.getInstance().dpToIntPx(UserBarcodeActivity.this, 240),
                    Tools.getInstance().dpToIntPx(UserBarcodeActivity.this, 80));
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            mBarcodeIV.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
            Log.e("NLPI_LOG", "Writer Exception");
        }
    }

    /**
     * Same as drawBarcode, except the matrix height comes from 180 instead of 80.
     */
    private void drawBarcodeLand(String barcodeCode) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(barcodeCode, BarcodeFormat.CODE_128,
                    Tools.getInstance().dpToIntPx(UserBarcodeActivity.this, 240),
                    Tools.getInstance().dpToIntPx(UserBarcodeActivity.this, 180));
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            mBarcodeIV.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
            Log.e("NLPI_LOG", "Writer Exception");
        }
    }

    /**
     * Runs when the configuration change is handled in place instead of recreating the activity.
     * It re-inflates the layout, which replaces every view, so all views, listeners, texts and the
     * bitmap are set up again below. It also starts a new countdown from the remaining time.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.fragment_user_barcode);

        final Window window = this.getWindow();
        final WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        windowLayoutParams.screenBrightness = 1f;
        window.setAttributes(windowLayoutParams);

        ((TextView) findViewById(R.id.fragment_user_barcode_tv_use_time_content))
                .setText(useTimes);

        // Continues from time as updated by the ticks so far; for example, after 40 seconds it
        // starts at 140000 ms.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(time, 1000) {

            public void onTick(long millisUntilFinished) {

                time = millisUntilFinished;

                // countdown
                ((TextView) UserBarcodeActivity.this.findViewById(R.id.fragment_login_tv_count_down_content))
                        .setText("" + String.format("%02d：%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            public void onFinish() {
                UserBarcodeActivity.this.finish();
            }
        }.start();

        // Same requirement as in onCreate: the intent extras must hold the barcode.
        Bundle bundle = getIntent().getExtras();
        final String barcode = bundle.getString(ARG_KEY_USER_BARCODE);
        findViewById(R.id.fragment_user_barcode_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBarcodeActivity.this.finish();
            }
        });

        // Hides the same views as onCreate for these two reserve types.
        if(MainActivity.reserveType.equals("on-site")||MainActivity.reserveType.equals("on-line")){

            TextView tv_title = ((TextView) findViewById(R.id.fragment_user_barcode_tv_action_bar_title));
            if (language.contains("en")){
                tv_title.setText(getString(R.string.space_main_page_code_en));
                ((TextView) findViewById(R.id.fragment_login_tv_count_down_title)).setText("Countdown：");
            }else {
                tv_title.setText(getString(R.string.space_main_page_code));
            }
            findViewById(R.id.fragment_user_barcode_tv_use_time_title).setVisibility(View.GONE);
            findViewById(R.id.fragment_user_barcode_tv_use_time_content).setVisibility(View.GONE);
            findViewById(R.id.fragment_user_barcode_tv_barcode).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.fragment_user_barcode_image)).setImageResource(R.mipmap.icon_mascot_with_dialog_brown_space);

        }else if (language.contains("en")) {
            ((TextView) findViewById(R.id.fragment_user_barcode_tv_action_bar_title)).setText("Library Card");
            ((TextView) findViewById(R.id.fragment_login_tv_count_down_title)).setText("Countdown：");
            ((TextView) findViewById(R.id.fragment_user_barcode_tv_use_time_title)).setText("Count：");
        }
        ((TextView) findViewById(R.id.fragment_login_tv_user_info)).setText(dateFormat.format(Calendar.getInstance().getTime()));

        mBarcodeIV = findViewById(R.id.fragment_user_barcode_iv_barcode);
        mBarcodeTV = findViewById(R.id.fragment_user_barcode_tv_barcode);

        // The configuration now reflects the new orientation, so the bitmap height follows it.
        final Configuration orientation = getResources().getConfiguration();
        if (orientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            drawBarcodeLand(barcode);
        } else {
            drawBarcode(barcode);
        }

        UserLoginInfo userInfo = UserInfoManager.getInstance().getUserInfo(this);
        ((TextView) findViewById(R.id.fragment_user_barcode_tv_hello_content))
                .setText(replaceMiddleWithO(userInfo.getUserName()));
        mBarcodeTV.setText(userInfo.getBarcode());

        if (orientation.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mBarcodeIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == 0) {
                        mBarcodeIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mode = 1;
                    } else if (mode == 1) {
                        mBarcodeIV.setScaleType(ImageView.ScaleType.CENTER);
                        mode = 0;
                    }
                }
            });
        }
    }

    /**
     * Returns the name exactly as given.
     */
    private String replaceMiddleWithO(String str) {
        return str;
    }
}
