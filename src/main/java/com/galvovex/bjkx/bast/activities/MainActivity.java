package com.galvovex.bjkx.bast.activities;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.core.IntentKeyParams;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.PreloadManager;
import com.galvovex.bjkx.bast.utils.SharePrefenceUtils;

/**
 * 
 * desc:主界面, the launcher. A tab bar of three buttons over a container: tab "news" hosts
 * OnlineNewsHomeNewActivity, tab "magazine" hosts HomeActivity, tab "shelf" hosts
 * MagazineShelfActivity, each started through the LocalActivityManager with its window shown in
 * the container.
 * 
 */
public class MainActivity extends BaseActivityGroup implements View.OnClickListener {

	public static final String TAB_NEWS = "news";
	public static final String TAB_MAGAZINE = "magazine";
	public static final String TAB_SHELF = "shelf";

	private ViewGroup mMainContainer;
	private Button mTabNews;
	private Button mTabMagazine;
	private Button mTabShelf;

	private LocalActivityManager mActivityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first start shows the intro once; FirstTipActivity opens this screen again.
		if (SharePrefenceUtils.isMainActivityNeedUserGuide()) {
			SharePrefenceUtils.setMainActivityNeedGuide(false);
			startActivity(new Intent(this, FirstTipActivity.class));
			// Finish and return before any view is set. The rest of onCreate must not run for this
			// instance, since the views it uses don't exist.
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		mMainContainer = (ViewGroup) findViewById(R.id.main_container);
		mTabNews = (Button) findViewById(R.id.main_tab_news);
		mTabMagazine = (Button) findViewById(R.id.main_tab_magazine);
		mTabShelf = (Button) findViewById(R.id.main_tab_shelf);
		mTabNews.setOnClickListener(this);
		mTabMagazine.setOnClickListener(this);
		mTabShelf.setOnClickListener(this);

		mActivityManager = getLocalActivityManager();

		selectTab(getIntent());
		// The application context keeps the preload from holding on to this activity.
		new PreloadManager(getApplicationContext()).startPreload();
		// until the token-register SMS is delivered (MessageReceiver), each start sends it
		if (!AccountManager.isTokenRegister(this)) {
			new AccountManager(getApplicationContext()).sendRegisterMsg();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() in step with the intent that was just handled.
		setIntent(intent);
		selectTab(intent);
	}

	/**
	 * key_tab_mag and key_new_paper_update open the magazine tab; otherwise the news tab is
	 * shown, or the current tab stays.
	 */
	private void selectTab(Intent intent) {
		// Either flag switches to the magazine tab, even when another tab is shown.
		if (intent.getBooleanExtra(IntentKeyParams.INTENT_KEY_TAB_MAG, false)
				|| intent.getBooleanExtra(IntentKeyParams.INTENT_KEY_NEW_PAPER_UPDATE, false)) {
			showTab(TAB_MAGAZINE);
		} else if (mMainContainer.getChildCount() == 0) {
			showTab(TAB_NEWS);
		}
	}

	private void showTab(String tab) {
		Class<?> cls = TAB_MAGAZINE.equals(tab) ? HomeActivity.class
				: TAB_SHELF.equals(tab) ? MagazineShelfActivity.class : OnlineNewsHomeNewActivity.class;
		mTabNews.setSelected(TAB_NEWS.equals(tab));
		mTabMagazine.setSelected(TAB_MAGAZINE.equals(tab));
		mTabShelf.setSelected(TAB_SHELF.equals(tab));
		// The id is the tab, so switching back resumes the child already started.
		Window window = mActivityManager.startActivity(tab, new Intent(this, cls));
		// Only one tab's window is in the container at a time. The other children stay in the
		// LocalActivityManager.
		mMainContainer.removeAllViews();
		mMainContainer.addView(window.getDecorView(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onClick(View v) {
		if (v == mTabMagazine) {
			showTab(TAB_MAGAZINE);
		} else if (v == mTabNews) {
			showTab(TAB_NEWS);
		} else if (v == mTabShelf) {
			showTab(TAB_SHELF);
		}
	}
}
