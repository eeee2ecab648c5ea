/*
 * Fills a list's empty area with one inflated layout that holds a progress bar, an image and a
 * text, and switches between a loading state and an image state for empty or failed data. The
 * image state tags the image with a type code and makes it clickable, and a click passes that code
 * to the single OnReloadDataListener. releaseResource drops the child and listener references,
 * after which the show methods do nothing because each of them checks for null.
 */
package com.galvovex.bjkx.bast.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.utils.Utils;

public class EmptyView extends FrameLayout implements View.OnClickListener {

	/** 错误消息提示 **/
	private ImageView mImgError;
	/** 内容提示 **/
	private TextView mTvContent;
	/** 正在加载数据提示 **/
	private ProgressBar mPbBar;
	/** 重新刷新回调函数监听器 **/
	private OnReloadDataListener mReloadListener;

	public static int EMPTYVIEW_TYPE_ERROR = -1000;// 错误类型
	/**
	 * Works out to -1001, one below the error code, so the two tags differ and onReload can tell
	 * them apart.
	 */
	public static int EMPTYVIEW_TYPE_EMPTY = EMPTYVIEW_TYPE_ERROR - 1;// 空数据类型
	// 有网络时空页面使用的图片资源，-1为未设置
	private int imageRescoure = -1;
	public EmptyView(Context context) {
		super(context);
		init();
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The image and text start hidden while the progress bar keeps the visibility the layout gives
	 * it; the layout is inflated without a parent and then added as the only child.
	 */
	private void init() {
		removeAllViews();
		View mRoot = LayoutInflater.from(getContext()).inflate(
				R.layout.data_loading_view, null);
		mImgError = (ImageView) mRoot.findViewById(R.id.img_error);
		mImgError.setVisibility(View.GONE);
		mTvContent = (TextView) mRoot.findViewById(R.id.tv_content);
		mTvContent.setVisibility(View.GONE);
		mPbBar = (ProgressBar) mRoot.findViewById(R.id.pb);
		addView(mRoot);
	}

	/**
	 * 正在加载数据
	 */
	public void showLoading() {
		showLoading(getResources().getString(R.string.empty_view_data_loading));
	}

	public void showLoading(CharSequence mMsg) {
		if (mPbBar != null) {
			mPbBar.setVisibility(View.VISIBLE);
		}
		if (mImgError != null) {
			mImgError.setVisibility(View.GONE);
		}
		if (mTvContent != null) {
			mTvContent.setText(mMsg);
		}
	}

	/**
	 * 添加监听器
	 * 
	 * @param mReloadDataListener
	 *            <p>
	 *            OnReloadDataListener
	 *            </p>
	 */
	public void setReloadListener(OnReloadDataListener mReloadDataListener) {
		if (mReloadListener != null) {
			mReloadListener = null;
		}
		this.mReloadListener = mReloadDataListener;
	}

	/**
	 * 获取数据异常
	 */
	public void showError() {
		// showEmpty tags the image as the empty type, so the error tag has to be set afterwards to
		// overwrite it; in the reverse order a click would report the empty type.
		showEmpty(R.drawable.warning,getResources().getString(R.string.empty_view_data_error));
		if (mImgError != null) {
			mImgError.setTag(EMPTYVIEW_TYPE_ERROR);
		}
	}

	/**
	 * 数据为空
	 */
	public void showEmpty() {
		// The custom picture is used only when one was set (not -1) and the network is up, and it
		// comes with the error text; otherwise the built-in no-data picture and the empty text are
		// shown.
		if(imageRescoure!=-1&&Utils.isNetworkConnected(getContext())){
			showEmpty(imageRescoure,getResources().getString(R.string.empty_view_data_error));
		}else{
			showEmpty(R.drawable.iv_not_has_data,
					getResources().getString(R.string.empty_view_data_empty));
		}
	}

	public void showEmpty(CharSequence mMsg) {
		// With a custom picture and a connection, the given message is ignored in favour of the
		// error text.
		if(imageRescoure!=-1&&Utils.isNetworkConnected(getContext())){
			showEmpty(imageRescoure,getResources().getString(R.string.empty_view_data_error));
		}else{
			showEmpty(R.drawable.warning, mMsg);
		}
	}

	/**
	 * Hides the progress bar and turns the image into the reload button, tagged as the empty type
	 * unless a caller overwrites the tag afterwards.
	 */
	public void showEmpty(int mEmptyDrawableResId, CharSequence mMsg) {
		if (mPbBar != null) {
			mPbBar.setVisibility(View.GONE);
		}
		if (mImgError != null) {
			mImgError.setVisibility(View.VISIBLE);
			mImgError.setImageResource(mEmptyDrawableResId);
			mImgError.setOnClickListener(this);
			mImgError.setTag(EMPTYVIEW_TYPE_EMPTY);

		}
		if (mTvContent != null) {
			mTvContent.setText(mMsg);
		}
	}

	/**
	 * 释放引用资源
	 */
	public void releaseResource() {
		mReloadListener = null;
		mImgError = null;
		mTvContent = null;
		mPbBar = null;
	}

	public interface OnReloadDataListener {
		/**
		 * 重新刷新回调函数
		 * 
		 * @param type
		 *            EMPTYVIEW_TYPE_ERROR:错误类型 EMPTYVIEW_TYPE_EMPTY：空数据类型
		 */
		public void onReload(int type);
	}

	@Override
	public void onClick(View v) {
		// Only the image reacts, and only when it has an Integer tag; before any showEmpty call
		// the image has no click listener, and after releaseResource mImgError is null, so no view
		// matches.
		if (v == mImgError && mReloadListener != null
				&& v.getTag() instanceof Integer) {
			mReloadListener.onReload((Integer) v.getTag());
		}
	}

	public int getImageRescoure() {
		return imageRescoure;
	}

	public void setImageRescoure(int imageRescoure) {
		this.imageRescoure = imageRescoure;
	}
}
