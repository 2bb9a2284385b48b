/*
 * Hosts two overlapping children: a scrollable effect list pinned to the right edge and a small
 * tool panel with two item views. panelState decides which child is visible and reports each
 * change to visibilityListener. While the list is showing, every touch goes to handleDrag. A press
 * that moves past touchSlop inside hitRect starts a hover drag. The drag tracks which cell of
 * gridRects lies under the finger and, on release, reports onMove or onReset to dragListener.
 * styleId picks the grid dimensions, the layout searched in LayoutConfig and the thumb selector.
 * The adapter supplies the list rows through rebuildItems.
 */
package com.prinedex.ncam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prinedex.tiffany.widget.ShadowScrollView;

import java.util.ArrayList;

public class EffectPaletteLayer extends FrameLayout {

    /**
     * True from enterHoverAt until commitSelection. While set, each move updates the target cell
     * instead of testing the slop again.
     */
    private boolean dragActive;
    private PaletteRelayoutTask pendingLongPress;
    
    ShadowScrollView scrollView;
    private LinearLayout toolPanel;

    private PalettePageChangeListener visibilityListener;
    private PaletteItemChangeListener styleListener;
    PaletteDragCallback dragListener;

    PaletteAdapter adapter;

    private PaletteHoverListener itemTouchListener = new PaletteHoverListener(this);
    private PaletteTouchListener effectTouchListener = new PaletteTouchListener(this);
    private PaletteDragListener scrollTouchListener = new PaletteDragListener(this);
    
    private EffectItemView primaryItem;
    private EffectItemView secondaryItem;

    /**
     * Holds SHOWING_PANEL or HIDING_PANEL and is changed only through setPanelState.
     */
    private int panelState;
    private LayoutConfig layoutConfig;
    /**
     * Set to 1 by enterHoverAt and back to 0 only by reset.
     */
    int hoverState = 0;
    /**
     * Cell the drag started from, or -1 when no cell holds the press point.
     */
    int hoverIndex = -1;
    /**
     * Cell currently under the finger, or -1 while the finger is outside every cell.
     */
    int targetIndex = -1;
    int pressX = 0;
    int pressY = 0;
    /**
     * Reused rectangle. It holds either the list's bounds or, after a press outside the list, the
     * box around all grid cells.
     */
    Rect hitRect = new Rect();
    /**
     * Origin for the drag offsets sent to dragListener. setHoverIndex may move it to a cell
     * centre.
     */
    float pressStartX;
    float pressStartY;
    float anchorOffsetX;
    float anchorOffsetY;
    int touchSlop;
    /**
     * Reallocated on every updateGridRects call. It has cols * rows entries for the current
     * styleId.
     */
    Rect[] gridRects;
    private int fillLevel;
    /**
     * Row index into CameraRenderer.layoutSizes. It also chooses the thumb selector and the
     * LayoutConfig layout id.
     */
    int styleId;
    
    MenuTouchHandler primaryTouchGuard;
    MenuTouchHandler secondaryTouchGuard;

    public EffectPaletteLayer(Context context) {
        super(context);
        setupViews(context);
    }

