package com.alteto.finance.arclayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out on a quarter circle whose centre is the bottom-right corner of the area
 * inside the padding (where the fab sits); the first child is to the left of the centre, the last
 * one above it. The radius is the smaller side of that area less half the largest child, so the
 * children stay inside the view as long as the right and bottom padding is at least half a child.
 * Positions are plain layout positions: CunqianFragment animates the children from the fab by
 * translation, so this view should share the fab's coordinate origin.
 */
public class ArcLayout extends ViewGroup {

	public ArcLayout(Context context) {
		super(context);
	}

	public ArcLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int half = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			half = Math.max(half, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()) / 2);
		}
		int centerX = r - l - getPaddingRight();
		int centerY = b - t - getPaddingBottom();
		int radius = Math.min(centerX - getPaddingLeft(), centerY - getPaddingTop()) - half;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// From 180 degrees (left of the centre) to 270 degrees (above it)
			double angle = Math.PI * (count > 1 ? 1 + 0.5 * i / (count - 1) : 1.25);
			int x = centerX + (int) (radius * Math.cos(angle));
			int y = centerY + (int) (radius * Math.sin(angle));
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
		}
	}
}
