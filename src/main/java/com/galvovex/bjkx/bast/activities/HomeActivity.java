/*
 * Hosts the magazine home screen as an activity group: a NavView tab bar built from a
 * "home_tab.xml" page, with the selected tab's child activity embedded in mHomeContainer through
 * LocalActivityManager. loadHomeTab renders any cached page at once, then LoadTabTask leads into a
 * CacheXmlAsynTask whose result comes back through handleResult and is rendered again.
 * renderHomeTab compares the page's lastModify value with the one stored in MagPrefs. mUpdatedList
 * records the tab URLs already refreshed for the current lastModify, and each child is started
 * with an "isFresh" flag derived from that list.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.App;
import com.galvovex.bjkx.bast.adapter.NavViewAdapter;
import com.galvovex.bjkx.bast.core.CacheXmlAsynTask;
import com.galvovex.bjkx.bast.core.IAsyncTaskHandler;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.xmlparser.data.XmlBlock;
import com.galvovex.bjkx.bast.xmlparser.data.XmlItem;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.galvovex.bjkx.bast.xmlparser.data.XmlText;
import com.galvovex.bjkx.widget.NavView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * desc:期刊首页
 * 
 */

public class HomeActivity extends BaseActivityGroup implements IAsyncTaskHandler, View.OnClickListener {

    /**
     * Static, so it is shared by every HomeActivity instance. A still-running fetch is cancelled
     * without interruption before a newer one replaces it.
     */
    private static CacheXmlAsynTask LAST_TASK = null;
    
    private ProgressDialog mProgressDialog;
    private MagPrefs prefs;
    /**
     * Tab hrefs compared case-insensitively and kept without duplicates; the list is cleared
     * whenever the page's lastModify value changes.
     */
    List<String> mUpdatedList = new ArrayList<String>(); 

    private ViewGroup mHomeContainer;
    private NavView mHomeNavbar;
    
