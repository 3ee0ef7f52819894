/*
 * Builds a settings section header by inflating a layout into itself, then applying an optional
 * title and divider visibility from XML attributes. Every constructor goes through init, which
 * looks up the child views before it applies attributes, because setTitle and setDividerVisible
 * write straight into those children. The same setters can be called again later from code.
 */
package com.lantaria.yourturntimer.controller.screens.settings.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantaria.yourturntimer.R;

public class SettingsHeaderView extends LinearLayout
{
    private TextView mTitleTextView;
    private View mDivider;

    public SettingsHeaderView(Context context)
    {
        super(context);
        init(context, null);
    }

    public SettingsHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingsHeaderView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SettingsHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        // Passing this as the root attaches the inflated children to this view, so the returned
        // view is this header itself and no addView is needed.
        View view = inflate(context, R.layout.settings_header, this);
        setOrientation(VERTICAL);
        mTitleTextView = view.findViewById(R.id.settings_header_textView);
        mDivider = view.findViewById(R.id.settings_header_divider);

        // With null attrs the title is null and the divider stays shown.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SettingsHeader, 0, 0);
        try
        {
            String title = a.getString(R.styleable.SettingsHeader_headerTitle);
            setTitle(title);
            boolean hasDivider = a.getBoolean(R.styleable.SettingsHeader_headerDividerShown, true);
            setDividerVisible(hasDivider);
        }
        finally
        {
            // Recycling in finally returns the TypedArray even when a setter throws; the array
            // must not be read after this.
            a.recycle();
        }
    }

    public void setTitle(String title)
    {
        mTitleTextView.setText(title);
    }

    public void setDividerVisible(boolean dividerShown)
    {
        mDivider.setVisibility(dividerShown ? VISIBLE : GONE);
    }
}
