// A small stand-in for recyclerview-animators 2.x, written for this project because 2.x is not
// served from any package registry and later versions need AndroidX; only the members the app
// calls are here.
package jp.wasabeef.recyclerview.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Property;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Wraps an adapter, passing everything through to it, and animates the given view properties
 * from a start value to 1 whenever a row is bound.
 */
public abstract class AnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private final float mFrom;
    private final Property<View, Float>[] mProperties;
    private int mDuration = 300;
    private Interpolator mInterpolator = new LinearInterpolator();
    private boolean mFirstOnly = true;
    private final SparseBooleanArray mAnimatedPositions = new SparseBooleanArray();

    @SafeVarargs
    @SuppressWarnings({"unchecked", "varargs"})
    AnimationAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, float from,
                     Property<View, Float>... properties) {
        mAdapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
        mFrom = from;
        mProperties = properties;
        setHasStableIds(adapter.hasStableIds());
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /**
     * @param firstOnly true to animate only rows at positions not animated before
     */
    public void setFirstOnly(boolean firstOnly) {
        mFirstOnly = firstOnly;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mAdapter.onBindViewHolder(holder, position);
        View view = holder.itemView;
        if (!mFirstOnly || !mAnimatedPositions.get(position)) {
            mAnimatedPositions.put(position, true);
            for (Property<View, Float> property : mProperties) {
                Animator animator = ObjectAnimator.ofFloat(view, property, mFrom, 1f);
                animator.setDuration(mDuration);
                animator.setInterpolator(mInterpolator);
                animator.start();
            }
        } else {
            for (Property<View, Float> property : mProperties)
                property.set(view, 1f);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        mAdapter.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    /**
     * The observer also listens to the wrapped adapter, so its own notify calls reach the list.
     */
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        mAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        mAdapter.unregisterAdapterDataObserver(observer);
    }
}
