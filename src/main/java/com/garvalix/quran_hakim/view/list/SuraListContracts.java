/*
 * Pairs a view and a presenter for the sura list screen. The presenter loads, refreshes and
 * filters Sura data, opens media for an item and reports the current mode. The view shows the
 * outcome: the list, a loading indicator, empty or error states and the audio or video playback
 * status. init hands the presenter the SuraListFragment it reports to.
 */
package com.garvalix.quran_hakim.view.list;

import android.support.annotation.StringRes;

import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.view.fragments.SuraListFragment;

import java.util.List;

public interface SuraListContracts {

    interface View {
        void setLoadingIndicator(boolean active);

        void showSuraData(List<Sura> suraList);

        /**
         * Messages for the empty and error states arrive as string resource ids, so the view
         * resolves the text itself.
         */
        void showEmptyList(@StringRes int message);

        void showEmptyListView(@StringRes int message);

        void hideEmptyListView();

        void showSuraSound(int position, int current_track, boolean isPlaying);

        void showSuraVideo(int sura, boolean isPlaying);

        void showSuraDataError(@StringRes int resString);

        void handleSegmentControlClick();

        void showMessage(String message);

    }

    interface Presenter {

        void init(SuraListFragment view);

        void loadSuraData();

        void refreshData();

        void filterSuraList(String query);

        void openSuraMedia(int position, int resId);

        int getCurrentMode();

        int getNumOfAgzaa(int position);
    }

}
