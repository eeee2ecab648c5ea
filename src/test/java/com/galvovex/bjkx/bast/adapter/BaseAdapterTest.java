package com.galvovex.bjkx.bast.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseAdapterTest {

	private static class Rows extends BaseAdapter<String> {
		Rows(List<String> list) {
			super(RuntimeEnvironment.getApplication(), list);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}

	@Test
	public void addAndClearEditTheListItWasGiven() {
		List<String> given = new ArrayList<String>(Arrays.asList("b"));
		Rows rows = new Rows(given);

		rows.addData(Arrays.asList("c", "d"), false);
		rows.addData(Arrays.asList("a"), true);
		assertEquals(Arrays.asList("a", "b", "c", "d"), given);
		assertSame(given, rows.getList());
		assertEquals(4, rows.getCount());
		assertEquals("c", rows.getItem(2));

		rows.clearData();
		assertEquals(0, given.size());
		assertEquals(0, rows.getCount());
	}
}
