/*
 * Builds a settings screen from an array of string resource IDs, where each ID is both the row's
 * title and the key that decides how the row is drawn and what a tap does. getView switches on the
 * ID to show a checkbox, a current-value label or an arrow, and onItemClick uses the same IDs to
 * open screens, log in, check for updates or open the font dialog. The two checkbox rows write
 * straight to MagPrefs on click. The font row round-trips through ConfigManager: showFontSelect
 * opens a dialog whose listener saves the choice and calls notifyDataSetChanged, so the row's
 * label is redrawn. setList, and setConfigManager when the font row is listed, must be called
 * before the list is shown.
 */
package com.galvovex.bjkx.bast.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.account.activities.AccountUserDetailActivity;
import com.galvovex.bjkx.bast.ConfigManager;
import com.galvovex.bjkx.bast.activities.AppRecommendationActivity;
import com.galvovex.bjkx.bast.activities.FeedBackActivity;
import com.galvovex.bjkx.bast.activities.SubAboutActivity;
import com.galvovex.bjkx.bast.core.VersionChecker;
import com.galvovex.bjkx.bast.entity.UserInfo;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.MagPrefs;

public class SettingListItemAdapter extends android.widget.BaseAdapter implements AdapterView.OnItemClickListener{
	
	private final Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * Source and store of the reader font value; only the font row and its dialog read it, so it
	 * may stay null when that row is not in the list.
	 */
	private ConfigManager mConfigureManager = null;
	/**
	 * Holds the two on/off settings; each toggle reads and writes through it rather than a field,
	 * so the drawn state is taken from the stored value.
	 */
	private MagPrefs pref = null;
	/**
	 * String resource IDs of the rows, in display order; stays null until setList, and getCount
	 * reads its length without a null check.
	 */
	int[] m_lists = null;
	private boolean m_bChecked = true;
	
