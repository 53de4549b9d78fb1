/*
 * Shows a dialog with three tappable parts that reports the chosen part number, 1, 2 or 3, to a
 * callback and then closes. The window background is made transparent so that only the layout's
 * own shape is drawn.
 */
package com.garvalix.quran_hakim.view.custom;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.garvalix.quran_hakim.R;

public class SuraVideoPartsDialog extends Dialog{

    private FragmentActivity mContext;

    private int mSuraNum;
    public DialogChoiceCallback callback;

    public SuraVideoPartsDialog(FragmentActivity context, int suraNum, DialogChoiceCallback callback) {
        super(context);
        this.mContext = context;
        this.mSuraNum = suraNum;
        setContentView(R.layout.dialog_bakara_choose);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        inisialize();
        // The callback is assigned after the listeners are built, which works because each
        // listener reads the field only when it is clicked.
        this.callback = callback;
    }

    private void inisialize() {
        TextView part1 = (TextView) findViewById(R.id.part1);
        TextView part2 = (TextView) findViewById(R.id.part2);
        TextView part3 = (TextView) findViewById(R.id.part3);
        part1.setOnClickListener(openSuraOfGuza(1));
        part2.setOnClickListener(openSuraOfGuza(2));
        part3.setOnClickListener(openSuraOfGuza(3));
    }

    /**
     * Builds one listener per part. It captures partNum, calls the callback, and then dismisses
     * the dialog.
     */
    private View.OnClickListener openSuraOfGuza(final int partNum){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.videoPartChoiceIs(partNum);
                dismiss();
            }
        };
    }

    public interface DialogChoiceCallback{
        void videoPartChoiceIs(int partNum);
    }
}
