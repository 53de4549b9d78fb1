/*
 * Builds the about screen. When the base fragment supplies the root view, it wires four clickable
 * rows and a version label. Each click is routed by view id to the matching base-class action:
 * rating, sharing, the website or the YouTube channel.
 */
package com.garvalix.quran_hakim.view.main.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.view.fragments.AboutFragmentBase;

public class AboutFragment extends AboutFragmentBase {

    private LinearLayout rateButton;
    private LinearLayout shareButton;
    private LinearLayout webButton;
    private LinearLayout youtubeButton;
    private TextView versionText;

    public AboutFragment() {
    }

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void initializeViews(View rootView) {
        // Each lookup is cast to LinearLayout, so the layout must define these ids as
        // LinearLayouts; otherwise a ClassCastException occurs, or a NullPointerException when the
        // listener is set.
        rateButton = (LinearLayout) rootView.findViewById(R.id.rate_button);
        shareButton = (LinearLayout) rootView.findViewById(R.id.share_button);
        webButton = (LinearLayout) rootView.findViewById(R.id.web_button);
        youtubeButton = (LinearLayout) rootView.findViewById(R.id.youtube_button);

        // The fragment itself is the single listener, and onClick tells the rows apart by view id.
        rateButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        webButton.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);

        versionText = (TextView) rootView.findViewById(R.id.version_text);
        // The number is appended to the localized label after a single space.
        String fullText = getString(R.string.version_text) + " 1.0.0";
        versionText.setText(fullText);

    }

    @Override
    public void onClick(View v) {
        // Ids not in the switch fall through with no action.
        switch (v.getId()) {
            case R.id.rate_button:
                super.rate();
                break;
            case R.id.share_button:
                super.share();
                break;
            case R.id.web_button:
                super.openWebsite();
                break;
            case R.id.youtube_button:
                super.openYoutubeChannel();
                break;
        }
    }

}
