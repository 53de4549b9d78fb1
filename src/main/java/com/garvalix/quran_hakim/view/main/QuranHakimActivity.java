/*
 * Extends the base activity's fragment switching to swap toolbar content. The list and downloaded
 * screens show the segment group and hide the title, and the about screen does the reverse.
 */
package com.garvalix.quran_hakim.view.main;

import android.view.View;

import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.view.activities.QuranHakimActivityBase;

public class QuranHakimActivity extends QuranHakimActivityBase {

    public void showListFragment(){
        // Each override calls super first and then sets both views; if the layout lacks either id,
        // findViewById returns null and the visibility call throws.
        super.showListFragment();
        findViewById(R.id.segment_group).setVisibility(View.VISIBLE);
        findViewById(R.id.toolbar_title).setVisibility(View.GONE);
    }

    public void showAboutFragment(){
        super.showAboutFragment();
        findViewById(R.id.segment_group).setVisibility(View.GONE);
        findViewById(R.id.toolbar_title).setVisibility(View.VISIBLE);
    }

    public void showDownloadedFragment(){
        super.showDownloadedFragment();
        findViewById(R.id.segment_group).setVisibility(View.VISIBLE);
        findViewById(R.id.toolbar_title).setVisibility(View.GONE);
    }

}
