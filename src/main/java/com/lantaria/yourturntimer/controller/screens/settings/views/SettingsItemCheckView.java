/*
 * Shows a settings row with a title, an optional subtitle, a switch and a divider, where tapping
 * anywhere on the row flips the switch and reports the new state through Listener. init looks up
 * the children from a detached inflation and wires the row click. It then applies the XML
 * attributes through the setters and adds the row to this frame. Only taps on the panel call the
 * listener; changing the state with setChecked does not.
 */
package com.lantaria.yourturntimer.controller.screens.settings.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.lantaria.yourturntimer.R;

public class SettingsItemCheckView extends FrameLayout
{
    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    private SwitchCompat mSwitchView;
    private View mPanel;
    private View mDivider;

    public interface Listener
    {
        void onChecked(boolean isChecked);
    }
    private Listener mListener;

    public SettingsItemCheckView(Context context)
    {
        super(context);
        init(context, null);
    }

    public SettingsItemCheckView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingsItemCheckView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SettingsItemCheckView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflated without a parent; the row joins this frame through addView only after the
        // attributes are applied.
        View view = inflate(context, R.layout.settings_item_check, null);
        mPanel = view.findViewById(R.id.settings_item_check_panel);
        mTitleTextView = view.findViewById(R.id.settings_item_check_title_textView);
        mSubtitleTextView = view.findViewById(R.id.settings_item_check_subtitle_textView);
        mSwitchView = view.findViewById(R.id.settings_item_check_switch);
        mDivider = view.findViewById(R.id.settings_item_check_divider);

        // The switch is toggled first so the listener receives the new state: a row showing off
        // reports true after the tap. Setting this listener also makes the panel clickable, which
        // setItemEnabled later in init may undo.
        mPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwitchView.setChecked(!mSwitchView.isChecked());
                if (mListener != null)
                    mListener.onChecked(mSwitchView.isChecked());
            }
        });

        // The checked state is false by default; the other attributes are read as in
        // SettingsItemBasicView.
        TypedArray a = context.getTheme().obtainStyledAttributes( attrs, R.styleable.SettingsItemCheck, 0, 0);
        try
        {
            String title = a.getString(R.styleable.SettingsItemCheck_itemTitle);
            setTitle(title);
            String subtitle = a.getString(R.styleable.SettingsItemCheck_itemSubtitle);
            setSubtitle(subtitle);
            boolean isChecked = a.getBoolean(R.styleable.SettingsItemCheck_itemChecked, false);
            setChecked(isChecked);
            boolean dividerShown = a.getBoolean(R.styleable.SettingsItemCheck_itemDividerShown, true);
            setDividerShown(dividerShown);
            boolean itemEnabled = a.getBoolean(R.styleable.SettingsItemCheck_itemEnabled, true);
            setItemEnabled(itemEnabled);
        }
        finally
        {
            a.recycle();
        }
        this.addView(view);
    }

    /**
     * Both this and setItemCheckable write the panel's clickable flag, so whichever is called last
     * decides whether taps toggle the switch.
     */
    public void setItemEnabled(boolean enabled)
    {
        mSwitchView.setEnabled(enabled);
        mTitleTextView.setEnabled(enabled);
        mSubtitleTextView.setEnabled(enabled);
        mPanel.setClickable(enabled);
    }

    /**
     * Unlike setItemEnabled, this leaves the texts and switch enabled and only stops taps on the
     * row from toggling and reporting.
     */
    public void setItemCheckable(boolean itemCheckable)
    {
        mPanel.setClickable(itemCheckable);
    }

    public void setTitle(String title)
    {
        mTitleTextView.setText(title);
    }

    /**
     * Only a null subtitle hides the second line.
     */
    public void setSubtitle(String subtitle)
    {
        mSubtitleTextView.setText(subtitle);
        mSubtitleTextView.setVisibility( subtitle != null ? VISIBLE : GONE );
    }

    /**
     * Updates the switch only and makes no Listener callback.
     */
    public void setChecked(boolean isChecked)
    {
        mSwitchView.setChecked(isChecked);
    }

    public void setDividerShown(boolean dividerShown)
    {
        mDivider.setVisibility(dividerShown ? VISIBLE : GONE);
    }

    public void setListener(Listener listener)
    {
        mListener = listener;
    }
}
