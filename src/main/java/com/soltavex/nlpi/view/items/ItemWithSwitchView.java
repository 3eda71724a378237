/*
 * Row with a title and a switch whose checked state is stored as a boolean preference, under a key
 * given in code or by an XML attribute. At construction, initView reads the stored value, seeds it
 * when missing, and shows it on the switch. Only after that is this view registered as the
 * switch's listener. Each later toggle writes the new value back and then notifies the optional
 * ItemWithSwitchListener.
 */
package com.soltavex.nlpi.view.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.tool.PreferencesTools;

public class ItemWithSwitchView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {
    public interface ItemWithSwitchListener {
        void onSwitchCheckedChanged(boolean isChecked);
    }

    private ItemWithSwitchListener mListener;

    private Context mContext;
    private TextView mTitleTV;
    private Switch mSwitch;
    /**
     * Preference key for the switch state. From XML it is null when the pref_key attribute is
     * absent.
     */
    private String mPrefKey;

    public ItemWithSwitchView(Context context, String titleText, String prefKey) {
        super(context);

        this.mContext = context;
        this.mPrefKey = prefKey;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_with_switch, this, true);

        mTitleTV = view.findViewById(R.id.item_with_switch_tv_title);
        mSwitch = view.findViewById(R.id.item_with_switch_switch);

        initView(titleText);
    }

    public ItemWithSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemWithSwitchView);

        String titleText = a.getString(R.styleable.ItemWithSwitchView_title_text);
        mPrefKey = a.getString(R.styleable.ItemWithSwitchView_pref_key);

        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_with_switch, this, true);

        mTitleTV = view.findViewById(R.id.item_with_switch_tv_title);
        mSwitch = view.findViewById(R.id.item_with_switch_switch);

        initView(titleText);
    }

    private void initView(String titleText) {
        mTitleTV.setText(titleText);

        // Null means no value has been stored under this key yet.
        Boolean isChecked = PreferencesTools.getInstance().getProperty(mContext, mPrefKey, Boolean.class);

        if (isChecked == null) {
            isChecked = false;
            // A missing value is first saved as false, so later reads find a stored value. When
            // the key equals the account-menu preference string, that false is then overwritten
            // with true.
            PreferencesTools.getInstance().saveProperty(mContext, mPrefKey, isChecked);

            // Set first time to "yes"
            if (mPrefKey.equals(mContext.getString(R.string.preference_key_account_menu))) {
                isChecked = true;
                PreferencesTools.getInstance().saveProperty(mContext, mPrefKey, isChecked);
            }
        }

        mSwitch.setChecked(isChecked != null ? isChecked : false);
        // The listener is registered after setChecked, so restoring the stored value neither
        // writes it back nor fires the callback.
        mSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Only one listener is kept. A new call replaces the previous one, and passing null stops
     * notifications.
     */
    public void setItemWithSwitchListener(ItemWithSwitchListener listener) {
        mListener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without a key, a toggle is neither saved nor reported to the listener.
        if (TextUtils.isEmpty(mPrefKey))
            return;

        // The value is saved before the callback runs, so a listener that reads the preference
        // sees the new value.
        PreferencesTools.getInstance().saveProperty(mContext, mPrefKey, isChecked);
        if (mListener != null)
            mListener.onSwitchCheckedChanged(isChecked);
    }
}
