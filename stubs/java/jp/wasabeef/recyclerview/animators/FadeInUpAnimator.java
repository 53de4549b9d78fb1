// A small stand-in for recyclerview-animators 2.x, written for this project because 2.x is not
// served from any package registry and later versions need AndroidX; only the members the app
// calls are here.
package jp.wasabeef.recyclerview.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Added rows fade in while moving up by a quarter of their height; removals, moves and changes
 * are DefaultItemAnimator's.
 */
public class FadeInUpAnimator extends DefaultItemAnimator {

    private final List<RecyclerView.ViewHolder> mPendingAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mRunningAdds = new ArrayList<>();
    private Interpolator mInterpolator;

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /**
     * Only adds get this stub's own animation; removals use DefaultItemAnimator's plain fade-out,
     * unlike the library's FadeInUpAnimator, which fades removed rows out while moving them down
     * by a quarter of their height.
     */
    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        View view = holder.itemView;
        view.setAlpha(0f);
        view.setTranslationY(view.getHeight() * 0.25f);
        mPendingAdds.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        super.runPendingAnimations();
        // Pending adds start at once, together with the removals and moves just started by super,
        // whereas the library's animator waits for those to finish first.
        for (final RecyclerView.ViewHolder holder : mPendingAdds) {
            final View view = holder.itemView;
            final ViewPropertyAnimator animation = view.animate();
            mRunningAdds.add(holder);
            if (mInterpolator != null)
                animation.setInterpolator(mInterpolator);
            animation.alpha(1f).translationY(0f).setDuration(getAddDuration())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            dispatchAddStarting(holder);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            view.setAlpha(1f);
                            view.setTranslationY(0f);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animation.setListener(null);
                            mRunningAdds.remove(holder);
                            dispatchAddFinished(holder);
                            finishIfDone();
                        }
                    }).start();
        }
        mPendingAdds.clear();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        holder.itemView.animate().cancel();
        if (mPendingAdds.remove(holder))
            endPendingAdd(holder);
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : mPendingAdds)
            endPendingAdd(holder);
        mPendingAdds.clear();
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mRunningAdds))
            holder.itemView.animate().cancel();
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !mPendingAdds.isEmpty() || !mRunningAdds.isEmpty() || super.isRunning();
    }

    private void endPendingAdd(RecyclerView.ViewHolder holder) {
        holder.itemView.setAlpha(1f);
        holder.itemView.setTranslationY(0f);
        dispatchAddFinished(holder);
    }

    private void finishIfDone() {
        if (!isRunning())
            dispatchAnimationsFinished();
    }
}
