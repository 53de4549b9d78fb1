/*
 * Shows every sura with search, pull-to-refresh and tap-to-play, using a SuraListPresenter that
 * the fragment creates in onCreate and binds to itself. A row tap goes from SuraAdapter through
 * QuranItemListener to presenter.openSuraMedia. The presenter then calls showSuraSound or
 * showSuraVideo with an internet flag, and the fragment either shows an error, hands audio to the
 * host's SuraItemListener, or starts SuraVideoActivity, asking the user to pick a part first when
 * the sura has several. Each edit of the search box is sent to presenter.filterSuraList, and
 * results come back through showSuraData and showEmptyList.
 */
package com.garvalix.quran_hakim.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.presenter.SuraListPresenter;
import com.garvalix.quran_hakim.view.activities.SuraVideoActivity;
import com.garvalix.quran_hakim.view.custom.SuraVideoPartsDialog;
import com.garvalix.quran_hakim.view.list.SuraItemListener;
import com.garvalix.quran_hakim.view.list.SuraListContracts;
import com.garvalix.quran_hakim.view.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

/**
 * List of Suras.
 */

public class SuraListFragment extends Fragment implements SuraListContracts.View {

    public static final String TAG = "SuraListFragment";

    private SuraListPresenter presenter;

    /**
     * Inner adapter that reads the presenter's mode at bind time to choose each row's icon.
     */
    private SuraAdapter mSuraAdapter;

    private EditText searchInput;

    private TextView emptyView;

    /**
     * Host activity cast in onAttach; it receives audio taps and the notice that the video player
     * is opening.
     */
    private SuraItemListener mCallback;


    public static SuraListFragment newInstance() {
        return new SuraListFragment();
    }


    /**
     * Fails at attach time if the host does not implement SuraItemListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (SuraItemListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SuraListFragmentListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SuraListPresenter();
        presenter.init(this);
        // mSuraItemListener is a field initializer, so it already exists here; the adapter starts
        // empty, so getItemCount is 0 until data arrives.
        mSuraAdapter = new SuraAdapter(new ArrayList<Sura>(0), mSuraItemListener);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sura_list, container, false);
        initializeViews(rootView);
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // setText goes through the TextWatcher, so presenter.filterSuraList receives an empty
        // string and any earlier filter is cleared on every start.
        searchInput.setText("");
        searchInput.clearFocus();
        // Loads only when the list is empty, so a list that is already shown survives stop and
        // start.
        if (mSuraAdapter.getItemCount() == 0)
            presenter.loadSuraData();
    }


    @Override
    public void showSuraData(List<Sura> suraList) {
        // Hides the empty message before the new list is shown; setQuranList does not notify the
        // adapter itself, hence the full refresh that follows.
        hideEmptyListView();
        mSuraAdapter.setQuranList(suraList);
        mSuraAdapter.notifyDataSetChanged();
    }


    @Override
    public void showSuraDataError(int stringRes) {
        showMessage(getString(stringRes));
    }


    @Override
    public void showMessage(String message) {
        // Snackbar anchored to the activity's view with id drawer_layout.
        Snackbar.make(getActivity().findViewById(R.id.drawer_layout), message,
                Snackbar.LENGTH_LONG
        ).show();
    }


    @Override
    public void showSuraSound(int suraNum, int position, boolean isThereIsInternetConnection) {
        // Without a connection, only the error is shown and the host is never told about the tap.
        if (!isThereIsInternetConnection) {
            showMessage(getString(R.string.error_checkInternet));
        } else
            mCallback.onAudioSuraClick(suraNum, position);
    }


    @Override
    public void showSuraVideo(final int suraNum, boolean isThereIsInternetConnection) {
        if (isThereIsInternetConnection) {
            closeAudioUiIfExists();
            // The part count picks the path: 3 opens the choice dialog, 1 plays part 1 directly,
            // and 0 or less does nothing.
            int numOfSuraParts = presenter.getNumOfAgzaa(suraNum);
            if (numOfSuraParts > 1) {
                SuraVideoPartsDialog suraVideoPartsDialog = new SuraVideoPartsDialog(getActivity(),
                        suraNum, new SuraVideoPartsDialog.DialogChoiceCallback() {
                    @Override
                    public void videoPartChoiceIs(int choice) {
                        // The playlist is prepared before the activity starts, for whichever part
                        // the user chose.
                        presenter.prepareVideoPlaylist(suraNum, choice);
                        Intent intent = new Intent(getActivity(), SuraVideoActivity.class);
                        intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                        startActivity(intent);
                    }
                });
                suraVideoPartsDialog.show();
            } else if (numOfSuraParts == 1) {
                presenter.prepareVideoPlaylist(suraNum, 1);
                Intent intent = new Intent(getActivity(), SuraVideoActivity.class);
                intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                startActivity(intent);
            }
        } else {
            showMessage(getString(R.string.error_checkInternet));
        }
    }

    private void closeAudioUiIfExists() {
        // Tells the host that the video player is about to open.
        mCallback.onOpeningVideoPlayer();
    }

    @Override
    public void showEmptyList(int stringRes) {
        // Shows the message only when nothing is listed, so an existing list keeps its rows
        // without a message over them.
        if (mSuraAdapter.getItemCount() == 0)
            showEmptyListView(stringRes);
    }


    @Override
    public void setLoadingIndicator(final boolean active) {
        // Returns early when the fragment has no view yet, because the swipe layout is looked up
        // in it.
        if (getView() == null) return;

        final SwipeRefreshLayout srl = getView().findViewById(R.id.swipe_layout);

        // Make sure setRefreshing() is called after the layout is done with everything else.
        srl.post(new Runnable() {
            @Override
            public void run() {
                // Posting delays the change until the queued layout work has run.
                srl.setRefreshing(active);
            }
        });
    }

    @Override
    public void handleSegmentControlClick() {
        // Rebinds every row so the icon follows the new mode, since onBindViewHolder reads
        // getCurrentMode.
        mSuraAdapter.notifyDataSetChanged();
        searchInput.clearFocus();
    }

    @Override
    public void showEmptyListView(int stringRes) {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(getString(stringRes));
    }


    @Override
    public void hideEmptyListView() {
        emptyView.setVisibility(View.GONE);
    }


    /**
     * Forwards row taps to the presenter, which decides between audio and video.
     */
    QuranItemListener mSuraItemListener = new QuranItemListener() {
        @Override
        public void onQuranItemClicked(int suraNum, int position) {
            presenter.openSuraMedia(suraNum, position);
        }
    };


