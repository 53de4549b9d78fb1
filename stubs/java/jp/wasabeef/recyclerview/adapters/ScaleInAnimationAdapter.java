// A small stand-in for recyclerview-animators 2.x, written for this project because 2.x is not
// served from any package registry and later versions need AndroidX; only the members the app
// calls are here.
package jp.wasabeef.recyclerview.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Scales bound rows up from half size.
 */
public class ScaleInAnimationAdapter extends AnimationAdapter {

    public ScaleInAnimationAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        super(adapter, 0.5f, View.SCALE_X, View.SCALE_Y);
    }
}
