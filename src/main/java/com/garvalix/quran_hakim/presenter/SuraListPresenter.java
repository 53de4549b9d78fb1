/*
 * Presenter for the sura list screen: it loads sura data from the repository, preferring the
 * already saved list and fetching remotely otherwise, pushes results or error messages to the
 * fragment, filters the list by name, and sends a chosen sura to video or sound playback based on
 * a stored mode preference. init must be called first, because each other method reads the view,
 * repository or player manager that it assigns. The load and fetch paths check isAdded before most
 * view calls, so late results skip a fragment that is no longer attached.
 */
package com.garvalix.quran_hakim.presenter;

import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.model.DataSource;
import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.model.local.model.SuraHelper;
import com.garvalix.quran_hakim.model.remote.DataRepository;
import com.garvalix.quran_hakim.model.shared_preferences.PreferenceController;
import com.garvalix.quran_hakim.view.fragments.SuraListFragment;
import com.garvalix.quran_hakim.view.list.SuraListContracts;
import com.garvalix.quran_hakim.view.player.videoPlayer.VideoPlayerManager;
import com.garvalix.quran_hakim.view.util.DIConfiguration;
import com.garvalix.quran_hakim.view.util.InternetChecker;

import java.util.ArrayList;
import java.util.List;

public class SuraListPresenter implements SuraListContracts.Presenter {

    private SuraListFragment view;
    private DataRepository mDataRepository;
    private VideoPlayerManager videoPlayerManager;

    @Override
    public void init(SuraListFragment fragment) {
        view = fragment;
        mDataRepository = DIConfiguration.getInstance().provideDataRepo();
        videoPlayerManager = DIConfiguration.getInstance().provideVideoPlayerManager();
    }

    @Override
    public void loadSuraData() {
        // A non-empty saved list is shown directly with no network request; if the fragment is not
        // added, nothing happens at all.
        if (mDataRepository.getAlreadySavedSuraList().size() > 0){
            if (view.isAdded()) {
                view.showSuraData(mDataRepository.getAlreadySavedSuraList());
                view.setLoadingIndicator(false);
            }
        }else {
            refreshData();
        }
    }

    @Override
    public void refreshData() {
        // On success an empty server list shows a no-data message instead of the list; on failure
        // the saved list is shown with an internet error when available, otherwise the error plus
        // an empty-list placeholder.
        mDataRepository.getSuraData(new DataSource.GetDataCallback() {
            @Override
            public void onSuccess(List<Sura> suraList) {
                if (view.isAdded()) {
                    if (suraList.size()>0) {
                        view.showSuraData(suraList);
                    }else {
                        view.showEmptyList(R.string.error_no_data_from_server);
                    }
                }
                view.setLoadingIndicator(false);
            }
            @Override
            public void onFailure() {
                if (view.isAdded()) {
                    // check if there is saved data
                    if (mDataRepository.getAlreadySavedSuraList().size() > 0) {
                        // show data and error
                        view.showSuraData(mDataRepository.getAlreadySavedSuraList());
                        view.showSuraDataError(R.string.error_checkInternet);
                    } else {
                        // show error and empty list
                        view.showSuraDataError(R.string.error_checkInternet);
                        view.showEmptyList(R.string.error_no_data_from_server);
                    }
                    view.setLoadingIndicator(false);
                }
            }
        });
    }

    @Override
    public int getCurrentMode() {
        int mode = PreferenceController.getInstance(view.getContext()).getInt(view.getString(R.string.key_pref_sura_mode));
        // Any stored value other than 1 becomes 0, so an unset or unexpected value such as 5 falls
        // back to video mode, and openSuraMedia only ever sees 0 or 1.
        return mode != 1 ? 0 : 1;
    }

    @Override
    public void openSuraMedia(int suraID, int position) {
        // Connectivity is checked once here and passed to whichever view method the mode selects.
        boolean isThereIsInternetConnection = InternetChecker.isConnectingToInternet(view.getContext());
        switch (getCurrentMode()) {
            case 0:
                view.showSuraVideo(suraID, isThereIsInternetConnection);
                break;
            case 1:
                view.showSuraSound(suraID, position, isThereIsInternetConnection);
                break;
            default:
                throw new UnsupportedOperationException(view.getString(R.string.error_checkInternet));
        }
    }

    @Override
    public int getNumOfAgzaa(int suraID) {
        // The number of parts is the size of the sura's video list.
        return mDataRepository.getSura(suraID).getVideos().size();
    }

    @Override
    public void filterSuraList(String query) {
        List<Sura> suraList = mDataRepository.getAlreadySavedSuraList();
        // An empty query restores the full saved list; otherwise names are matched with a
        // case-sensitive substring test, so "Al" keeps only names containing exactly "Al".
        if (query.isEmpty())
            view.showSuraData(suraList);
        else {
            List<Sura> filteredSuras = new ArrayList<>();
            for (Sura sura : suraList) {
                if (sura.getName().contains(query))
                    filteredSuras.add(sura);
            }
            view.showSuraData(filteredSuras);
        }
    }

    public void prepareVideoPlaylist(int suraPosition, int partNum){
        // The playlist is built from every saved sura's videos split per sura, plus the sura
        // looked up with suraPosition as the getSura key and the requested part number.
        videoPlayerManager.prepareVideoPlaylist(
                SuraHelper.separateListOfSuraVideoForEach(mDataRepository.getAlreadySavedSuraList()),
                mDataRepository.getSura(suraPosition),
                partNum);
    }

}
