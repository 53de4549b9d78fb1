/*
 * Shows the downloaded suras in a list driven by a DownloadedPresenter, which the fragment creates
 * in onCreate and binds to itself through init. The presenter answers load requests by calling the
 * update methods below with a list; each one puts that list into the adapter and switches between
 * the list and an empty-state message. The presenter's current mode chooses the list: 0 loads
 * video and 1 loads audio. Download events arrive through EventBus only between onResume and
 * onPause, and they mark rows that match the mode. A toolbar ActionMode handles deleting and
 * selecting all, and its teardown clears the adapter's selection.
 */
package com.garvalix.quran_hakim.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.presenter.DownloadedPresenter;
import com.garvalix.quran_hakim.view.activities.SuraVideoActivity;
import com.garvalix.quran_hakim.view.adapters.DownloadedAdapter;
import com.garvalix.quran_hakim.view.downloaded.DownloadedContract;
import com.garvalix.quran_hakim.view.downloaded.SimpleItemTouchHelperCallback;
import com.garvalix.quran_hakim.view.downloaded.events.DownloadManagerEvent;
import com.garvalix.quran_hakim.view.list.SuraItemListener;
import com.garvalix.quran_hakim.view.main.QuranHakimActivity;

import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * List of downloaded Suras.
 */

public class DownloadedFragment extends Fragment implements DownloadedContract.View {

    public static final String TAG = DownloadedFragment.class.getSimpleName();

    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;

    /**
     * Host activity cast in onAttach; only onOpeningVideoPlayer is forwarded to it.
     */
    private SuraItemListener callback;

    private DownloadedAdapter adapter;

    private DownloadedPresenter presenter;

    private TextView emptyView;

    /**
     * Built once, together with touchHelper, on the first call to
     * setRecylerViewAdapterWithAnimation, and then reused on every later call.
     */
    private ItemTouchHelper.Callback touchHelperCallback;

    private ItemTouchHelper touchHelper;

    /**
     * Host activity cast in onCreate, so a host that is not a QuranHakimActivity fails there;
     * showAudioPlayerView drives the sliding player through it.
     */
    private QuranHakimActivity mainScreen;

    /**
     * Non-null only while the selection toolbar is open; onDestroyActionMode sets it back to null
     * so that showActionMode can start a new one.
     */
    private ActionMode actionMode;

    /**
     * This class only ever sets it back to false, when the ActionMode ends; hideActionMode closes
     * the mode only while it is true.
     */
    public boolean selectionModeOn = false;

    /**
     * Flipped by the select-all action and not reset when the ActionMode ends, so the next mode
     * starts from the last value.
     */
    public boolean selectAllFlag = false;

    /**
     * Row listener handed to the adapter: an audio tap goes to the presenter's playMedia, and
     * opening the video player is passed on to the host.
     */
    SuraItemListener downloadedSuraItemListener = new SuraItemListener() {

        @Override
        public void onAudioSuraClick(int suraNum, int position) {
            presenter.playMedia(suraNum, position);
        }

        @Override
        public void onOpeningVideoPlayer() {
            callback.onOpeningVideoPlayer();
        }
    };


    /**
     * Returns a new fragment each time, with no arguments bundle.
     */
    public static DownloadedFragment getInstance() {
        return new DownloadedFragment();
    }


    /**
     * Fails at attach time, with the activity's name in the message, if the host does not
     * implement SuraItemListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (SuraItemListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement SuraItemListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainScreen = (QuranHakimActivity) getActivity();
        // The presenter must exist before the adapter, because the adapter takes it as a
        // constructor argument; the adapter starts with no list until a load result arrives.
        presenter = new DownloadedPresenter();
        presenter.init(this);
        adapter = new DownloadedAdapter(null, downloadedSuraItemListener, this, presenter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_downloaded, container, false);
        // Builds the list and finds the empty view before the view is returned, so the update
        // methods can use both.
        initializeViews(rootView);
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Loads only when the adapter is empty, so coming back to the fragment keeps the list it
        // already has; an empty result is asked for again on each start.
        if (adapter.getItemCount() == 0)
            loadProperListOfSura();
    }


    public void closeAudioUiIfExists() {
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so download events that arrive while the fragment is
        // paused never reach onDownloadManagerEvent.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Replaces the adapter list. With items, it hides the empty view, reattaches the adapter and
     * refreshes; with an empty list, it refreshes and then shows the mode's message.
     */
    @Override
    public void updateManyDownloadedVideoItemsView(List<Sura> suraList) {
        adapter.setQuranList(suraList);
        if (suraList.size() != 0) {
            hideEmptyView();
            setRecylerViewAdapterWithAnimation();
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
            showEmptyView();
        }
    }


    @Override
    public void updateManyDownloadedAudioItemsView(List<Sura> suraList) {
        adapter.setQuranList(suraList);
        if (suraList.size() != 0) {
            hideEmptyView();
            setRecylerViewAdapterWithAnimation();
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
            showEmptyView();
        }
    }


    /**
     * Unlike the Many variants, the non-empty branch skips notifyDataSetChanged and relies on
     * setAdapter inside setRecylerViewAdapterWithAnimation to rebind the rows.
     */
    @Override
    public void updateOneDownloadedAudioItemView(List<Sura> suraList) {
        adapter.setQuranList(suraList);
        if (suraList.size() != 0) {
            hideEmptyView();
            setRecylerViewAdapterWithAnimation();
        } else {
            adapter.notifyDataSetChanged();
            showEmptyView();
        }
    }


