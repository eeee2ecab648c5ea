package com.galvovex.bjkx.bast.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.db.LocalMagazinePersistence;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.testing.FreshDevice;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BatDeleteShelfAdapterTest {
	@Rule
	public final FreshDevice device = new FreshDevice();

	private static Magazine magazine(String id, boolean lock) {
		Magazine mag = new Magazine();
		mag.setId(id);
		mag.setProductName("科学|" + id);
		mag.setLock(lock);
		return mag;
	}

	@Test
	public void keepsTheUnlockedMagazinesAndDrawsTheCheckOfTheCheckedOnes() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LocalMagazinePersistence shelf = new LocalMagazinePersistence(context);
		shelf.open();
		shelf.insert(magazine("301", false));
		shelf.insert(magazine("302", true));
		ImageLoader loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(context));

		BatDeleteShelfAdapter adapter = new BatDeleteShelfAdapter(context, new ArrayList<Cache>(), loader,
				new DisplayImageOptions.Builder().build());
		assertEquals(1, adapter.getCount());
		Magazine mag = (Magazine) adapter.getItem(0);
		assertEquals("301", mag.getId());

		FrameLayout parent = new FrameLayout(context);
		mag.setCheck(true);
		View cell = adapter.getView(0, null, parent);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.mag_xeb_check_img).getVisibility());
		mag.setCheck(false);
		adapter.getView(0, cell, parent);
		assertEquals(View.INVISIBLE, cell.findViewById(R.id.mag_xeb_check_img).getVisibility());
		loader.destroy();
	}
}
