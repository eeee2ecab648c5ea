/*
 * Shows navigation menu entries parsed from XML as centred text views. Each row's text comes from
 * fetchTextValue, which prefers the item's title and otherwise falls back to the text of its first
 * child element.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvovex.bjkx.bast.ConfigManager;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.xmlparser.data.XmlItem;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlText;

import java.util.List;

/**
 * 导航菜单中listView的Adapter
 * 
 */
public class NavViewAdapter extends android.widget.BaseAdapter {

    
    private ConfigManager mConfigManager;  
    
    private Context mContext;

    private List<XmlItem> mList;

    public NavViewAdapter(Context context, List<XmlItem> list) {
        mContext = context;
        mList = list;
        mConfigManager=new ConfigManager(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        // Rows are plain TextViews built in code. The 21 sp size, black colour and centring are
        // set only on creation, and reused views keep them.
        if (null == convertView) {
            tv = new TextView(mContext);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0F);
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);
        } else {
            tv = (TextView) convertView;
        }
        String value = fetchTextValue(mList.get(position));
        tv.setText(value);
        return tv;
    }

    /**
     * 获取显示文本
     */
    private String fetchTextValue(XmlItem item) {
        String value = "";
        if (item == null) {
            Log.w("Fetch the text value error");//如果item对象为空，返回空的value
        } else if (!TextUtils.isEmpty(item.getTitle())) {//如果title不为空，则返回title
            value = item.getTitle();
        } else {
            List<XmlObject> elemList = item.getElements();//获取item下面的元素，若数量大于0则取第一个元素的文本
            if (elemList != null && elemList.size() > 0) {
                XmlObject xmlObj = elemList.get(0);
                if (!(xmlObj instanceof XmlText)) {
                    Log.w("Fetch the text value error");
                } else {
                    value = ((XmlText) xmlObj).getText();
                    if (value == null) {
                        Log.w("Fetch the text value error");
                        value = "";
                    }
                }
            } else {
                Log.w("Fetch the text value error");
            }
        }
        return value;
    }
}
