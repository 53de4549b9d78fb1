/*
 * Lists downloaded suras in a RecyclerView, wrapping each in a SuraState that adds a selection
 * flag and a downloading flag, and lets the user play, select, cancel or delete them. The adapter
 * shares state with the fragment through its public fields selectionModeOn and selectAllFlag, and
 * asks the presenter for the current mode on every bind and click. A long press turns selection
 * mode on, after which taps toggle rows, and deleteSelection deletes either everything or only the
 * ticked suras. Deletions always go through the presenter, and downloads are stopped with
 * DownloadManager.cancel.
 */
package com.garvalix.quran_hakim.view.adapters;

import android.content.DialogInterface;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.presenter.DownloadedPresenter;
import com.garvalix.quran_hakim.view.downloaded.SimpleItemTouchHelperCallback;
import com.garvalix.quran_hakim.view.fragments.DownloadedFragment;
import com.garvalix.quran_hakim.view.list.SuraItemListener;
import com.garvalix.quran_hakim.view.util.DownloadManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadedAdapter extends RecyclerView.Adapter<DownloadedAdapter.ViewHolder> implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {

    /**
     * A list passed to the constructor is kept by reference, so setQuranList's clear and addAll
     * also change the caller's list.
     */
    private List<SuraState> suraList;
    private SuraItemListener downloadedSuraItemListener;
    /**
     * Read for selectionModeOn and selectAllFlag, which are also written here, and used for the
     * dialog's context and strings.
     */
    private DownloadedFragment view;
    private DownloadedPresenter presenter;

    /**
     * A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
     */
    public DownloadedAdapter(ArrayList<SuraState> suraList, SuraItemListener downloadedSuraItemListener, DownloadedFragment view, DownloadedPresenter presenter) {
        if (suraList == null) {
            this.suraList = new ArrayList<>(0);
        } else {
            this.suraList = suraList;
        }
        this.downloadedSuraItemListener = downloadedSuraItemListener;
        this.view = view;
        this.presenter = presenter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloaded_sura_item, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The row is read at the holder's adapter position, and so are the listeners below, as
        // rows may move after this bind.
        final SuraState suraState = suraList.get(holder.getAdapterPosition());

        // Both branches set the checkbox because holders are recycled, and a reused holder would
        // otherwise show the previous row's visibility and tick.
        if (view.selectionModeOn) {
            holder.deleteCheckBox.setVisibility(View.VISIBLE);
            if (suraState.isSelected()) {
                holder.deleteCheckBox.setChecked(true);
            } else {
                holder.deleteCheckBox.setChecked(false);
            }
        } else {
            holder.deleteCheckBox.setVisibility(View.GONE);
        }

        // mode 1 is audio, any other mode shows the video entry
        if (presenter.getCurrentMode() == 1) {
            holder.mSuraModeImage.setImageResource(R.drawable.audio_icon);
            holder.mTextViewTitle.setText(suraState.getSura().getName());
        } else {
            holder.mSuraModeImage.setImageResource(R.drawable.ic_video);
            // Video titles append the name of the sura's first video, so every sura shown in this
            // mode must have at least one video or get(0) throws.
            holder.mTextViewTitle.setText(suraState.getSura().getName() + " " + suraState.getSura().getVideos().get(0).getName());
        }

        // The flag is set through setSuraDownloading, so the bar appears only for rows that are
        // marked as downloading.
        if (suraState.isDownloading()) {
            holder.downloadingProgress.setVisibility(View.VISIBLE);
        } else {
            holder.downloadingProgress.setVisibility(View.GONE);
        }

        // Tapping the progress bar asks the user to confirm before the download is cancelled and
        // the row is removed.
        holder.downloadingProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(view.getString(R.string.message_cancel_download))
                        .setPositiveButton(view.getString(R.string.dialog_action_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSuraAt(holder.getAdapterPosition());
                                DownloadManager.getInstance().cancel(suraState.getSura(), presenter.getCurrentMode());
                            }
                        })
                        .setNegativeButton(view.getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // Back and outside taps do nothing, so only the two buttons close the dialog.
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Each tap toggles the row, and selectAllFlag is
                                                    // ANDed, so it can only fall. For example, after
                                                    // selectAll(true), unticking one row sets it false,
                                                    // and ticking that row again keeps it false, so
                                                    // deleteSelection then deletes row by row.
                                                    if (view.selectionModeOn) {
                                                        holder.deleteCheckBox.setChecked(!holder.deleteCheckBox.isChecked());
                                                        suraList.get(holder.getAdapterPosition()).setSelected(holder.deleteCheckBox.isChecked());
                                                        view.selectAllFlag &= holder.deleteCheckBox.isChecked();
                                                    } else {
                                                        // The position is read at click time, so a row that
                                                        // has moved since the bind still plays the right
                                                        // sura.
                                                        Sura sura = suraList.get(holder.getAdapterPosition()).getSura();
                                                        // play selected file
                                                        downloadedSuraItemListener.onAudioSuraClick(sura.getSuraNum(), holder.getAdapterPosition());

                                                        // mode 0 is video
                                                        if (presenter.getCurrentMode() == 0) {
                                                            downloadedSuraItemListener.onOpeningVideoPlayer();
                                                        }
                                                    }
                                                }
                                            }

        );

        // The first long press shows the action mode and rebinds every row so that all checkboxes
        // appear. It then toggles the pressed row in the same way as a tap.
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Read first: after notifyDataSetChanged the holder has no adapter position until
                // the next layout.
                int adapterPosition = holder.getAdapterPosition();
                if (!view.selectionModeOn) {
                    view.showActionMode();
                    view.selectionModeOn = true;
                    notifyDataSetChanged();
                }
                holder.deleteCheckBox.setChecked(!holder.deleteCheckBox.isChecked());
                suraList.get(adapterPosition).setSelected(holder.deleteCheckBox.isChecked());
                view.selectAllFlag &= holder.deleteCheckBox.isChecked();
                // Returning true consumes the long press, so the click listener does not also
                // toggle the row.
                return true;
            }
        });
    }

    /**
     * Cancels any running download for the row, has the presenter delete the sura, then announces
     * the removal once.
     */
    private void deleteSuraAt(int position) {
        DownloadManager.getInstance().cancel(suraList.get(position).getSura(), presenter.getCurrentMode());
        presenter.deleteDownloadedSura(suraList.get(position).getSura());
        notifyItemRemoved(position);
    }

    public void deleteSelection() {
        // With select all in effect, a single presenter call removes everything instead of one
        // call per sura.
        if (view.selectAllFlag) {
            deleteAll();
        } else {
            // Each deletion reloads the list with every row unselected, so the selected suras are
            // gathered first.
            List<Sura> selected = new ArrayList<>();
            for (SuraState suraState : suraList) {
                if (suraState.isSelected())
                    selected.add(suraState.getSura());
            }
            for (Sura sura : selected) {
                DownloadManager.getInstance().cancel(sura, presenter.getCurrentMode());
                presenter.deleteDownloadedSura(sura);
            }
        }
    }

    /**
     * Unlike deleteSuraAt, this empties the local rows at once and rebinds, so the list is blank
     * without waiting for a reload.
     */
    void deleteAll() {
        presenter.deleteAllDownloadedSura();
        suraList.clear();
        notifyDataSetChanged();
    }

    /**
     * Every row gets the same flag, and the full rebind makes the visible checkboxes match.
     * clearSelection is just selectAll(false).
     */
    public void selectAll(boolean selection) {
        view.selectAllFlag = selection;
        for (SuraState suraState : suraList) {
            suraState.setSelected(selection);
        }
        this.notifyDataSetChanged();
    }

    public void clearSelection() {
        selectAll(false);
    }

    /**
     * The rows are rebuilt as unselected and not downloading, and the RecyclerView is not notified
     * here.
     */
    public void setQuranList(List<Sura> suraList) {
        this.suraList.clear();
        this.suraList.addAll(mapSuraListWithSuraWrapperList(suraList));
    }

    @Override
    public int getItemCount() {
        return suraList.size();
    }

    @Override
    public void onItemDismiss(int position) {
        deleteSuraAt(position);
    }

    /**
     * Rows are matched by sura number, not by object identity. A row is refreshed only when its
     * flag actually changes, so repeated reports of the same state cause no rebinds.
     */
    public void setSuraDownloading(Sura sura, boolean isDownloading) {
        for (int i = 0; i < suraList.size(); i++) {
            if (suraList.get(i).getSura().getSuraNum() == sura.getSuraNum()) {
                if (suraList.get(i).isDownloading() != isDownloading) {
                    suraList.get(i).setDownloading(isDownloading);
                    notifyItemChanged(i);
                    notifyItemRangeChanged(i, 1);
                }
            }
        }
    }

    /**
     * Looks up the row's views once, from the downloaded_sura_item layout, so binding does not
     * search the view tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        TextView mTextViewTitle;
        ImageView mSuraModeImage;
        ContentLoadingProgressBar downloadingProgress;
        CheckBox deleteCheckBox;

        ViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.holder_container_view);
            mTextViewTitle = (TextView) view.findViewById(R.id.sura_name_text);
            mSuraModeImage = (ImageView) view.findViewById(R.id.sura_mode_icon);
            downloadingProgress = (ContentLoadingProgressBar) view.findViewById(R.id.downloading_progress);
            deleteCheckBox = (CheckBox) view.findViewById(R.id.delete_check_box);
        }
    }

    /**
     * Every sura is wrapped as unselected, and the SuraState constructor also clears downloading.
     */
    private List<SuraState> mapSuraListWithSuraWrapperList(List<Sura> suraList) {
        List<SuraState> dataSource = new ArrayList<>();
        for (Sura sura : suraList) {
            dataSource.add(new SuraState(sura, false));
        }
        return dataSource;
    }


    /**
     * Per-row UI state that exists only inside this adapter and is lost whenever setQuranList
     * rebuilds the rows.
     */
    private class SuraState {
        private Sura sura;
        private boolean selected;
        private boolean downloading;

        SuraState(Sura sura, boolean selected) {
            this.sura = sura;
            this.selected = selected;
            this.downloading = false;
        }

        public Sura getSura() {
            return sura;
        }

        boolean isSelected() {
            return selected;
        }

        void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isDownloading() {
            return downloading;
        }

        public void setDownloading(boolean downloading) {
            this.downloading = downloading;
        }

    }
}
