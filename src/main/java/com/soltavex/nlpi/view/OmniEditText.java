/*
 * An EditText that reports its touches and the closing of the soft keyboard with the back key to
 * an OmniEditTextListener, so a page can move the focus away from the field when the keyboard goes.
 */
package com.soltavex.nlpi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class OmniEditText extends AppCompatEditText {

    public interface OmniEditTextListener {
        void onTouch(MotionEvent event);

        void onSoftKeyboardDismiss();
    }

    private OmniEditTextListener mListener;

    public OmniEditText(Context context) {
        super(context);
    }

    public OmniEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOmniEditTextListener(OmniEditTextListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The back key reaches the field before the IME closes; that is the keyboard dismissal.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mListener != null) {
            mListener.onSoftKeyboardDismiss();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener != null) {
            mListener.onTouch(event);
        }
        return super.onTouchEvent(event);
    }
}
