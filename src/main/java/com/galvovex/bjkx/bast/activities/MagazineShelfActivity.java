package com.galvovex.bjkx.bast.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.adapter.BaseShelfAdapter;
import com.galvovex.bjkx.bast.adapter.BatDeleteShelfAdapter;
import com.galvovex.bjkx.bast.adapter.ShelfAdapter;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.Magazine;

import java.util.ArrayList;

/**
 * 书架: the downloaded issues and the running downloads in one grid, searched by name; a tap opens
 * an issue's reader, or in batch delete mode checks it. The header's button opens the song shelf.
 */
public class MagazineShelfActivity extends AbstractMagazineActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher {

	private EditText mSearch;
	private Button mBtnBatDelete;
	private Button mBtnDelete;
	private boolean mBatDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_shelf);
		((TextView) findViewById(R.id.title_header_mid)).setText(R.string.main_tab_shelf);
		Button btnSongs = (Button) findViewById(R.id.btn_header_right);
		btnSongs.setText(R.string.z_shelf_songs);
		btnSongs.setVisibility(View.VISIBLE);
		btnSongs.setOnClickListener(this);
		mSearch = (EditText) findViewById(R.id.shelf_search);
		mSearch.addTextChangedListener(this);
		mBtnBatDelete = (Button) findViewById(R.id.shelf_btn_bat_delete);
		mBtnBatDelete.setOnClickListener(this);
		mBtnDelete = (Button) findViewById(R.id.shelf_btn_delete);
		mBtnDelete.setOnClickListener(this);
		mMagGridView = (GridView) findViewById(R.id.shelf_grid);
		mMagGridView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		// the shelf as it is now, with the issues downloaded or read while it was in the background
		setBatDelete(mBatDelete);
		super.onResume();
	}

	/**
	 * The batch delete grid holds the unlocked issues only; the shelf grid gets the running
	 * downloads again from the service and the search that is typed.
	 */
	private void setBatDelete(boolean batDelete) {
		mBatDelete = batDelete;
		mBtnBatDelete.setText(batDelete ? R.string.common_cancel : R.string.z_shelf_bat_delete);
		mBtnDelete.setVisibility(batDelete ? View.VISIBLE : View.GONE);
		BaseShelfAdapter adapter = batDelete
				? new BatDeleteShelfAdapter(this, new ArrayList<Cache>(), mImageLoader, mOptions)
				: new ShelfAdapter(this, new ArrayList<Cache>(), mImageLoader, mOptions);
		if (mDownloadService != null) {
			adapter.updateTaskList(mDownloadService.getDownloadQueue(), isSearchMode);
		}
		mMagGridView.setAdapter(adapter);
		afterTextChanged(mSearch.getText());
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBatDelete) {
			setBatDelete(!mBatDelete);
		} else if (v == mBtnDelete) {
			BaseShelfAdapter adapter = (BaseShelfAdapter) mMagGridView.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				Magazine mag = (Magazine) adapter.getItem(i);
				if (mag.isCheck()) {
					mMagazineShelfManager.deleteMagazine(mag);
				}
			}
			setBatDelete(false);
		} else {
			startActivity(new Intent(this, MusicFileShelfActivity.class));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BaseShelfAdapter adapter = (BaseShelfAdapter) mMagGridView.getAdapter();
		Cache cache = adapter.getItem(position);
		if (!(cache instanceof Magazine)) {
			return;
		}
		Magazine mag = (Magazine) cache;
		if (mBatDelete) {
			mag.setCheck(!mag.isCheck());
			adapter.refresh();
		} else {
			// the reader that the vType names, as the magazine page opens it
			Intent intent = new Intent(this, "1".equals(mag.getvType()) ? XebMagazineReaderActivity.class
					: XebPaperReaderActivity.class);
			intent.putExtra("key_read_mag_ID", mag.getId());
			startActivity(intent);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		isSearchMode = s.length() > 0;
		if (mMagGridView.getAdapter() instanceof ShelfAdapter) {
			ShelfAdapter adapter = (ShelfAdapter) mMagGridView.getAdapter();
			if (isSearchMode) {
				adapter.addFilter(s.toString());
			} else {
				adapter.clearFilter();
			}
			adapter.refresh();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
