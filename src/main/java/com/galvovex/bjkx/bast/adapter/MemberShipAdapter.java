/*
 * Shows the benefits of one membership level as numbered rows, each pairing a function string with
 * a permission string. The constructor picks a pair of string-resource arrays by level. getCount
 * and getView read only that chosen pair, so the row count is the length of the chosen function
 * array.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvovex.bjkx.R;

/**
 * 会员权益页面Adapter
 * 
 */
public class MemberShipAdapter extends android.widget.BaseAdapter {

    /**
     * Each function array pairs by index with the permission array of the same level. Levels 1 and
     * 2 have three entries each, and level 3 has five.
     */
    private final int[] memberCommonFunction = { R.string.member_common_function_0, R.string.member_common_function_1,
            R.string.member_common_function_2 };

    private final int[] memberCommonPermission = { R.string.member_common_permission_0,
            R.string.member_common_permission_1, R.string.member_common_permission_2 };

    private final int[] memberAdvanceFunction = { R.string.member_advance_function_0,
            R.string.member_advance_function_1, R.string.member_advance_function_2 };

    private final int[] memberAdvancePermission = { R.string.member_advance_permission_0,
            R.string.member_advance_permission_1, R.string.member_advance_permission_2 };

    private final int[] memberSpecialFunction = { R.string.member_special_function_0,
            R.string.member_special_function_1, R.string.member_special_function_2, R.string.member_special_function_3,
            R.string.member_special_function_4 };

    private final int[] memberSpecialPermission = { R.string.member_special_permission_0,
            R.string.member_special_permission_1, R.string.member_special_permission_2,
            R.string.member_special_permission_3, R.string.member_special_permission_4 };

    private Context mContext;

    private int memberLevel;

    private LayoutInflater mInflater;

    private int[] memberFunction;

    private int[] memberPermission;

    public MemberShipAdapter(Context context, int level) {
        mContext = context;
        memberLevel = level;
        mInflater = LayoutInflater.from(mContext);
        // Level 1 maps to common, 2 to advance and 3 to special. Any other value, such as 0 or 4,
        // falls back to common, so both chosen arrays are set after construction.
        switch (memberLevel) {
        case 1:
            memberFunction = memberCommonFunction;
            memberPermission = memberCommonPermission;
            break;

        case 2:
            memberFunction = memberAdvanceFunction;
            memberPermission = memberAdvancePermission;
            break;
        case 3:
            memberFunction = memberSpecialFunction;
            memberPermission = memberSpecialPermission;
            break;
        default:
            memberFunction = memberCommonFunction;
            memberPermission = memberCommonPermission;
            break;
        }
    }

    @Override
    public int getCount() {
        // For example, level 3 gives 5 rows, while levels 1 and 2 give 3.
        return memberFunction == null ? 0 : memberFunction.length;
    }

    /**
     * Rows carry no item objects or ids; their content lives only in the resource arrays.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        ViewHolder holder;

        row = convertView;
        // Child views are looked up once per inflated row and kept in the tag, so recycled rows
        // skip findViewById.
        if (null == convertView) {
            row = mInflater.inflate(R.layout.z_member_ship_grid, parent, false);

            holder = new ViewHolder();
            holder.index = (TextView) row.findViewById(R.id.member_ship_index);
            holder.function = (TextView) row.findViewById(R.id.member_ship_function_text);
            holder.permission = (TextView) row.findViewById(R.id.member_ship_permission_text);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // The displayed number is one-based: position 4 at level 3 shows "5" next to special
        // function and permission 4.
        holder.index.setText(String.valueOf(position + 1));
        holder.function.setText(memberFunction[position]);
        holder.permission.setText(memberPermission[position]);

        return row;
    }

    /**
     * 会员权益的ViewHolder
     *
     */
    private class ViewHolder {
        TextView index;

        TextView function;

        TextView permission;
    }
}