    @Override
    public void updateOneDownloadedVideoItemView(List<Sura> suraList) {
        adapter.setQuranList(suraList);
        if (suraList.size() != 0) {
            hideEmptyView();
            setRecylerViewAdapterWithAnimation();
        } else {
            adapter.notifyDataSetChanged();
            showEmptyView();
        }
    }


    @Override
    public void handleSegmentControlClick() {
        // Ends any open selection first, so that a selection from the old mode does not carry over
        // to the new list; modes other than 0 or 1 load nothing.
        hideActionMode();
        switch (presenter.getCurrentMode()) {
            case 0:
                presenter.loadDownloadedVideoSuraList();
                break;
            case 1:
                presenter.loadDownloadedAudioSuraList();
                break;
        }
    }

    @Override
    public void showVideoPlayerView() {
        closeAudioUiIfExists();
        // Starts the player screen with only an action string and no extras.
        Intent intent = new Intent(getActivity(), SuraVideoActivity.class);
        intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
        startActivity(intent);
    }


    @Override
    public void showAudioPlayerView() {
        // Calls the host in this order: expand the player, refresh its content, then set the
        // controls to playing.
        mainScreen.expandedPlayer();
        mainScreen.updateSlidingPlayerViewInnerContent();
        mainScreen.updateControlsViewAsPlaying();
    }


    public void showMessage(int stringRes) {
        Toast.makeText(getContext(), getString(stringRes), Toast.LENGTH_LONG).show();
    }

    /**
     * Delivered on the main thread. The extension is checked with contains, so with mode 1 a URL
     * holding ".mp3" marks that sura's row, while an ".mp4" event in the same mode is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadManagerEvent(DownloadManagerEvent event) {
        // mode 1 is audio (.mp3), mode 0 is video (.mp4)
        if ((presenter.getCurrentMode() == 1 && event.getDownloadingUrl().contains(".mp3")) ||
                (presenter.getCurrentMode() == 0 && event.getDownloadingUrl().contains(".mp4")))
            adapter.setSuraDownloading(event.getSura(), event.isDownloading());
    }


    public void permissionGranted(boolean isGranted) {
        presenter.permissionGranted(isGranted);
    }


    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        // Mode 1 shows the no-audio message, and every other mode shows the no-video message.
        String errorMessage = getString((presenter.getCurrentMode() == 1 ? R.string.error_no_downloaded_audio :
                R.string.error_no_downloaded_videos));
        emptyView.setText(errorMessage);
    }


    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }


    /**
     * Same mode switch as handleSegmentControlClick, without closing the ActionMode; used from
     * onStart.
     */
    private void loadProperListOfSura() {
        switch (presenter.getCurrentMode()) {
            case 0:
                presenter.loadDownloadedVideoSuraList();
                break;
            case 1:
                presenter.loadDownloadedAudioSuraList();
                break;
        }
    }


    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }


    /**
     * The adapter is attached before emptyView is looked up.
     */
    private void initializeViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.downloaded_recyclerView);
        setRecylerViewAdapterWithAnimation();
        emptyView = rootView.findViewById(R.id.empty_view);
    }


    private void setRecylerViewAdapterWithAnimation() {
        // A new LinearLayoutManager is set on every call, including each time a non-empty list
        // arrives.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // attaching the touch helper to the list, one helper however often this runs
        if (touchHelper == null) {
            touchHelperCallback = new SimpleItemTouchHelperCallback(getContext(), adapter);
            touchHelper = new ItemTouchHelper(touchHelperCallback);
        }
        // Attaching the same helper again to the same RecyclerView keeps swipe handling tied to
        // the adapter given when the helper was built.
        touchHelper.attachToRecyclerView(recyclerView);

        // using FadeInUp item animation in List
        final FadeInUpAnimator fadeInUpAnimator = new FadeInUpAnimator();
        fadeInUpAnimator.setAddDuration(250);
        fadeInUpAnimator.setInterpolator(new FastOutSlowInInterpolator());
        recyclerView.setItemAnimator(fadeInUpAnimator);
        // Setting the adapter last makes the RecyclerView rebind every row with the new layout
        // manager and animator.
        recyclerView.setAdapter(adapter);
    }

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // inflate the menu to ActionMode Toolbar
            mode.getMenuInflater().inflate(R.menu.downloaded_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu is never updated after it is inflated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean isThisEventConsumed = true;
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // finish triggers onDestroyActionMode, which clears the selection and
                    // refreshes the list once the deletion is done.
                    adapter.deleteSelection();
                    mode.finish();
                    break;

                case R.id.action_select_all:
                    // Toggles the flag: false becomes true, which shows the checked icon and
                    // selects every row; pressing again unchecks the icon and deselects them all.
                    selectAllFlag = !selectAllFlag ? true : false;
                    item.setIcon(selectAllFlag ? R.drawable.ic_action_checked : R.drawable.ic_action_unchecked);
                    adapter.selectAll(selectAllFlag);
                    break;
                default:
                    isThisEventConsumed = false;
            }
            // Menu items other than delete and select-all are reported as not handled.
            return isThisEventConsumed;
        }

        // Runs however the mode ends, from delete, back, or hideActionMode, and returns the list
        // to normal display.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            selectionModeOn = false;
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
            actionMode = null;
        }
    };


    @Override
    public void showActionMode() {
        // Starts at most one ActionMode, on the activity's view with id toolbar.
        if (actionMode == null)
            actionMode = getActivity().findViewById(R.id.toolbar).startActionMode(actionModeCallback);
    }


    @Override
    public void hideActionMode() {
        // Closes the mode only when one exists and selection mode is flagged on.
        if (actionMode != null && selectionModeOn)
            actionMode.finish();
    }

}
