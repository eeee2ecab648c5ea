package com.galvovex.bjkx.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomScrollViewTest {

	/**
	 * The number of onScrollBottom calls.
	 */
	private int bottoms;

	@Test
	public void callsBackOnlyAtTheBottomOfAFullHeightGrid() {
		Context context = RuntimeEnvironment.getApplication();
		CustomScrollView scroll = new CustomScrollView(context);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		GridView grid = new GridView(context);
		// 30 items in 3 columns make 10 rows.
		grid.setNumColumns(3);
		String[] items = new String[30];
		for (int i = 0; i < items.length; i++) {
			items[i] = "magazine " + i;
		}
		grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		content.addView(grid);
		scroll.addView(content);
		scroll.setScrollBottomListener(new AutoLoadCallBack() {
			@Override
			public void onScrollBottom() {
				bottoms++;
			}
		});
		scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		scroll.layout(0, 0, 480, 300);

		// All ten rows take their height in the page, not one.
		int rowHeight = grid.getChildAt(0).getHeight();
		assertEquals(true, grid.getHeight() >= 10 * rowHeight);
		// The scroll offset at which the 300 px viewport's bottom meets the content's bottom.
		int bottom = content.getHeight() - 300;

		scroll.scrollTo(0, bottom / 2);
		// One pixel short of the bottom must not call back.
		scroll.scrollTo(0, bottom - 1);
		assertEquals(0, bottoms);
		scroll.scrollTo(0, bottom);
		assertEquals(1, bottoms);
		// Scrolling back up does not call back again; only reaching the bottom counts.
		scroll.scrollTo(0, bottom / 3);
		assertEquals(1, bottoms);
	}
}