    public EffectPaletteLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public EffectPaletteLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context);
    }
    
    public void setVisibilityListener(PalettePageChangeListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }
    
    public void setPrimaryTouchGuard(MenuTouchHandler primaryTouchGuard) {
        this.primaryTouchGuard = primaryTouchGuard;
    }
    
    public void setSecondaryTouchGuard(MenuTouchHandler secondaryTouchGuard) {
        this.secondaryTouchGuard = secondaryTouchGuard;
    }

    private void setupViews(Context context) {
        Resources resources = context.getResources();
        styleId = CameraRenderer.getLayoutCount(resources);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Distance in pixels a press must travel on either axis before it becomes a hover drag.
        touchSlop = ViewConfiguration.getTouchSlop();

        // Create a scrollview of effect list.
        scrollView = (ShadowScrollView) inflater.inflate(R.layout.palette, null);
        // The list has a fixed width from palette_width, fills the height and sits against the
        // right edge.
        scrollView.setLayoutParams(new LayoutParams(
                resources.getDimensionPixelSize(R.dimen.palette_width),
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT));
        scrollView.setOnTouchListener(scrollTouchListener);
        scrollView.setExitAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
        scrollView.setEnterAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
        // The list starts hidden; only setPanelState(SHOWING_PANEL) makes it visible.
        scrollView.setVisibility(View.INVISIBLE);
        scrollView.setShadow(resources.getDrawable(R.drawable.palette_shadow));
        adapter = new PaletteAdapter(this);

        // Create the effect style
        toolPanel = (LinearLayout) inflater.inflate(R.layout.effect_palette, null);
        secondaryItem = (EffectItemView) toolPanel.findViewById(R.id.panel_targeter_2);
        if (secondaryItem != null) {
            int drawable = R.drawable.selector_effect;
            // Style 1 uses the composition selector and style 2 the frame selector. Any other
            // style keeps the effect selector.
            switch (styleId) {
            case 1: drawable = R.drawable.selector_composition; break;
            case 2: drawable = R.drawable.selector_frame; break;
            }
            secondaryItem.setThumbDrawable(resources.getDrawable(drawable));
            secondaryItem.setChecked(true);
        }
        secondaryItem.setOnTouchListener(effectTouchListener);
        primaryItem = (EffectItemView) toolPanel.findViewById(R.id.panel_targeter_1);
        primaryItem.setOnTouchListener(itemTouchListener);
        toolPanel.findViewById(R.id.panel_thumb_1).
                setOnClickListener(new PaletteItemClickListener(this));
        setPanelState(EffectPaletteLayer.HIDING_PANEL);

        addView(scrollView);
        addView(toolPanel);
        
        // Cached here; updateGridRects reloads it if it is still null.
        layoutConfig = LayoutConfig.getInstance(resources);
    }

    /**
     * Builds fresh rectangles and lets LayoutConfig.computeLayout fill them for the chosen layout.
     * The area is this view's size less the right-hand side margin, so it must run after layout
     * has given the view a size. For example, if layoutSizes[styleId] is {2, 3}, six rectangles
     * are filled.
     */
    final void updateGridRects() {
        int cols = CameraRenderer.layoutSizes[styleId][0];
        int rows = CameraRenderer.layoutSizes[styleId][1];
        gridRects = new Rect[cols * rows];
        for (int i = 0; i < gridRects.length; ++i)
            gridRects[i] = new Rect();
        // Style 1 selects layout 3, style 2 selects layout 5, and every other style selects layout
        // 7.
        int layoutId = 7;
        if (styleId == 1)
            layoutId = 3;
        else if (styleId == 2)
            layoutId = 5;
        if (layoutConfig == null)
            layoutConfig = LayoutConfig.getInstance(getContext().getResources());
        LayoutConfig.computeLayout(new Rect(0, 0,
                getWidth() - getContext().getResources().getDimensionPixelSize(R.dimen.camera_preview_side_margin),
                getHeight()),
                layoutConfig.findLayout(layoutId),
                gridRects);
    }

    public void setPanelBackground(Drawable drawable) {
        scrollView.setBackgroundDrawable(drawable);
        toolPanel.findViewById(R.id.panel_background_left).setBackgroundDrawable(drawable);
    }

    /**
     * Change the panel visibility
     * @param state
     */
    public void setPanelState(int state) {
        // Acts only on a real change, so repeating the current state neither re-animates nor
        // notifies the listener.
        if (this.panelState != state) {
            this.panelState = state;
            if (this.panelState == HIDING_PANEL) {
                scrollView.setVisibility(View.INVISIBLE);
                toolPanel.setVisibility(View.VISIBLE);
                toolPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
            } else if (this.panelState == SHOWING_PANEL) {
                scrollView.setVisibility(View.VISIBLE);
                scrollView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
                toolPanel.setVisibility(View.INVISIBLE);
                // Schedules a redraw of this layer 450 ms after the list fades in.
                postInvalidateDelayed(450);
            }
            if (visibilityListener != null)
                visibilityListener.onPageChanged(this.panelState);
            
        }
    }
    
    public int getPanelState() {
        return this.panelState;
    }
    
    /**
     * Passes the level as the orientation of the three item views. An unchanged level is ignored.
     */
    public void setFillLevel(int level) {
        if (this.fillLevel != level) {
            this.fillLevel = level;
            primaryItem.setOrientation(this.fillLevel);
            EffectItemView item = (EffectItemView) toolPanel.findViewById(R.id.panel_thumb_1);
            item.setOrientation(this.fillLevel);
            item = (EffectItemView) toolPanel.findViewById(R.id.panel_targeter_2);
            item.setOrientation(this.fillLevel);
            invalidate();
        }
    }
    
    /**
     * Clears the current selection and requests a new layout. Unlike onStyleSelected, it leaves
     * the list rows as they are.
     */
    public void setStyleId(int style) {
        if (this.styleId != style) {
            this.styleId = style;
            refresh();
            requestLayout();
        }
    }
    
    public int getStyleId() {
        return this.styleId;
    }

    /**
     * Replaces the adapter data and recreates every row with animation disabled.
     */
    public void setItems(ArrayList<PaletteItem> items) {
        adapter.setItems(items);
        rebuildItems();
    }

    /**
     * The first scan has no break, so the last item with a matching id gives the position. After
     * the flags are updated and that row is removed, a second scan looks for the item whose id
     * equals flags. That position, or -1 if none matches, goes to the refresher that runs when the
     * removal animation ends.
     */
    public void moveItem(int id, int flags, boolean animated) {
        int from = -1;
        for (int i = 0; i < adapter.getCount(); ++i) {
            PaletteItem item = (PaletteItem) adapter.getItem(i);
            if (item != null && item.id == id) {
                from = i;
            }
        }
        if (from >= 0) {
            adapter.updateFlags(id, flags);
            if (animated) {
                scrollView.removeItemAtPosted(from);
            } else {
                scrollView.removeItemAt(from);
            }
            int to = -1;
            for (int i = 0; i < adapter.getCount(); ++i) {
                PaletteItem item = (PaletteItem) adapter.getItem(i);
                if (item != null && item.id == flags) {
                    to = i;
                    break;
                }
            }
            scrollView.runOnAnimationEnd(new PaletteItemRefresher(this, to));
        }
    }

    /**
     * Returns the row's top relative to the visible part of the list. For example, a row at 300
     * with scrollY 120 gives 180. An unknown id also returns 0.
     */
    public int getItemTop(int id) {
        int top = 0;
        for (int i = 0; i < adapter.getCount(); ++i) {
            PaletteItem item = (PaletteItem) adapter.getItem(i);
            if (item != null && item.id == id) {
                top = scrollView.getItemAt(i).getTop() - scrollView.getScrollY();
                break;
            }
        }
        return top;
    }

    /**
     * The hovered row's bottom button is shown again before hoverIndex is cleared, because that
     * index is needed to find the row.
     */
    public void reset() {
        cancelPendingLongPress();
        scrollTouchListener.reset();
        if (hoverIndex >= 0) {
            scrollView.getItemAt(hoverIndex).findViewById(R.id.palette_button_bottom).setVisibility(View.VISIBLE);
        }
        if (dragListener != null) {
            dragListener.onReset();
        }
        refresh();
        hoverState = 0;
        hoverIndex = -1;
        targetIndex = -1;
        pressStartX = pressStartY = 0.f;
        anchorOffsetX = anchorOffsetY = 0.f;
        pressX = pressY = 0;
    }

    public void setDragListener(PaletteDragCallback listener) {
        dragListener = listener;
    }

    public void setStyleListener(PaletteItemChangeListener listener) {
        styleListener = listener;
    }

    /**
     * Clears the adapter's selection and the list's checked marks together so the two stay in
     * agreement.
     */
    final void refresh() {
        adapter.clearSelection();
        scrollView.clearCheckedStates();
    }

    /**
     * Animation is off while rows are removed and added, so the rebuild appears at once. Adapter
     * views that come back null are skipped, and the list positions after them then shift relative
     * to adapter positions.
     */
    private void rebuildItems() {
        scrollView.setAnimationDisabled(true);
        scrollView.removeAllItems();
        int count = adapter.getCount();
        for (int i = 0; i < count; ++i) {
            final View item = adapter.getView(i, null, null);
            if (item != null) {
                scrollView.addItem(item);
            }
        }
        scrollView.setAnimationDisabled(false);
        scrollView.invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // On ACTION_DOWN, each non-null guard is asked whether the raw screen point should hide
        // its menu. If either says yes, this layer intercepts the gesture. Because of
        // short-circuiting, the secondary guard is not asked once the primary guard returns true.
        // All other actions follow FrameLayout's default.
        if (event.getAction() != MotionEvent.ACTION_DOWN
                || ((primaryTouchGuard == null || !primaryTouchGuard.hideOnOutsideTouch((int) event.getRawX(), (int) event.getRawY()))
                && (secondaryTouchGuard == null || !secondaryTouchGuard.hideOnOutsideTouch((int) event.getRawX(), (int) event.getRawY())))
        )
            return super.onInterceptTouchEvent(event);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the list is showing, every event is consumed here, whether or not handleDrag used
        // it.
        boolean consumed = true;
        if (panelState == SHOWING_PANEL) {
            handleDrag(event);
        } else {
            consumed = super.onTouchEvent(event);
        }
        return consumed;
    }

    public void handleDrag(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX(), y = event.getY();
        // The offsets are measured from the previous press origin, which is either the ACTION_DOWN
        // point or a hover cell centre.
        final float difx = x - pressStartX, dify = y - pressStartY;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            pressStartX = x;
            pressStartY = y;
            scrollView.getHitRect(hitRect);
            // For a press outside the list, hitRect becomes the box from the first cell's top-left
            // corner to the last cell's bottom-right corner. Later moves can then start a hover
            // only inside the grid.
            if (!hitRect.contains((int) x, (int) y)) {
                dragActive = false;
                updateGridRects();
                hitRect.set(gridRects[0].left, gridRects[0].top,
                        gridRects[gridRects.length - 1].right,
                        gridRects[gridRects.length - 1].bottom);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (dragActive) {
                updateTargetIndex((int) x, (int) y);
                if (dragListener != null) {
                    dragListener.onTouchAction(hoverIndex, (int) (x - pressStartX),
                            (int) (y - pressStartY));
                }
            } else if ((Math.abs(difx) >= touchSlop || Math.abs(dify) >= touchSlop)
                    && hitRect.contains((int) x, (int) y)) {
                // startHover takes the starting cell from the press point, not from the current
                // finger position.
                startHover();
                updateTargetIndex((int) x, (int) y);
                if (dragListener != null) {
                    dragListener.onTouchAction(hoverIndex, (int) (x - pressStartX),
                            (int) (y - pressStartY));
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            cancelPendingLongPress();
            break;
        case MotionEvent.ACTION_UP:
            if (dragActive) {
                commitSelection();
            } else {
                cancelPendingLongPress();
                if (panelState == SHOWING_PANEL) {
                    scrollView.getHitRect(hitRect);
                    // The panel hides when the release is outside the list and either axis moved
                    // less than the slop. For example, a move of 20 px across and 2 px down still
                    // counts.
                    if (!hitRect.contains((int) x, (int) y)
                            && (Math.abs(difx) < touchSlop
                            || Math.abs(dify) < touchSlop)) {
                        setPanelState(EffectPaletteLayer.HIDING_PANEL);
                    }
                }
            }
            break;
        }
    }
    
    public void onStyleSelected(int id) {
        // The style menu's ids (first, second, both) map to styleId 1 to 3, and any other id
        // throws. The field is set directly, so no refresh or requestLayout happens here.
        switch (id) {
        case R.id.palette_option_first:
            styleId = 1;
            break;
        case R.id.palette_option_second:
            styleId = 2;
            break;
        case R.id.palette_option_both:
            styleId = 3;
            break;
        default:
            throw new RuntimeException("Unknown id as 0x" + Integer.toHexString(id));
        }
        if (styleListener != null) {
            styleListener.onItemChanged(styleId);
        }
        rebuildItems();
    }

    /**
     * With a negative index, the start cell is the first cell containing the press point, and it
     * stays -1 if none does. With an explicit index, the press origin moves to that cell's centre:
     * a cell of (0, 0, 100, 80) gives (50, 40).
     */
    private void setHoverIndex(final int index) {
        updateGridRects();
        if (index < 0) {
            hoverIndex = -1;
            for (int i = 0; i < gridRects.length; ++i) {
                if (gridRects[i].contains((int) pressStartX, (int) pressStartY)) {
                    hoverIndex = i;
                    break;
                }
            }
        } else {
            hoverIndex = index;
            Rect rc = gridRects[hoverIndex];
            pressStartX = rc.centerX();
            pressStartY = rc.centerY();
        }
    }

    /**
     * onMove is sent only when both the start cell and the target cell are valid; otherwise
     * onReset is sent. hoverState is left unchanged.
     */
    private void commitSelection() {
        if (dragListener != null) {
            if (hoverIndex >= 0 && targetIndex >= 0)
                dragListener.onMove(hoverIndex, targetIndex);
            else
                dragListener.onReset();
        }
        hoverIndex = -1;
        targetIndex = -1;
        dragActive = false;
    }

    /**
     * Picks the first cell containing the point, or -1. onSelect fires only when the result
     * changes, so moves within one cell send nothing, and leaving the grid sends onSelect(-1).
     */
    void updateTargetIndex(final int x, final int y) {
        int r = -1;
        for (int i = 0; i < gridRects.length; ++i) {
            if (gridRects[i].contains(x, y)) {
                r = i;
                break;
            }
        }
        if (targetIndex != r) {
            targetIndex = r;
            if (dragListener != null)
                dragListener.onSelect(targetIndex);
        }
    }

    private void cancelPendingLongPress() {
        if (pendingLongPress != null)
            this.removeCallbacks(pendingLongPress);
    }

    /**
     * Starts a drag from code on a given cell. The drag offsets are then measured from that cell's
     * centre.
     */
    public void startHoverAt(int index) {
        enterHoverAt(index);
    }
    
    final void startHover() {
        enterHoverAt(-1);
    }
    
    /**
     * setHoverIndex rebuilds gridRects first, so the drag uses the current size and style.
     */
    private void enterHoverAt(int index) {
        setHoverIndex(index);
        hoverState = 1;
        dragActive = true;
        invalidate();
    }

    protected static final int SHOWING_PANEL = 1;
    protected static final int HIDING_PANEL = 0;

}
