/*
 * Popup holding the screen brightness layout, shown full width at the bottom of the parent's
 * window. The caller's seek bar listener is attached to the brightness seek bar. The popup is
 * focusable, so the Menu key reaches its content and closes it.
 */
package com.galvovex.bjkx.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.galvovex.bjkx.R;

public class ScreenBrightnessView extends PopupWindow {

    private View mParent;
    private View custom_menu;

    public ScreenBrightnessView(Context context, View parent,
                                SeekBar.OnSeekBarChangeListener seekBarListner) {
        super(context);
        mParent = parent;
        custom_menu = LayoutInflater.from(context).inflate(
                R.layout.screen_brightness_setting, null);
        // Lets the content view hold focus in touch mode, so its key listener receives the Menu
        // key.
        custom_menu.setFocusableInTouchMode(true);
        custom_menu.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_MENU) && isShowing()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        // A null listener leaves the seek bar unwired.
        if (null != seekBarListner) {
            SeekBar seekBar = (SeekBar) custom_menu
                    .findViewById(R.id.brightness_seek_bar);
            seekBar.setOnSeekBarChangeListener(seekBarListner);
        }
        setContentView(custom_menu);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.transparent));
        setFocusable(true);
        update();
    }

    public void showBrightnessSettingView() {
        // Showing a popup that is already visible is skipped.
        if (null != this && !isShowing()) {
            showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
        }
    }
}
