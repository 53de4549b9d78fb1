package com.garvalix.quran_hakim.view.player.audioPlayer.slidingUpPanelHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds exactly two children: the content (child 0), filling the layout, and the panel (child 1),
 * as tall as the layout and drawn above the content. Collapsed, the panel shows only its top
 * panelHeight pixels at the bottom; expanded (or anchored) it fills the layout; hidden it sits
 * just below the bottom edge. States change in code only, there is no dragging.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    private PanelState panelState = PanelState.COLLAPSED;
    private int panelHeight;
    private PanelSlideListener panelSlideListener;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelState getPanelState() {
        return panelState;
    }

    /**
     * Moves the panel and tells the listener the new state. Setting the current state again does
     * nothing.
     */
    public void setPanelState(PanelState state) {
        if (state == panelState)
            return;
        panelState = state;
        requestLayout();

        if (panelSlideListener == null)
            return;
        View panel = getChildAt(1);
        switch (state) {
            case EXPANDED:
                panelSlideListener.onPanelExpanded(panel);
                break;
            case COLLAPSED:
                panelSlideListener.onPanelCollapsed(panel);
                break;
            case HIDDEN:
                panelSlideListener.onPanelHidden(panel);
                break;
        }
    }

    /**
     * The visible part of the collapsed panel, in pixels.
     */
    public void setPanelHeight(int px) {
        panelHeight = px;
        requestLayout();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        getChildAt(0).layout(0, 0, width, height);

        int panelTop;
        switch (panelState) {
            case COLLAPSED:
                panelTop = height - panelHeight;
                break;
            case HIDDEN:
                panelTop = height;
                break;
            default:
                panelTop = 0;
        }
        getChildAt(1).layout(0, panelTop, width, panelTop + height);
    }
}