    private LocalActivityManager mActivityManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_home);
        ((TextView)findViewById(R.id.title_header_mid)).setText(R.string.str_minjin_magazine);
        Button btnUpdate = (Button)findViewById(R.id.btn_header_right);
        btnUpdate.setVisibility(View.VISIBLE);
        btnUpdate.setOnClickListener(this);
        
    	prefs = new MagPrefs(this);
    	
        mHomeContainer = (ViewGroup) findViewById(R.id.z_home_container);        
        mHomeNavbar = (NavView) findViewById(R.id.z_magazine_nav_bar);
        
        mActivityManager = getLocalActivityManager();
        
        // The first load uses the cache when present, so the tabs appear without a progress
        // dialog.
        loadHomeTab(false);
    }

    @Override
    protected void onDestroy() {
    	Log.e("====================HomeActivity=======onDestroy==========");
        super.onDestroy();
        if (null != mHomeContainer) {
            mHomeContainer.destroyDrawingCache();
        }
        
        if (null != mActivityManager) {
            // Destroys the embedded child activities together with this group.
            mActivityManager.removeAllActivities();
        }
        
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
    
    /**
     * With bUpdate false and a cached page, the page is rendered now and the network reload runs
     * with no dialog. With bUpdate true, or with no cache, the cached page is not rendered and the
     * dialog is shown until handleResult.
     */
    private void loadHomeTab(boolean bUpdate) {
        String cacheFileName = "home_tab.xml";
        XmlPage xmlPage = Common.loadFileFromCache(this, cacheFileName);       
        Log.e("-----------------------xmlPage = " + xmlPage);
        boolean isShowProgress = true;
        if (xmlPage != null && !bUpdate) {
        	isShowProgress = false;
        	renderHomeTab(xmlPage);
        }
        StringBuffer sbUrl = new StringBuffer();
        sbUrl.append("http://content-server.example/ossnaif");
        sbUrl.append("/naif/na.do");
        // The progress dialog is built on the context from getParent() rather than on this
        // embedded activity.
        LoadTabTask task = new LoadTabTask(getParent(), cacheFileName, isShowProgress);
        task.execute(new String[] { sbUrl.toString() });
    }
    
    /**
     * doInBackground only re-reads the cache file, and its result is ignored. The task exists to
     * record the URL and, back on the UI thread, to start the CacheXmlAsynTask that reports to
     * handleResult.
     */
    class LoadTabTask extends AsyncTask<String, Void, XmlPage>{        
        String url;
        Context mContext;
        String cacheFileName;
        public LoadTabTask(Context mContext, String cacheName, boolean isShowProgress) {
            this.mContext = mContext;
            this.cacheFileName = cacheName;
            
            mProgressDialog = new ProgressDialog(mContext);
    		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    			@Override
    			public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
    			}
    		});
    		mProgressDialog.setCancelable(true);
    		mProgressDialog.setMessage(HomeActivity.this.getResources().getString(R.string.z_loading));
    		if (isShowProgress) {
        		mProgressDialog.show();			
    		}
        }
        @Override
        protected XmlPage doInBackground(String... param) {
            this.url = param[0];
            Log.i("-------------tab.xml exist------------");
            return Common.loadFileFromCache(mContext, cacheFileName);
        }
        @Override
        protected void onPostExecute(XmlPage result) {
            // Skips starting the network fetch when this activity is already finishing.
            if (isFinishing()) {
                Log.w(getClass().getName() + " is finishing.");
                return;
            }
            
            if (null != LAST_TASK && Status.RUNNING == LAST_TASK.getStatus()) {
            	LAST_TASK.cancel(false);
            }

            CacheXmlAsynTask task = new CacheXmlAsynTask(HomeActivity.this, HomeActivity.this, 
                    cacheFileName, true);
            task.execute(new String[] { url });
            LAST_TASK = task;
        }
    }
    
    /**
     * Starts or brings forward the child activity under the id of its simple class name, then
     * replaces the container's content with that child's decor view. Only one tab's view is
     * therefore attached at a time.
     */
    private void updateView(Class<?> cls, Bundle data) {
        Intent intent = new Intent(this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        if (data != null) {
            intent.putExtras(data);
        }
        Window window = mActivityManager.startActivity(
                cls.getSimpleName(), intent);
        View decodeView = window.getDecorView();
        mHomeContainer.removeAllViews();
        mHomeContainer.addView(decodeView);
    }
    
    /**
     * Returns true when the URL is not yet in mUpdatedList, meaning its tab should refresh its
     * content.
     */
    private boolean isNeedUpdate(String url) {
    	boolean isNeed = true;
    	for (String tmp : mUpdatedList) {
    		if (tmp.equalsIgnoreCase(url)) {
    			isNeed = false;
    			break;
    		}
    	}
    	return isNeed;
    }
    
    /**
     * Adds the URL only if an equal entry (ignoring case) is not already present.
     */
    private void setNotUpdate(String url) {
    	for (String tmp : mUpdatedList) {
    		if (tmp.equalsIgnoreCase(url)) {
    			return;
    		}
    	}
    	mUpdatedList.add(url);
    }

    private NavView.MoveListener ml = new NavView.MoveListener() {

        @Override
        public void moveEnd(View v) {
 
            // Stays 0 if the moved view is not one of the nav views, so the first tab is opened in
            // that case.
            int position = 0;
            View[] view = mHomeNavbar.getNavView();
            for (int i = 0; i < view.length; i++) {
                if (v == view[i]) {
                    position = i;
                }
            }
            
            XmlItem item = 
                (XmlItem) mHomeNavbar.getAdapter().getItem(position);
            String url = item.getHref();
            // Tabs with an empty href are ignored and leave the current child in place.
            if (!TextUtils.isEmpty(url)) {
            	int blockType = item.getBlocktype();
            	updateTabActivity(blockType, url);
            }
        }

        @Override
        public void moveStart(View v) {
        }
    };
    
    private void renderHomeTab(XmlPage xmlPage) {
        if (null == xmlPage) {
            Log.w("Failure when load subscribe entry category");
            return;
        }
        boolean isFresh = false;
        String lastModify = xmlPage.getLastModify();
        Log.v("---------the old lastModify=" + prefs.getHomeTabLastModify() + "-----------");
        Log.v("---------the new lastModify=" + lastModify + "-----------");
        // A missing or changed lastModify marks the page as fresh and clears mUpdatedList. For
        // example, stored "A" and new "B" give isFresh true, while "A" and "A" give false.
        if (null == lastModify || !(lastModify.equals(prefs.getHomeTabLastModify()))) {
        	isFresh = true;
        	if (mUpdatedList != null) {
        		mUpdatedList.clear();
        	}
        }
        // The new value is stored before the template checks below, so it is saved even when the
        // page is then rejected.
        prefs.setHomeTabLastModify(lastModify);
        
        List<XmlObject> list = xmlPage.getElements();
        
        // Only a page with exactly one element, which must be a NAV block, is rendered; any other
        // shape is logged and ignored.
        if (list != null && !list.isEmpty() && list.size() == 1) {                                
            XmlBlock block = (XmlBlock) list.get(0);
            if (block.getBlockType() != XmlBlock.BLOCK_TYPE_NAV) {
                // The tab template is not supported
                Log.w("The subscribe entry category xml template is not supported");
                return;
            }
            int nums = block.getNum();
            List<XmlObject> items = block.getElements();
            List<XmlItem> xmlItems = new ArrayList<XmlItem>();
            // Expects the block to hold at least getNum() elements, each an XmlItem. When the page
            // is unchanged, every href is marked as already updated, so tabs opened later get
            // isFresh false.
            for (int i = 0; i < nums; i++) {
                XmlItem item = (XmlItem) (items.get(i));
                xmlItems.add(item);
                if (!isFresh) {
                	setNotUpdate(item.getHref());
                }
            }
            
            mHomeNavbar.setMl(ml);
            NavViewAdapter adaper = new NavViewAdapter(this, xmlItems);
            mHomeNavbar.setAdapter(adaper, mHomeNavbar.getCurrentPosition());
            View[] view = mHomeNavbar.getNavView();
            // After the adapter is rebuilt, the bar moves to the first nav view and the first tab
            // with a non-empty href is opened.
            mHomeNavbar.moveToNav(view[0]);
            
            String url = null;
            if (null != xmlItems && xmlItems.size() > 0) {
                url = xmlItems.get(0).getHref();
            }
            
            if (!TextUtils.isEmpty(url)) {
            	int blockType = xmlItems.get(0).getBlocktype();
            	updateTabActivity(blockType, url);
            }
        } else {
            // The tab template is not supported
            Log.w("The subscribe entry category xml template is not supported");
        }
    }
    
    private void updateTabActivity(int blockType, String url) {
    	// The flag is read before setNotUpdate marks the URL, so only the first open of a URL
    	// after a content change gets isFresh true.
    	boolean bFresh = isNeedUpdate(url);
    	Bundle data = new Bundle();
        data.putString("url", url);
        data.putBoolean("isFresh", bFresh);
        setNotUpdate(url);
    	// Any other block type opens nothing, but its URL has still been marked as updated above.
    	if (blockType == 20) {	// 20是 精品推荐
            updateView(SubHomeRecommendActivity.class, data);
            Activity act = mActivityManager.getActivity(SubHomeRecommendActivity.class.getSimpleName());
            // The already-running recommend activity is also told directly to update, because a
            // child brought to the front is not guaranteed to reread its intent extras.
            if (act != null) {
            	((SubHomeRecommendActivity)act).updateActivity(bFresh, url);
            }
        } else if (blockType == 22) {	// 22是预约活动
            updateView(OrderedActivity.class, data);
        }
    }

    @Override
    public void handleResult(com.galvovex.bjkx.bast.core.AsyncTaskResult result) {
        if (isFinishing()) {
            Log.w(getClass().getName() + " is finishing.");
            return;
        }
        
        // Dismissed before the result is checked, so the dialog closes on both success and
        // failure.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
        	mProgressDialog.dismiss();
        }
        
        if (null == result) {
            Log.w("unexpected async task result");
        } else if(result.isSuccess()) {
            XmlPage xmlPage = (XmlPage) result.getXmlObject();
            if (null == xmlPage) {
                Log.w("unexpection XmlPage is null");
            } else {
                // The nav bar is refreshed before renderHomeTab installs the new adapter.
                mHomeNavbar.refreshNavView();
                renderHomeTab(xmlPage);
            }
        } else {
        	// Failed results go to the App's InitAppParams; the tabs keep whatever was rendered
        	// from the cache.
        	App.getInstence().handleExceptionResult(result);
        }
    }

    /**
     * Returns the text of the item's first child when that child is an XmlText. Otherwise, or when
     * the text is null, it logs a warning and returns an empty string.
     */
    private String fetchTextValue(XmlItem item) {
        String text = "";
        if (null == item) {
            Log.w("Fetch the text value error");
        } else {
            List<XmlObject> list = item.getElements();
            if (null != list && list.size() > 0) {
                XmlObject object = list.get(0);
                if (!(object instanceof XmlText)) {
                    Log.w("Fetch the text value error");
                } else {
                    text = ((XmlText)object).getText();
                    if (null == text) {
                        Log.w("Fetch the text value error");
                        text = "";
                    }
                }
            } else {
                Log.w("Fetch the text value error");
            }
        }
        
        return text;
    }

    @Override
    public void onClick(View v) {
        // The only click target registered here is the header's right button, which forces a
        // reload with the progress dialog shown.
        loadHomeTab(true);
    }
}