    private void initializeViews(View rootView) {
        searchInput = rootView.findViewById(R.id.inputSearch);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.filterSuraList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emptyView = rootView.findViewById(R.id.empty_view);

        // Locks the host activity to portrait whenever this view is built.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set the adapter
        RecyclerView suraRecyclerView = rootView.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        suraRecyclerView.setLayoutManager(layoutManager);
        suraRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The sura adapter is wrapped twice: scale-in (500 ms) inside alpha-in (150 ms).
        // setFirstOnly(false) animates a row each time it is bound, not only the first time it
        // appears.
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(mSuraAdapter);
        scaleInAnimationAdapter.setDuration(500);
        scaleInAnimationAdapter.setFirstOnly(false);
        scaleInAnimationAdapter.setInterpolator(new FastOutSlowInInterpolator());
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(scaleInAnimationAdapter);
        alphaInAnimationAdapter.setDuration(150);
        alphaInAnimationAdapter.setFirstOnly(false);
        alphaInAnimationAdapter.setInterpolator(new FastOutSlowInInterpolator());
        suraRecyclerView.setAdapter(alphaInAnimationAdapter);

        suraRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag clears search focus and hides the keyboard.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    searchInput.clearFocus();
                    Utilities.closeKeyboard(getActivity());
                }
            }
        });


        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary)
                , ContextCompat.getColor(getActivity(), R.color.colorAccent)
                , ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark)
        );

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks the presenter to reload; the spinner is turned off only
                // through setLoadingIndicator.
                presenter.refreshData();
            }
        });
    }


    /**
     * Non-static so that binding can use getString, the presenter and getActivity from the
     * enclosing fragment.
     */
    public class SuraAdapter extends RecyclerView.Adapter<SuraAdapter.ViewHolder> {

        private List<Sura> mSuraList;
        private QuranItemListener mSuraItemListener;

        SuraAdapter(ArrayList<Sura> suraList, QuranItemListener itemListener) {
            mSuraList = suraList;
            mSuraItemListener = itemListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sura_list_row, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final Sura sura = mSuraList.get(position);

            holder.mTextViewTitle.setText(sura.getName());
            holder.mTextViewReciter.setText(sura.getReciter());
            // Numbers are formatted with the "fa" locale, so their digits follow that locale. For
            // a count of 7, the ayat text is the number 7 in that locale, a space, and the aya
            // string.
            holder.mTextViewNum.setText(String.format(new Locale("fa"), "%d", sura.getSuraNum()));

            String ayatList = String.format(new Locale("fa"), "%d %s",
                    sura.getAyatCount(),
                    getString(R.string.aya));

            holder.mTextViewAyatNum.setText(ayatList);

            // mode 1 is audio
            if (presenter.getCurrentMode() == 1)
                holder.mSuraModeImage.setImageResource(R.drawable.ic_audio);
            else
                holder.mSuraModeImage.setImageResource(R.drawable.ic_video);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the sura at the bound position when the row is tapped, so it uses
                    // whatever list is current at that moment.
                    Sura sura = mSuraList.get(position);
                    mSuraItemListener.onQuranItemClicked(sura.getSuraNum(), position);
                    // Hides the keyboard after the tap so the search box's keyboard does not stay
                    // over the list.
                    Utilities.closeKeyboard(getActivity());
                }
            });
        }


        /**
         * Swaps the reference only; callers must notify the adapter, as showSuraData does.
         */
        void setQuranList(List<Sura> suraList) {
            mSuraList = suraList;
        }


        @Override
        public int getItemCount() {
            return mSuraList.size();
        }


        /**
         * Finds each row's views once, when the holder is created, and reuses them on every
         * rebind.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout container;
            TextView mTextViewTitle;
            TextView mTextViewReciter;
            TextView mTextViewAyatNum;
            TextView mTextViewNum;
            ImageView mSuraModeImage;

            ViewHolder(View view) {
                super(view);
                container = view.findViewById(R.id.holder_container_view);
                mTextViewTitle = view.findViewById(R.id.text_view_title);
                mTextViewReciter = view.findViewById(R.id.text_view_reciter);
                mTextViewAyatNum = view.findViewById(R.id.text_view_ayatNum);
                mTextViewNum = view.findViewById(R.id.text_view_num);
                mSuraModeImage = view.findViewById(R.id.sura_mode_image);
            }
        }

    }

    /**
     * Row tap callback carrying the sura number and its adapter position.
     */
    public interface QuranItemListener {
        void onQuranItemClicked(int suraNum, int pos);
    }

}
