/*
 * The camera scanner (zxing-android-embedded). Callers start it for a result with the extras
 * AutoFocus, UseFlash, Language and ScanType; ScanType and Language pick the hint shown over the
 * camera (the treasure-hunt wording while a treasure flow runs). The first code read is returned
 * as the "Barcode" extra with result code CommonStatusCodes.SUCCESS; leaving without a code
 * returns no extra. Started from the "qrcode_login" launcher shortcut, with nobody waiting for a
 * result, the scanned code logs the signed-in user in on the device that shows it (qrcodeLogin); a
 * code the server refuses shows the server's message.
 */
package com.soltavex.nlpi.view.search;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.soltavex.nlpi.BaseActivity;
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.user_info.QrcodeLoginData;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;

/**
 * Reads its extras once in onCreate. The stored scan type later decides, inside the decode
 * callback, whether a result is returned or a login is started.
 */
public class BarcodeCaptureActivity extends BaseActivity {

    /**
     * Matches the camera prompt's answer in onRequestPermissionsResult.
     */
    private static final int RC_CAMERA_PERMISSION = 2;

    private DecoratedBarcodeView mBarcodeView;
    private String mScanType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_barcode_detect);
        Intent intent = getIntent();
        // A missing ScanType becomes "barcode", which has no case in getHint, so it gets the
        // default hint.
        mScanType = intent.getStringExtra("ScanType") == null ? "barcode" : intent.getStringExtra("ScanType");
        // The check is a substring test: "en" and "en_US" both count as English, while null counts
        // as not English.
        String language = intent.getStringExtra("Language");
        ((TextView) findViewById(R.id.fragment_barcode_detect_hint_tv)).setText(
                getHint(mScanType, language != null && language.contains("en"), MainActivity.treasureNow));
        // Finishing without setResult gives the caller RESULT_CANCELED and no data.
        findViewById(R.id.fragment_barcode_detect_back_iv).setOnClickListener(v -> finish());

        mBarcodeView = findViewById(R.id.fragment_barcode_detect_scanner);
        // Clears the scanner's own status line so only the hint TextView shows text.
        mBarcodeView.setStatusText("");
        // Autofocus is on unless the caller passes false.
        mBarcodeView.getBarcodeView().getCameraSettings().setAutoFocusEnabled(intent.getBooleanExtra("AutoFocus", true));
        if (intent.getBooleanExtra("UseFlash", false)) {
            // The torch is only switched on here and never switched off in this class.
            mBarcodeView.setTorchOn();
        }
        // decodeSingle delivers only the first decoded code, so later codes in view are ignored.
        mBarcodeView.decodeSingle(result -> {
            // getCallingActivity() is null when the activity was started without
            // startActivityForResult. A caller that is waiting for a result gets the raw code back
            // even for qrcode_login.
            if ("qrcode_login".equals(mScanType) && getCallingActivity() == null) {
                qrcodeLogin(result.getText());
                // The activity stays open here; the dialogs in qrcodeLogin close it when
                // dismissed.
                return;
            }
            Intent data = new Intent();
            data.putExtra("Barcode", result.getText());
            // Callers must compare resultCode with CommonStatusCodes.SUCCESS, not with
            // Activity.RESULT_OK.
            setResult(CommonStatusCodes.SUCCESS, data);
            finish();
        });
        // onResume runs before the user answers this prompt, so the scanner skips resume there and
        // is started by onRequestPermissionsResult instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RC_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera opens only once permission is held, which also covers returning from the
        // background.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mBarcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses unconditionally, even if resume never ran because permission was missing.
        mBarcodeView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_CAMERA_PERMISSION) {
            // An empty grantResults, from an interrupted request, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mBarcodeView.resume();
            } else {
                // Without camera permission the scanner cannot run, so the activity closes with no
                // result extra.
                finish();
            }
        }
    }

    /**
     * English affects only isbn, qrcode, random and the default case, and treasure affects qrcode,
     * group_qrcode and the default case. Treasure wins over English: scanType "qrcode" with both
     * flags true gives the treasure_qrcode hint.
     */
    private int getHint(String scanType, boolean english, boolean treasure) {
        // A null scanType would throw here, but onCreate never passes null.
        switch (scanType) {
            case "isbn":
                return english ? R.string.fragment_barcode_detect_hint_isbn_en : R.string.fragment_barcode_detect_hint_isbn;
            case "bookshelf":
                return R.string.fragment_barcode_detect_hint_bookshelf;
            case "bookshelf_qrcode":
                return R.string.fragment_barcode_detect_hint_bookshelf_qrcode;
            case "qrcode":
                return treasure ? R.string.fragment_barcode_detect_hint_treasure_qrcode
                        : english ? R.string.fragment_barcode_detect_hint_qrcode_en : R.string.fragment_barcode_detect_hint_qrcode;
            case "random":
                return english ? R.string.fragment_barcode_detect_hint_random_en : R.string.fragment_barcode_detect_hint_random;
            case "qrcode_login":
                return R.string.fragment_barcode_detect_hint_qrcode_login;
            case "member_barcode_on_site":
                return R.string.fragment_barcode_detect_hint_member_barcode_on_site;
            case "group_qrcode":
                return treasure ? R.string.fragment_barcode_detect_hint_treasure_group_qrcode : R.string.fragment_barcode_detect_hint_group_qrcode;
            // This covers "barcode" and every scan type not listed above.
            default:
                return treasure ? R.string.fragment_barcode_detect_hint_treasure_barcode
                        : english ? R.string.fragment_barcode_detect_hint_barcode_en : R.string.fragment_barcode_detect_hint_barcode;
        }
    }

    private void qrcodeLogin(String code) {
        // A signed-out user gets a note dialog that finishes the activity, and no request is sent.
        if (!UserInfoManager.getInstance().isLoggedIn(this)) {
            DialogTools.getInstance().showErrorMessage(this, R.string.dialog_title_text_note, R.string.dialog_message_no_login, dialog -> finish());
            return;
        }
        // Sends the scanned code together with the stored user's encrypted account.
        NLPIApi.getInstance().qrcodeLogin(this, code, UserInfoManager.getInstance().getUserInfo(this).getAccountEncrypt(),
                new NetworkManager.NetworkManagerListener<QrcodeLoginData>() {
                    @Override
                    public void onSucceed(QrcodeLoginData data) {
                        // Any result other than exactly "true" is routed through onFail with the
                        // server's message, so a refusal and a network failure show the same
                        // dialog.
                        if (!"true".equals(data.getResult())) {
                            onFail(data.getErrorMsg(), false);
                            return;
                        }
                        // The success message reuses the error-dialog helper with login-success
                        // strings and closes the activity when dismissed.
                        DialogTools.getInstance().showErrorMessage(BarcodeCaptureActivity.this, R.string.login_success_title,
                                R.string.login_success_message, dialog -> finish());
                    }

                    @Override
                    public void onFail(String errorMsg, boolean isNeedLogin) {
                        // Every path in qrcodeLogin ends by finishing the activity on dialog
                        // dismissal, and none of them sets a result.
                        DialogTools.getInstance().showErrorMessage(BarcodeCaptureActivity.this, R.string.error_dialog_title_text_normal,
                                errorMsg, dialog -> finish());
                    }
                });
    }
}
