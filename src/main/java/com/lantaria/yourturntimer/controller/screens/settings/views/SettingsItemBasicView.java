/*
 * Shows a settings row with a title, an optional subtitle and a divider, and reports taps on the
 * row through Listener. It reuses the check row layout with the switch hidden, so it looks like a
 * check row without the toggle. init first looks up the children from a detached inflation and
 * wires the click handler. It then applies the XML attributes through the setters, and only after
 * that adds the row to this frame; the setters can be called again later from code.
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

public class SettingsItemBasicView extends FrameLayout {
    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    private SwitchCompat mSwitchView;
    private View mPanel;
    private View mDivider;

    public interface Listener
    {
        void onSelected();
    }
    private Listener mListener;

    public SettingsItemBasicView(Context context) {
        super(context);
        init(context, null);
    }

    public SettingsItemBasicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingsItemBasicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SettingsItemBasicView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflated with no parent, so the children are not attached yet; they join this frame
        // through addView at the end of init.
        View view = inflate(context, R.layout.settings_item_check, null);
        mPanel = view.findViewById(R.id.settings_item_check_panel);
        mTitleTextView = view.findViewById(R.id.settings_item_check_title_textView);
        mSubtitleTextView = view.findViewById(R.id.settings_item_check_subtitle_textView);
        mSwitchView = view.findViewById(R.id.settings_item_check_switch);
        mDivider = view.findViewById(R.id.settings_item_check_divider);
        mSwitchView.setVisibility(GONE);

        // Setting a click listener makes the panel clickable, so this must come before
        // setItemEnabled, which may turn clicking off again. The null check ignores taps until
        // setListener is called.
        mPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onSelected();
            }
        });

        // Same styleable as the check row: the divider is shown and the item enabled by default.
        // The checked state is not read here.
        TypedArray a = context.getTheme().obtainStyledAttributes( attrs, R.styleable.SettingsItemCheck, 0, 0);
        try
        {
            String title = a.getString(R.styleable.SettingsItemCheck_itemTitle);
            setTitle(title);
            String subtitle = a.getString(R.styleable.SettingsItemCheck_itemSubtitle);
            setSubtitle(subtitle);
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
     * Disabling greys both texts and makes the panel non-clickable, so onSelected is no longer
     * reported; the hidden switch is disabled as well.
     */
    public void setItemEnabled(boolean enabled)
    {
        mSwitchView.setEnabled(enabled);
        mTitleTextView.setEnabled(enabled);
        mSubtitleTextView.setEnabled(enabled);
        mPanel.setClickable(enabled);
    }

    public void setTitle(String title)
    {
        mTitleTextView.setText(title);
    }

    /**
     * Only a null subtitle hides the second line; any other text keeps it visible.
     */
    public void setSubtitle(String subtitle)
    {
        mSubtitleTextView.setText(subtitle);
        mSubtitleTextView.setVisibility( subtitle != null ? VISIBLE : GONE );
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
