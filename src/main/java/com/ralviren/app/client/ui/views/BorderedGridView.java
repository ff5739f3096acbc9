/*
 * Grid view that, after drawing its cells, strokes a line on the right edge of every cell not last
 * in its row and on the bottom edge of every cell not in the last row. This gives inner grid lines
 * with no outer frame.
 */
package com.ralviren.app.client.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.ralviren.app.client.R;

/**
 * 单元格之间画分隔线的 GridView（主界面菜单）
 */
public class BorderedGridView extends GridView {

	private Paint mPaint = new Paint();

	public BorderedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(context.getResources().getColor(R.color.light_grey));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int column = getNumColumns();
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View cell = getChildAt(i);
			// 不是每行最后一个：画右边线
			if ((i + 1) % column != 0) {
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), mPaint);
			}
			// 不在最后一行：画下边线
			if (i < childCount - (childCount % column == 0 ? column : childCount % column)) {
				canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), mPaint);
			}
		}
	}
}
