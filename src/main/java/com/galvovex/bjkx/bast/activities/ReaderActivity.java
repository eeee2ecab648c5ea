package com.galvovex.bjkx.bast.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.ConfigManager;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.bast.mag.MagazineShelfManager;
import com.galvovex.bjkx.bast.utils.MagPrefs;

/**
 * Base of the picture magazine reader: the file path, the configuration and the last read
 * position (asked for when the issue opens, saved when it closes).
 */
public class ReaderActivity extends AbstractMusicInfoActivity {

	protected String mFilePath;
	protected ConfigManager mConfigManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConfigManager = new ConfigManager(getBaseContext());
	}

	/**
	 * 继续上次阅读位置提示窗口; nothing to ask when the magazine has no saved position.
	 * 
	 * @param magazine
	 */
	public void showReadLastPositionDialog(Magazine magazine) {
		// A position of 0 or below means there is nothing to resume.
		if (magazine == null || magazine.getLastReadPosition() <= 0) {
			return;
		}
		final int position = magazine.getLastReadPosition();
		LayoutInflater factory = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tipDialog = factory.inflate(R.layout.subscrible_price_note, null);
		TextView tv = (TextView) tipDialog.findViewById(R.id.txt_content);
		CheckBox send = (CheckBox) tipDialog.findViewById(R.id.chk_not_show_again);
		send.setText(R.string.z_not_remind);
		send.setChecked(false);
		send.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is stored on each toggle, whatever button then closes the dialog.
				new MagPrefs(ReaderActivity.this).setLastReadNotRemind(isChecked);
			}
		});
		tv.setText("是否继续上次阅读");

		// As in the paper reader: the negative button (common_ok) resumes, the positive one
		// (common_cancel) stays on the cover.
		new AlertDialog.Builder(this)
				.setTitle(R.string.common_alart)
				.setView(tipDialog)
				.setNegativeButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								gotoLastPositionRead(position);
							}
						})
				.setPositiveButton(R.string.common_cancel, null).show();
	}

	/**
	 * 上次阅读到的位置; subclasses show it.
	 * 
	 * @param position
	 */
	public void gotoLastPositionRead(int position) {
	}

	protected void updateMagazineLastReadPosition(Magazine magazine, int position) {
		new MagazineShelfManager(this).updateMagazineLastReadPosition(magazine, position);
	}
}
