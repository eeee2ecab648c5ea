/*
 * Base screen for a book reader; subclasses supply exit, contents navigation, bookmark storage,
 * font changes and forwarding through the abstract hooks. onCreate loads the configuration and
 * builds the layout, a brightness popup and a flip-page widget that is inflated but not attached.
 * The brightness seek bar writes window brightness through cached window attributes. A Handler
 * closes the popup three seconds after it is shown or released. Font and bookmark dialogs store
 * settings in ConfigManager or call the subclass hooks, and helper methods open images, videos or
 * text from the content.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.ConfigManager;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.widget.FlipPageWidget;
import com.galvovex.bjkx.widget.ScreenBrightnessView;
import com.umeng.analytics.MobclickAgent;

public abstract class XebReaderActivity extends AbstractMusicInfoActivity {

    protected boolean hasCoverPage;
    protected boolean hasContentTablePage;

    /**
     * Request code used when viewImage starts SubImageActivity.
     */
    protected final int REQUEST_CODE_VIEW_IMAGE = 1;
    protected final int REQUEST_CODE_VIEW_BOOKMARK = 2;

    protected ViewGroup mViewContainer;
    protected View mFlipPageHead;
    protected FlipPageWidget mFlipPageWidget;

    protected String mFilePath;
    protected ConfigManager mConfigureManager;

    private MediaPlayer mMediaPlayer = null;
    private WindowManager.LayoutParams lp;
    private ScreenBrightnessView mScreenBrightnessView;

    protected abstract void exitReader();
    protected abstract void backToContable();

    protected abstract void addBookmark();

    protected abstract void showManageBookmark();
    /**
     * bookmarkListener asks for 20 characters and treats an empty or null result as nothing to
     * bookmark.
     */
    protected abstract String fetchCurrentBookmarkText(int maxLength);
    protected abstract void onFontChanged(String value);
    protected abstract void onForwardClicked();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mConfigureManager = new ConfigManager(getBaseContext());
        initReaderUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // analytics
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // analytics
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        // The manager is rebuilt here if it is missing before the lifecycle continues, so the font
        // handlers can rely on it.
        if(mConfigureManager == null){
            mConfigureManager = new ConfigManager(getBaseContext());
        }
        super.onStart();
    }

    private void initReaderUI() {
        this.setContentView(R.layout.sub_xeb_reader);

        // Window attributes are read once here; the brightness listener mutates this same object
        // and reapplies it with setAttributes.
        lp = getWindow().getAttributes();

        mViewContainer = (ViewGroup)findViewById(R.id.view_container);

        View parent= findViewById(R.id.sub_xeb_reader_layout);
        // The same parent view is given to the superclass as pop_father and to
        // ScreenBrightnessView together with the seek bar listener.
        super.pop_father = parent;
        mScreenBrightnessView = new ScreenBrightnessView(getBaseContext(),parent,mBrightnessOnSeekBarChangeListener);

        // Inflated with attachToRoot false, so the widget is not added to mViewContainer here.
        mFlipPageWidget = (FlipPageWidget)LayoutInflater.from(
                getApplicationContext()).inflate(R.layout.widget_flip_page, mViewContainer, false);
    }

    @Override
    protected void onStop() {
        // The player is stopped and released before the activity stops.
        stopFlipPageSound();
        super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        // Only the press of BACK is intercepted: it calls backToContable and returns true without
        // passing the event on, while key releases and all other keys take the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                this.backToContable();
                break;
            default:
                ret = super.dispatchKeyEvent(event);
            }
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

    /**
     * Each change cancels a pending dismissal. Progress below 3 is raised to 3, so brightness
     * never drops under 3/255, about 0.012. The result is divided by 255, so progress 128 gives
     * about 0.50.
     */
    private final SeekBar.OnSeekBarChangeListener mBrightnessOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener(){
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            handler.removeMessages(1);

            if(progress < 3){
                progress = 3;
            }

            float screenBrightness = (float)progress / 255;
            lp.screenBrightness = screenBrightness;

            getWindow().setAttributes(lp);
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing the bar schedules the popup to close after three seconds; any further
            // movement cancels that.
            handler.sendEmptyMessageDelayed(1, 3000);
        }
    };
    /**
     * Message code 1 is the only one handled: it closes the popup if it is still showing.
     */
    private final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1) {
                if(mScreenBrightnessView != null && mScreenBrightnessView.isShowing()){
                    mScreenBrightnessView.dismiss();
                }
            }
        }

    };

    /**
     * Opening the popup also schedules the same three-second dismissal.
     */
    public void onBrightness(){
        mScreenBrightnessView.showBrightnessSettingView();

        handler.sendEmptyMessageDelayed(1, 3000);
    }

    @Override
    public void onBackPressed() {
        this.exitReader();
    }

    /**
     * setting font size
     */
    private final DialogInterface.OnClickListener fontSettingListener = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is taken as an index into reader_font_values, the same array onFontClicked
            // matches against.
            String[] fonts = getResources().getStringArray(R.array.reader_font_values);
            String value = fonts[which];

            // Picking the current value only closes the dialog; only a different value is saved
            // and passed to onFontChanged.
            if(value.equals(mConfigureManager.getFontSettingValue())) {
                // do nothing
                dialog.dismiss();
            }else {
                mConfigureManager.saveFontSettingValue(value);
                dialog.dismiss();

                onFontChanged(value);
            }
        }
    };
    protected void onFontClicked() {
        String font = mConfigureManager.getFontSettingValue();
        String[] values = getResources().getStringArray(R.array.reader_font_values);

        // Maps the stored value to the preselected item: null gives 1, values[0] gives 0,
        // values[1] gives 1, and any other value gives 2.
        int currentFont;
        if(font == null) {
            currentFont = 1;
        }else if(font.equals(values[0])) {
            currentFont  = 0;
        }else if(font.equals(values[1])) {
            currentFont = 1;
        }else {
                currentFont = 2;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.z_prefs_title_font_size).setCancelable(true);
        builder.setSingleChoiceItems(R.array.reader_font_text, currentFont, fontSettingListener);
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * managing bookmark
     */
    private final DialogInterface.OnClickListener bookmarkListener = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch(which) {
            // Item 0 previews up to 20 characters of the current text in a confirm dialog whose OK
            // button runs addBookmarkListener. Empty text shows a toast instead.
            case 0:
                String content = fetchCurrentBookmarkText(20);
                if(TextUtils.isEmpty(content)){
                    ToastUtil.ToastShort(XebReaderActivity.this, R.string.z_bookmark_add_cannot_error);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(XebReaderActivity.this);
                builder.setTitle(R.string.z_bookmark_add_dialog_title).setCancelable(true);
                builder.setMessage(content).setCancelable(false)
                    .setPositiveButton(R.string.z_common_ok, addBookmarkListener)
                    .setNegativeButton(R.string.z_common_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
                break;
            // Item 1 hands off to the subclass's bookmark manager.
            case 1:
                showManageBookmark();
                break;
            default:
            }
        }
    };
    protected void onBookmarkClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(XebReaderActivity.this);
        builder.setTitle(R.string.z_bookmark_dialog_title).setCancelable(true);
        builder.setItems(R.array.display_bookmark, bookmarkListener);
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }
    private final DialogInterface.OnClickListener addBookmarkListener = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {
            addBookmark();
        }
    };

    protected void onHelpClicked() {
    }

    protected void showForwardMessage(String message) {
    }

    protected void playFlipPageSound() {
        // When a player exists, it is started and given an error listener that releases it and
        // returns false.
        if(mMediaPlayer != null) {
            mMediaPlayer.start();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    try {
                        mp.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        }
    }
    private void createFlipPageSound() {
    }
    private void stopFlipPageSound() {
        // The field is nulled after release, so later play and stop calls skip it.
        if(mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    protected void viewImage(String url) {
        // The activity's own intent is retargeted and reused, so any extras it already carries go
        // along with the image location.
        Intent intent = getIntent();
        intent.setClass(this, SubImageActivity.class);
        intent.putExtra(SubImageActivity.EXTRA_DATA_KEY, url);
        startActivityForResult(intent, REQUEST_CODE_VIEW_IMAGE);
    }

    protected void viewVideo(String url) {
        // A null or empty address is only logged.
        if(TextUtils.isEmpty(url)) {
            Log.v("video path is null, you need to set it value ");
            return;
        }
        Intent intent = getIntent();
        intent.setData(Uri.parse(url));
        intent.setClass(this, Player.class);
        startActivity(intent);
    }
    protected void viewText(String content) {
        try {
            // Plain message dialog that closes on an outside touch; any error while building or
            // showing it is printed.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(content);
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

}