	public SettingListItemAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		pref = new MagPrefs(mContext);
		m_bChecked = true;		
	}

	public void setConfigManager(ConfigManager m) {
		mConfigureManager = m;
	}
	
	public void setList(int[] list) {
		m_lists = list;
	}
	
	@Override
	public int getCount() {
		return m_lists.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the resource ID; rows are identified through
		// m_lists[position].
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each branch below sets the visibility of the arrow, checkbox and
		// label again rather than relying on the inflated defaults.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.z_list_item_more_settings, parent, false);
		}
		
		TextView txtTitle = (TextView) convertView.findViewById(R.id.txt_setting_title);
	
		 Typeface fonts= Typeface.createFromAsset(mContext.getAssets(),"fonts/FZBIAOYSJW.TTF");
	        txtTitle.setTypeface(fonts);
		
		final ImageView img_go = (ImageView) convertView.findViewById(R.id.img_go);
        
		final ImageView img_new_version_icon = (ImageView) convertView.findViewById(R.id.new_vsersion_icon);
        // Hidden first on every bind so a recycled view does not keep the badge; only the update
        // row turns it back on.
        img_new_version_icon.setVisibility(View.GONE);
		final TextView txtSetting = (TextView) convertView.findViewById(R.id.txt_setting);
		txtSetting.setTypeface(fonts);
		final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
		final ImageView checkbox = (ImageView) convertView.findViewById(R.id.check_box);

		// setText(int) looks the ID up as a string resource, so every entry in m_lists must be a
		// valid string ID.
		txtTitle.setText(m_lists[position]);
		
		if(m_lists[position] == R.string.z_setting_account_management){
			img_go.setVisibility(View.GONE);
			checkbox.setVisibility(View.GONE);
			txtSetting.setVisibility(View.VISIBLE);
			// The label shows the login state at bind time and changes only when the list is
			// redrawn.
			if(AccountManager.isOnline(mContext)){
				txtSetting.setText(R.string.z_setting_account_login);
			}else{
				txtSetting.setText(R.string.z_setting_account_unlogin);
			}
		}else if(m_lists[position] == R.string.z_setting_nowifi_autoplay){
			img_go.setVisibility(View.GONE);
			checkbox.setVisibility(View.VISIBLE);
			txtSetting.setVisibility(View.GONE);
			setCheckedImage(checkbox, pref.getNoWifiPlay());
			// A new listener is set on each bind, so a recycled checkbox toggles the preference of
			// the row it currently shows, then redraws from the stored value.
			checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!pref.getNoWifiPlay()) {
						pref.setNoWifiPlay(true);
					} else {
						pref.setNoWifiPlay(false);
					}
					setCheckedImage(checkbox, pref.getNoWifiPlay());
				}
			});
		}else if(m_lists[position] == R.string.z_setting_autodownloadpaper){
			img_go.setVisibility(View.GONE);
			checkbox.setVisibility(View.VISIBLE);
			txtSetting.setVisibility(View.GONE);
			setCheckedImage(checkbox, pref.getAutoDownloadMag());
			checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the stored flag (false becomes true and back), then reads it again to
					// pick the image.
					pref.setAutoDownloadMag(!pref.getAutoDownloadMag());
					setCheckedImage(checkbox, pref.getAutoDownloadMag());
				}
			});
		}else if(m_lists[position] == R.string.z_settinge_paperfonts){
			img_go.setVisibility(View.GONE);
			checkbox.setVisibility(View.GONE);
			txtSetting.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.text);
			
			String[] nameList = mContext.getResources().getStringArray(R.array.reader_font_text);
			String[] values = mContext.getResources().getStringArray(R.array.reader_font_values);
			int currentFont;
			// Any value matching neither of the first two entries maps to index 2; the row shows
			// the chosen font's name.
			String fontStr = mConfigureManager.getFontSettingValue();
			if(fontStr.equals(values[0])) currentFont = 0;
			else if(fontStr.equals(values[1])) currentFont = 1;
			else currentFont = 2;
			// Example: if the stored value equals values[1], currentFont is 1 and the label shows
			// nameList[1]; the text and value arrays must list fonts in the same order.
			txtSetting.setText(nameList[currentFont]);
		}else if(m_lists[position] == R.string.z_setting_feedback){
			img_go.setVisibility(View.VISIBLE);
			checkbox.setVisibility(View.GONE);
			txtSetting.setVisibility(View.GONE);
			imageView.setImageResource(R.drawable.fk);
		}else if(m_lists[position] == R.string.z_setting_about){
			img_go.setVisibility(View.VISIBLE);
			checkbox.setVisibility(View.GONE);
			txtSetting.setVisibility(View.GONE);
			imageView.setImageResource(R.drawable.gy);
		}else if(m_lists[position] == R.string.z_setting_update){
			img_go.setVisibility(View.VISIBLE);
			checkbox.setVisibility(View.GONE);
			txtSetting.setVisibility(View.GONE);
			// The flag is read at bind time, so the badge reflects its value as of the last
			// redraw.
			if (Common.has_new_version)
				img_new_version_icon.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.jc);
		}else if(m_lists[position] == R.string.z_setting_app_recommendation){
			img_go.setVisibility(View.VISIBLE);
			checkbox.setVisibility(View.GONE);
			txtSetting.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * A true value shows setting_on and false shows setting_off; callers pass the stored
	 * preference unchanged.
	 */
	private void setCheckedImage(ImageView iv, boolean bChecked) {
		// A null image view is skipped without effect.
		if(iv != null) {
			if(bChecked)
				iv.setImageResource(R.drawable.setting_on);
			else
				iv.setImageResource(R.drawable.setting_off);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dispatches on the same resource IDs as getView, so adding a row means adding a branch in
		// both methods.
		if(m_lists[position] == R.string.z_setting_account_management) {
			if(AccountManager.isOnline(mContext)) {
				AccountManager manager = new AccountManager(mContext);
				UserInfo info = manager.getUserInfo();
				Intent intent = new Intent(mContext,AccountUserDetailActivity.class);
				// Starting an activity from a context that is not an Activity requires a new task,
				// and mContext may be any Context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("user_info", info);
				mContext.startActivity(intent);
			}else{
				AccountManager mManager =  new AccountManager(mContext);
				// Not logged in: hands off to AccountManager's token login instead of opening the
				// detail screen.
				mManager.executeTokenLogin(true);
			}
		} else if(m_lists[position] == R.string.z_setting_nowifi_autoplay) {
			// toggled by the checkbox itself
		} else if(m_lists[position] == R.string.z_setting_autodownloadpaper) {
			// toggled by the checkbox itself
		} else if(m_lists[position] == R.string.z_settinge_paperfonts) {
			showFontSelect();
		} else if(m_lists[position] == R.string.z_setting_feedback) {
			mContext.startActivity(new Intent(mContext, FeedBackActivity.class));
		} else if(m_lists[position] == R.string.z_setting_about) {
			Intent aboutIntent = new Intent(mContext, SubAboutActivity.class);
			mContext.startActivity(aboutIntent);
		} else if(m_lists[position] == R.string.z_setting_update) {
			// The flag is set before check() is called so it applies to this check.
			VersionChecker  checker = new VersionChecker(mContext);
            checker.setManualGrade(true);
			checker.check();
		} else if(m_lists[position] == R.string.z_setting_app_recommendation) {
			Intent intent  = new Intent(mContext,AppRecommendationActivity.class);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Opens a single-choice dialog with the current font preselected; the tap is handled by
	 * fontSettingListener.
	 */
	private void showFontSelect() {
		String font = mConfigureManager.getFontSettingValue();
		
		String[] values = mContext.getResources().getStringArray(R.array.reader_font_values);
		int currentFont;
		// Same mapping as getView: any value other than the first two selects index 2.
		if(font.equals(values[0])) currentFont = 0;
		else if(font.equals(values[1])) currentFont = 1;
		else currentFont = 2;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		builder.setTitle(R.string.prefs_title_font_size)
		.setCancelable(true);
		// The listener maps the chosen index of reader_font_text straight into reader_font_values,
		// so both arrays must line up entry for entry.
		builder.setSingleChoiceItems(R.array.reader_font_text, currentFont, fontSettingListener);
		
		AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
		alert.show();
	}
	
	/**
	 * which is the tapped index; picking the current font only dismisses, otherwise the value is
	 * saved before update() so getView reads the new one.
	 */
	private DialogInterface.OnClickListener fontSettingListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			String[] values = mContext.getResources().getStringArray(R.array.reader_font_values);
			String value = values[which];
			
			if(mConfigureManager.getFontSettingValue().equals(value)) {
				dialog.dismiss();
			} else {
				mConfigureManager.saveFontSettingValue(value);
				dialog.dismiss();
				update();
			}
		}
	};
	
	/**
	 * notifyDataSetChanged makes the list call getView again, which refreshes the font label from
	 * ConfigManager.
	 */
	private void update() {
		notifyDataSetChanged();
	}
}
