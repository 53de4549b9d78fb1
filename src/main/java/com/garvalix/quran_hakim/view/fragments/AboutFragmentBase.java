/*
 * Builds the about screen. onCreateView inflates the layout and hands it to the subclass's
 * initializeViews before returning it. The public actions turn string resources into intents:
 * rate, openWebsite and openYoutubeChannel pass a link to openUrl, and share sends plain text
 * through a chooser.
 */
package com.garvalix.quran_hakim.view.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvalix.quran_hakim.R;

/**
 * Inflates the about screen and holds its actions; subclasses bind the views and route clicks.
 */
public abstract class AboutFragmentBase extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        // This runs before the view is returned, while getView() is still null, so subclasses must
        // look up their views inside rootView.
        initializeViews(rootView);
        return rootView;
    }

    public abstract void initializeViews(View rootView);

    /**
     * Opens the app's store page.
     */
    public void rate() {
        openUrl(getString(R.string.app_url_android));
    }

    /**
     * Shares the app name with both store links through the system chooser.
     */
    public void share() {
        // The text has three lines: the app name, then the Android description and link, then the
        // iOS description and link, with each description and link joined by a space.
        String text = getString(R.string.app_name) + "\n"
                + getString(R.string.app_url_description_android) + " " + getString(R.string.app_url_android) + "\n"
                + getString(R.string.app_url_description_ios) + " " + getString(R.string.app_url_ios);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
    }

    public void openWebsite() {
        openUrl(getString(R.string.website_url));
    }

    public void openYoutubeChannel() {
        openUrl(getString(R.string.youtube_url));
    }

    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
