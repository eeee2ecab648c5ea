package com.galvovex.bjkx.bast.activities;

import android.widget.ListView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.adapter.MemberShipAdapter;

/**
 * 会员权益页面：附加值"memberLevel"（1普通、2高级、3特级）选择所列的功能与权限
 */
public class MemberShipActivity extends BaseActivity {

	@Override
	protected void initUI() {
		setContentView(R.layout.z_member_ship);
		ListView list = (ListView) findViewById(R.id.member_ship_list);
		// Without the extra the level is 1, the plain membership.
		list.setAdapter(new MemberShipAdapter(this, getIntent().getIntExtra("memberLevel", 1)));
	}
}
