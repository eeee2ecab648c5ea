/*
 * Shows a web page whose address comes from the launching intent's "url" extra, after
 * NetConnection.buildHttpParams has rewritten it. A progress layout covers the screen until
 * loading passes half way, and then the web layout is shown. Every link the page tries to open
 * goes through shouldOverrideUrlLoading and is sent by its x_type marker. Partner links start a
 * component in another app, vp/na links open SubMagazineInfoActivity (or start a token login when
 * offline), and music links only show a toast. Any other link loads in the same WebView.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class NoticeActivity extends Activity
{
	RelativeLayout web_layout;// 网页显隐
	private LinearLayout progress_ll;// 滚动条显隐
	private android.webkit.WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_sub_xeb_webview);
		Bundle bundle = this.getIntent().getExtras();
		// The intent must carry extras with a "url" entry; getExtras returns null when there are
		// none, and this call would then throw.
		String url = bundle.getString("url");
		url = new NetConnection(this).buildHttpParams(url);

		Button btnBack = (Button) this.findViewById(R.id.btn_header_left);
		btnBack.setVisibility(View.VISIBLE);

		btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	NoticeActivity.this.finish();
            }
        });

		progress_ll = (LinearLayout) this.findViewById(R.id.progress_ll);
		web_layout = (RelativeLayout) this.findViewById(R.id.webview_layout);
		// The starting state is spinner visible and page hidden; onProgressChanged swaps the two
		// views.
		progress_ll.setVisibility(View.VISIBLE);
		web_layout.setVisibility(View.GONE);
		mWebView = (android.webkit.WebView) findViewById(R.id.sub_xeb_webview);
		mWebView.loadUrl(url);
		mWebView.setWebChromeClient(new WebChromeClient()
		{
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);
				Log.d("------onProgressChanged newProgress = " + newProgress);
				// The page is revealed at half progress, not at completion: at 51 the swap
				// happens. Later callbacks only set the same visibilities again.
				if (newProgress > 50)
				{
					progress_ll.setVisibility(View.GONE);
					web_layout.setVisibility(View.VISIBLE);
				}
			}

		});
		mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Log.d("------shouldOverrideUrlLoading url = " + url);

            	// The order of checks matters: "x_type=vp_partner" also contains "x_type=vp", so
            	// if the partner test came second, partner links would go into the magazine
            	// branch.
            	if (url.contains("x_type=vp_partner"))
            	{
            		vp_partnerParser(url);
            	}
            	else if (url.contains("x_type=vp") || url.contains("x_type=na"))
            	{
            		// When offline, this branch only starts a token login; the tapped link is not
            		// opened afterwards.
            		if (!AccountManager.isOnline(NoticeActivity.this))
        			{
            			AccountManager mAccountManager = new AccountManager(NoticeActivity.this);
            			mAccountManager.executeTokenLogin();
        			}
        			else
        			{
        				Intent intent = new android.content.Intent(NoticeActivity.this, SubMagazineInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        bundle.putString("mode", "mode");
                        intent.putExtras(bundle);
                        startActivity(intent);
        			}
            	}
            	else if (url.contains("x_type=music"))
            	{
            		ToastUtil.ToastShort(NoticeActivity.this, "请在杂志中试听");
            	}
            	else
            	{
                    view.loadUrl(url);
            	}
                // Returning true means the WebView never navigates on its own, so the final branch
                // must call view.loadUrl itself for ordinary links.
                return true;
            }
        });
		WebSettings settings = mWebView.getSettings();
		settings.setSupportZoom(false);// 设置不可缩放
		// LOAD_CACHE_ELSE_NETWORK serves any cached copy, even a stale one, and goes to the
		// network only when nothing is cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setTextSize(WebSettings.TextSize.LARGER);

	}

    @Override
    public void onResume()
    {
    	super.onResume();
    	MobclickAgent.onResume(NoticeActivity.this);
    }
    /**
     * 统计Activity页面结束时间
     */
    @Override
    public void onPause()
    {
    	super.onPause();
    	MobclickAgent.onPause(NoticeActivity.this);
    }
    /**
     * Takes the values after "package=" and "activity=", each ending at the next "&" or at the end
     * of the string. Example: "...&package=a.b&activity=a.b.Main" gives pkgSt
     * "a.b&activity=a.b.Main", with "&" at 3, so pkgName is "a.b". clsSt "a.b.Main" has no "&", so
     * clsName runs to the end. Only the first occurrence of each key is used.
     */
    private void vp_partnerParser(String url)
    {
    	int  pkgStartPos = url.indexOf("package=")+"package=".length();
    	int  clsStartPos = url.indexOf("activity=")+"activity=".length();

    	String pkgSt = url.substring(pkgStartPos);
    	String clsSt = url.substring(clsStartPos);

    	// 参数位于末尾时没有 "&"，取到字符串结尾
    	int  pkgAmpPos = pkgSt.indexOf("&");
    	int  clsAmpPos = clsSt.indexOf("&");
    	int  pkgEndPos = (pkgAmpPos < 0 ? pkgSt.length() : pkgAmpPos)+pkgStartPos;
	    int  clsEndPos  = (clsAmpPos < 0 ? clsSt.length() : clsAmpPos)+clsStartPos;

	   String pkgName = url.substring(pkgStartPos,pkgEndPos);
	   String clsName = url.substring(clsStartPos,clsEndPos);

		launchApp(pkgName,clsName);

    }
    /**
     * Resolves the explicit component first and returns with a warning if it does not resolve or
     * is not exported. Starting it anyway would make startActivity throw instead of doing nothing.
     */
    private void launchApp(String pkgName,String clsName)
    {
    	Intent intent = new Intent(Intent.ACTION_MAIN);
    	 ComponentName cn = new ComponentName(pkgName, clsName);
        intent.setComponent(cn);
        ResolveInfo info = getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null || !info.activityInfo.exported)
        {
            Log.w("------launchApp component not available: " + cn.flattenToShortString());
            return;
        }
        startActivity(intent);
    }
}
