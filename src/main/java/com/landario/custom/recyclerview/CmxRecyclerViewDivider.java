/*
 * Item decoration that reserves space after each child of a linear RecyclerView and paints a
 * divider drawable into it. The constructor loads the theme's listDivider and tints it, and
 * setOrientation fixes the axis. getItemOffsets adds the drawable's intrinsic height or width
 * after each item, and onDraw picks drawVertical or drawHorizontal to paint the drawable into
 * those gaps.
 */
package com.landario.custom.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landario.common.Utils;
import com.landario.ruvie.R;

public class CmxRecyclerViewDivider extends RecyclerView.ItemDecoration{

    /**
     * Single-entry attribute array, so index 0 of the obtained TypedArray is the theme's
     * listDivider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL_LIST   = LinearLayoutManager.VERTICAL;
    private Drawable divider;
    private int orientation;

    public CmxRecyclerViewDivider(Context context, int orientation) {

        final TypedArray array = context.obtainStyledAttributes(ATTRS);

        divider = array.getDrawable(0);
        // Tint comes from R.color.black when Utils.isMarshMalowLater() is true, otherwise it is
        // Color.GRAY; SRC_ATOP keeps the drawable's shape and replaces its colour.
        if(Utils.isMarshMalowLater()) {
            divider.setColorFilter(context.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        } else {
            divider.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        }

        // The TypedArray must be recycled once the drawable has been read from it.
        array.recycle();
        setOrientation(orientation);
    }

    public CmxRecyclerViewDivider(Context context, int orientation, int drawableId) {
        this(context, orientation);
        if(Utils.isLolliPopLater()) {
            // The drawable loaded here replaces the tinted theme divider, so the colour filter set
            // by the other constructor is not on it.
            divider = context.getDrawable(drawableId);
        } else {
            divider = ContextCompat.getDrawable(context, drawableId);
        }
    }

    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts at the child's right edge plus its right margin and follows any
            // horizontal translation. Example: right 300, margin 8 and translation 0.4, which
            // rounds to 0, give left 308; with a 2px drawable, right is 310.
            final int left = child.getRight() + params.rightMargin + Math.round(ViewCompat.getTranslationX(child));
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    public void drawVertical(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            // The band height equals the intrinsic height, matching the bottom offset from
            // getItemOffsets, so the drawing fills the reserved gap.
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {

        if (orientation == VERTICAL_LIST) {
            // Space goes only below each item (vertical) or to its right (horizontal), the last
            // item included.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void setOrientation(int orientation) {
        // Only LinearLayoutManager's two orientation constants pass; any other value throws.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }
}
