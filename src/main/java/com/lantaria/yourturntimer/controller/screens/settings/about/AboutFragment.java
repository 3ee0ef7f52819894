/*
 * Builds the about screen: it inflates the layout, fills the version label from a formatted string
 * resource and wires the feedback button to an email helper.
 */
package com.lantaria.yourturntimer.controller.screens.settings.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.controller.utils.IntentHelper;

public class AboutFragment extends Fragment {

    private IntentHelper mIntentHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is built once per fragment instance from the host activity and is reused by
        // the feedback click listener below.
        mIntentHelper = new IntentHelper(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, container, false);

        TextView versionTextView = view.findViewById(R.id.about_version_textView);
        // The about_version resource is used as a format string, with the literal version as its
        // single argument.
        versionTextView.setText(getString(R.string.about_version, "1.4.9"));

        view.findViewById(R.id.about_feedback_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntentHelper.openEmailFeedback(getContext());
            }
        });

        return view;
    }
}
