/*
 * Shows the user's subscribed papers in a list and, when there are none, a grid of recommended
 * papers instead. loadMagazineOrderList either starts a token login when offline or runs
 * LoadMagazineListTask with the intent's url and the cache name "orders.xml". That task passes the
 * work to CacheXmlAsynTask, whose result comes back through handleResult; handleResult picks
 * renderView or renderRecommendView by the result's cache file name. renderView turns block type
 * 22 into OrderItems, and an empty result falls through to loadRecommend. One progress dialog is
 * shared by every task, and m_memLevel, set while rendering, feeds the confirmation text in
 * showDialog, whose choice runs SubscribeTask and ends in handleSubscribleResult.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galvovex.bjkx.bast.App;
import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.adapter.OnOrderListAdapter;
import com.galvovex.bjkx.bast.adapter.OrderRecommendAdapter;
import com.galvovex.bjkx.bast.core.AsyncTaskResult;
import com.galvovex.bjkx.bast.core.CacheXmlAsynTask;
import com.galvovex.bjkx.bast.core.IAsyncTaskHandler;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.net.ConnUtils;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.utils.MyHost;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.bast.utils.Utils;
import com.galvovex.bjkx.bast.xmlparser.IXmlParser;
import com.galvovex.bjkx.bast.xmlparser.PageTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.ParserException;
import com.galvovex.bjkx.bast.xmlparser.ResponseTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.data.XmlBlock;
import com.galvovex.bjkx.bast.xmlparser.data.XmlButton;
import com.galvovex.bjkx.bast.xmlparser.data.XmlImage;
import com.galvovex.bjkx.bast.xmlparser.data.XmlItem;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponse;
import com.galvovex.bjkx.bast.xmlparser.data.XmlText;
import com.galvovex.bjkx.cache.OrderItem;
import com.galvovex.bjkx.file.FileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class OrderedActivity extends Activity implements
        IAsyncTaskHandler {
    /**
     * Shared by every task in this class and created lazily by whichever task constructor runs
     * first. That first creator fixes its behaviour: LoadMagazineListTask makes it non-cancelable
     * with an empty cancel listener, while LoadMagazineRecommendTask makes it cancelable and
     * finishing the activity on cancel.
     */
    private ProgressDialog mProgressDialog;
    private ListView mListView;
    /**
     * Holds the recommendation tiles built by renderRecommendView; it sits inside m_layoutEmpty,
     * which is shown only when the order list is hidden.
     */
    private GridView mGridView = null;
    private LinearLayout m_layoutEmpty = null;
    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions mOptions;
    /**
     * Stores the order list last-modify value and the order version; LoadMagazineRecommendTask
     * compares the two to decide whether its cached page may be shown.
     */
    private MagPrefs prefs;

    /** 单行按钮样式纸杂 */
    public static final int TYPE_ONELINE_PAPER = 0;
    /** 双行按钮样式纸杂 */
    public static final int TYPE_ORDER_PAPER = 1;

    /**
     * Overwritten by every block renderView walks, so the last block's member level wins;
     * showDialog inserts it twice into the subscribe confirmation text.
     */
    private String m_memLevel = null;

    /**
     * Static, so one flag is shared by all instances; when it is set, onStart reloads the list and
     * clears it, so one request causes one reload.
     */
    public static boolean isrefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.mag_ordered);
        // Every image state (loading, empty URI, failure) uses the same placeholder, with memory
        // and disk caching. RGB_565 stores 2 bytes per pixel instead of 4, and images fade in over
        // 300 ms.
        mOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.list_item_news_bg)
                .showImageForEmptyUri(R.drawable.list_item_news_bg)
                .showImageOnFail(R.drawable.list_item_news_bg).cacheInMemory()
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        mListView = (ListView) findViewById(R.id.mag_order_list);
        mGridView = (GridView) findViewById(R.id.id_order_gridview);
        m_layoutEmpty = (LinearLayout) findViewById(R.id.id_layout_recommend);
        prefs = new MagPrefs(this);
        // On a fresh start this request is issued, and onResume issues another one, because the
        // list still has no adapter when onResume runs right after onCreate.
        loadMagazineOrderList();
    }

    /**
     * Public entry point that reloads the order list through the same path as onCreate.
     */
    public void updateActivity() {
        loadMagazineOrderList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 如果已经下载过了，就不用再请求数据了
        if (MyHost.getInstance().isUpdateOrderList() || mListView == null || mListView.getAdapter() == null) {
            MyHost.getInstance().setUpdateOrderList(false);
            loadMagazineOrderList();
        } else {
            // The cast holds because renderView only ever installs an OnOrderListAdapter on
            // mListView.
            OnOrderListAdapter adapter = (OnOrderListAdapter) mListView
                    .getAdapter();
            adapter.notifyDataSetChanged();
        }
        // Pairs with the onPause call so the analytics agent sees a complete session for this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /** 拉取报纸列表入口 */
    private void loadMagazineOrderList() {
        // When offline, nothing is loaded here; the token login is started with the parent
        // activity as its context, because this screen is hosted inside another activity.
        if (!AccountManager.isOnline(this)) {
            AccountManager accountManager = new AccountManager(getParent());
            accountManager.executeTokenLogin();
        } else {
            // The list is shown and the recommend layout hidden before data arrives. Any current
            // adapter is released so that it can be rebuilt with fresh rows.
            mListView.setVisibility(View.VISIBLE);
            m_layoutEmpty.setVisibility(View.GONE);
            OnOrderListAdapter adapter = (OnOrderListAdapter) mListView
                    .getAdapter();
            if (adapter != null) {
                adapter.release();
            }
            Intent intent = getIntent();
            // The launching intent must carry extras with a "url" string; without extras this line
            // throws.
            String url = intent.getExtras().getString("url");
            LoadMagazineListTask loadTask = new LoadMagazineListTask(
                    getParent());
            // The first parameter is the request URL and the second is the cache file name, read
            // in doInBackground as params[0] and params[1].
            loadTask.execute(url, "orders.xml");
        }
    }

    /**
     * 加载报纸推荐图片信息
     * 
     * @param result
     *            已解析好的Xml对象
     */
    private void renderRecommendView(final XmlPage result) {
        // Only the first block of the page is read. Every child of that block is treated as an
        // XmlItem whose image address is rewritten through NetConnection before the grid adapter
        // is initialised. The page's last-modify value is stored first, even when the block holds
        // nothing to show.
        if (result != null) {
            prefs.setOrderListLastModify(result.getLastModify());
            List<XmlObject> xmlObjects = result.getElements();
            List<XmlItem> aItems = new ArrayList<XmlItem>();
            NetConnection netConnection = new NetConnection(this);
            if (xmlObjects != null && !xmlObjects.isEmpty()) {
                if (xmlObjects.size() >= 1) {
                    XmlBlock xmlBlock = (XmlBlock) xmlObjects.get(0);
                    if (xmlBlock != null) {
                        List<XmlObject> xmlObjects2 = xmlBlock.getElements();
                        if (xmlObjects2 != null) {
                            for (int i = 0; i < xmlObjects2.size(); i++) {
                                // Requires every element of the first block to be an XmlItem; any
                                // other type throws a ClassCastException here.
                                XmlItem item = (XmlItem) xmlObjects2.get(i);
                                String img = item.getImg();
                                img = netConnection.buildHttpParams(img);
                                item.setImg(img);
                                aItems.add(item);
                            }
                            OrderRecommendAdapter orderRecommendAdapter = (OrderRecommendAdapter) mGridView
                                    .getAdapter();
                            // Reuses the grid's existing adapter so a refresh replaces its items
                            // rather than creating a second adapter.
                            if (orderRecommendAdapter == null) {
                                orderRecommendAdapter = new OrderRecommendAdapter(
                                        this);
                            }
                            orderRecommendAdapter.init(aItems, mImageLoader,
                                    mOptions);
                            mGridView.setAdapter(orderRecommendAdapter);
                            mGridView
                                    .setOnItemClickListener(new MagazineOnItemClickListener());
                        }
                    }
                }
            }
        }
    }

    /**
     * 加载报纸信息
     * 
     * @param result
     *            已解析好的Xml对象
     */
    private void renderView(final XmlPage result) {
        // Builds one OrderItem per item of each type-22 block, taking its title, link, price and
        // id. Children of each item fill in the summary text, the image address and, from the
        // first recognised button, the action type and button link. Other block types are only
        // logged.
        if (result != null) {
            List<OrderItem> orderList = new ArrayList<OrderItem>();
            NetConnection netConnection = new NetConnection(this);
            List<XmlObject> xmlObjects = result.getElements();
            if (xmlObjects != null && !xmlObjects.isEmpty()) {
                if (xmlObjects.size() >= 1) {
                    for (int i = 0; i < xmlObjects.size(); ++i) {
                        XmlBlock xmlBlock = (XmlBlock) xmlObjects.get(i);
                        m_memLevel = xmlBlock.getMemberlevel();
                        switch (xmlBlock.getBlockType()) {
                        // Type 22 is the only block layout this screen understands; it also
                        // supplies the activity title.
                        case 22: {
                            String title = xmlBlock.getTitle();
                            setTitle(title);
                            // The loop bound is the block's declared count, not the element list
                            // size. The page must declare a count no larger than the number of
                            // elements; for example, num 3 with 2 elements throws on the third
                            // get.
                            int nums = xmlBlock.getNum();
                            List<XmlObject> xmlObjects2 = xmlBlock
                                    .getElements();
                            for (int j = 0; j < nums; j++) {
                                XmlItem item = (XmlItem) xmlObjects2.get(j);
                                List<XmlObject> eles = item.getElements();
                                OrderItem orderItem = new OrderItem();
                                orderItem.setTitle(item.getTitle());
                                orderItem.setUrl(item.getHref());
                                orderItem.setPrice(item.getPrice());
                                orderItem.setPid(item.getId());
                                // The break statements below leave this element loop once a known
                                // button is found, so elements after that button are not read. For
                                // example, an image placed after the "unsubscribe" button leaves
                                // the row without an image address.
                                for (int k = 0; k < eles.size(); k++) {
                                    XmlObject obj = eles.get(k);
                                    if (obj instanceof XmlText) {
                                        String name = ((XmlText) obj).getName();
                                        if (name != null
                                                && name.equals("简介")) {
                                            orderItem.setInfo(((XmlText) obj)
                                                    .getText());
                                        }
                                    } else if (obj instanceof XmlImage) {
                                        String img = ((XmlImage) obj).getSrc();
                                        img = netConnection
                                                .buildHttpParams(img);
                                        orderItem.setImg(img);
                                    } else if (obj instanceof XmlButton) {
                                        String name = ((XmlButton) obj)
                                                .getName();
                                        if (name != null) {
                                            // Button names are compared with localized strings.
                                            // The "unsubscribe" label gives type 0 and keeps the
                                            // item's price. The "continue subscription" label
                                            // gives type 1, matching TYPE_ORDER_PAPER, and
                                            // replaces the price with the button's own price.
                                            if (name.equals(getResources()
                                                    .getString(
                                                            R.string.str_unsubscribe))) {
                                                orderItem.setName(name);
                                                orderItem
                                                        .setXmlBtnUrl(((XmlButton) obj)
                                                                .getHref());
                                                orderItem
                                                        .setType(0);
                                                break;
                                            } else if (name
                                                    .equals(getResources()
                                                            .getString(
                                                                    R.string.str_subscribe_continue))) {
                                                orderItem.setName(name);
                                                orderItem
                                                        .setXmlBtnUrl(((XmlButton) obj)
                                                                .getHref());
                                                orderItem
                                                        .setType(1);
                                                orderItem
                                                        .setPrice(((XmlButton) obj)
                                                                .getPrice());
                                                break;
                                            }
                                        }
                                    }
                                }
                                orderList.add(orderItem);
                            }
                        }
                            break;
                        default:
                            Log.w("The paper list xml template is not supported,no type fits.");
                            break;
                        }
                    }
                }
            } else {
                Log.w("The paper list xml template is not supported");
            }
            // An empty order list switches the screen to recommendations instead of showing an
            // empty list.
            if (orderList.size() <= 0) {
                loadRecommend();
            } else {
                OnOrderListAdapter onOrderListAdapter = null;
                // A fresh OnOrderListAdapter is installed only when the list has none or holds a
                // different adapter type; otherwise the existing one is re-initialised in place.
                if (mListView.getAdapter() == null
                        || !(mListView.getAdapter() instanceof OnOrderListAdapter)) {
                    onOrderListAdapter = new OnOrderListAdapter(this);
                    mListView.setAdapter(onOrderListAdapter);
                } else {
                    onOrderListAdapter = (OnOrderListAdapter) mListView
                            .getAdapter();
                }
                if (onOrderListAdapter != null) {
                    onOrderListAdapter.init(orderList, mImageLoader, mOptions);
                    mListView
                            .setOnItemClickListener(new MagazineOnItemClickListener());
                    onOrderListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 隐藏订阅列表，显示推荐布局
     * 
     */
    private void loadRecommend() {
        // Hides the subscription list and shows the recommend layout before starting the load, so
        // the grid area is visible while data arrives.
        mListView.setVisibility(View.GONE);
        m_layoutEmpty.setVisibility(View.VISIBLE);
        new LoadMagazineRecommendTask(getParent()).execute(
                ConnUtils.HOST_OSSNAIF + ConnUtils.URI_ORDER_RECOMMEND, App.CACHE_ORDER_RECOMMEND);
    }

    /**
     * Loads the subscribed-paper list. Its background step only prepares the request URL and
     * returns no page, so onPostExecute skips renderView and always hands the request to
     * CacheXmlAsynTask.
     */
    class LoadMagazineListTask extends AsyncTask<String, Void, XmlPage> {
        String url;
        String cacheFileName;

        /**
         * Runs on the calling thread before execute and shows the shared dialog; the message is
         * reset on every call, even when the dialog already exists.
         */
        public LoadMagazineListTask(final Context context) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                mProgressDialog.setCancelable(false);
            }
            mProgressDialog.setMessage(getResources().getString(
                    R.string.loading));
            mProgressDialog.show();
        }

        @Override
        protected XmlPage doInBackground(String... params) {
            url = params[0];
            // The phone number parameter is added first, and then "&type=1" is appended as text,
            // so the result depends on what addPhoneNumber returns.
            url = Utils.addPhoneNumber(OrderedActivity.this, url);
            url += "&type=1";
            cacheFileName = params[1];
            // A null cache name and a normal run both return null.
            if (cacheFileName == null) {
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(XmlPage result) {
            // Skips all further work once the activity is finishing, so no view is touched and no
            // fetch is started after the screen closes.
            if (isFinishing()) {
                Log.w(getClass().getName() + " is finishing.");
                return;
            }

            // Because doInBackground returns null, this branch does not run and the dialog stays
            // up until handleResult dismisses it.
            if (result != null) {
                renderView(result);
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            /**
             * 另开线程从网络拉取资源
             */
            Log.d("---------refresh = " + cacheFileName);
            // This activity is passed as the IAsyncTaskHandler, so the outcome for this URL and
            // cache name arrives in handleResult.
            CacheXmlAsynTask cacheXmlAsynTask = new CacheXmlAsynTask(
                    OrderedActivity.this, OrderedActivity.this, cacheFileName,
                    true);
            cacheXmlAsynTask.execute(url);

        }

    }

    /**
     * Reads the recommendation page from the app cache directory and shows it only when the stored
     * version matches; otherwise it fetches the page through CacheXmlAsynTask.
     */
    class LoadMagazineRecommendTask extends AsyncTask<String, Void, XmlPage> {
        private String url;
        private String cacheFileName;

        /**
         * The cancel listener, the cancelable flag and the message are set only when this task
         * creates the dialog. A dialog created earlier by LoadMagazineListTask is reused as it is,
         * not cancelable and with its current message.
         */
        public LoadMagazineRecommendTask(final Context context) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
                mProgressDialog.setCancelable(true);
                mProgressDialog.setMessage(getResources().getString(
                        R.string.loading));
            }
            mProgressDialog.show();
        }

        @Override
        protected XmlPage doInBackground(String... params) {

            url = params[0];
            cacheFileName = params[1];

            Log.d("----onlinepaper cacheFileName = " + cacheFileName
                    + ", version = " + prefs.getOrderVersion()
                    + ", lastModify = " + prefs.getOrderListLastModify());

            if (cacheFileName == null) {
                return null;
            }

            // The cache path is the app cache directory joined with the given name, for example
            // <cacheDir>/ followed by the name passed by loadRecommend.
            StringBuilder sbCachePath = new StringBuilder();
            sbCachePath.append(getCacheDir().getAbsolutePath());
            sbCachePath.append(File.separator);
            sbCachePath.append(cacheFileName);
            // When the file is missing, the task returns null and onPostExecute goes to the
            // network. When parsing fails, the error is printed and the result stays null, with
            // the stream closed in finally either way.
            if (FileUtil.isExist(sbCachePath.toString())) {
                InputStream inputStream = null;
                XmlPage result = null;
                try {
                    inputStream = new FileInputStream(sbCachePath.toString());
                    IXmlParser xmlParser = new PageTypeXmlParser();
                    result = (XmlPage) xmlParser.parse(inputStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (ParserException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                Log.i("---------" + cacheFileName + " exist-------");
                return result;
            }

            return null;
        }

        @Override
        protected void onPostExecute(XmlPage result) {
            if (isFinishing()) {
                Log.w(getClass().getName() + " is finishing.");
                return;
            }

            // The cached page is used only when the order version equals the stored last-modify
            // value. handleResult copies last-modify into the version after a network render, so
            // the next visit can use the file. On a first run the version is null, so the page is
            // always fetched.
            if (result != null && prefs.getOrderVersion() != null
                    && prefs.getOrderVersion().equals(prefs.getOrderListLastModify())) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                renderRecommendView(result);
            } else {
                Log.d("---------refresh = " + cacheFileName);
                CacheXmlAsynTask cacheXmlAsynTask = new CacheXmlAsynTask(
                        OrderedActivity.this, OrderedActivity.this, cacheFileName, true);
                cacheXmlAsynTask.execute(url);
            }
        }

    }

    /**
     * Shared by the order list, whose rows are OrderItems, and the recommend grid, whose tiles are
     * XmlItems. Either way the tap opens SubMagazineInfoActivity with the row's link.
     */
    class MagazineOnItemClickListener implements AdapterView.OnItemClickListener {
        public MagazineOnItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Taps while offline start a token login instead of opening the detail screen.
            if (!AccountManager.isOnline(OrderedActivity.this)) {
                AccountManager accountManager = new AccountManager(getParent());
                accountManager.executeTokenLogin();
            } else if (((Adapter) parent.getAdapter()).getCount() > position) {
                // the order list holds OrderItems, the recommend grid XmlItems
                Object item = ((Adapter) parent.getAdapter()).getItem(position);
                if (item == null) {
                    Log.w("Unexcepted click item when click the paper item");
                } else {
                    Intent intent = new Intent(OrderedActivity.this,
                            SubMagazineInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // Every launch sends the same "mode" value; the detail link comes from the
                    // href of an XmlItem or from the url of any other item, which is cast to
                    // OrderItem.
                    bundle.putString("mode", "mode");
                    bundle.putString("url", item instanceof XmlItem ? ((XmlItem) item).getHref()
                            : ((OrderItem) item).getUrl());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void handleResult(final AsyncTaskResult result) {
        if (isFinishing()) {
            Log.w(getClass().getName() + " is finishing.");
            return;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            if (result.getXmlObject() != null) {
                // The cache file name must be non-null here. The recommendation name routes to the
                // grid and records the version that LoadMagazineRecommendTask later compares; any
                // other name is rendered as the order list.
                if (result.getCacheFileName().equals("orders_recommend.xml")) {
                    renderRecommendView((XmlPage) result.getXmlObject());
                    prefs.setOrderVersion(prefs.getOrderListLastModify());
                } else {
                    renderView((XmlPage) result.getXmlObject());
                }
            }
        } else {
            if (!isFinishing()) {
                App app = (App) getApplication();
                app.handleExceptionResult(result);
            }
        }
    }

    @Override
    protected void onStart() {
        // The reload is requested before super.onStart, and the flag is cleared only after the
        // load has started.
        if (isrefresh) {
            loadMagazineOrderList();
            isrefresh = false;
        }
        super.onStart();
    }

    /**
     * Builds the confirmation text from the item type. TYPE_ORDER_PAPER formats the member level,
     * title, member level again and price; every other type formats only the title for
     * unsubscribing. The OK label sits on the negative button and runs the action, while cancel
     * sits on the positive button.
     */
    public void showDialog(final OrderItem item) {
        if (item != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getParent());
            String message = null;
            Resources res=getResources();
            if (item.getType() == OrderedActivity.TYPE_ORDER_PAPER) {
	            message = res.getString(R.string.str_subcribe_note_common_new);
	            message = String.format(message, m_memLevel, item.getTitle(), m_memLevel,item.getPrice());
            } else {
                message = res.getString(R.string.str_confirm_unsubscribe_new);
                message = String.format(message, item.getTitle());
            }
            dialog.setMessage(message);
            dialog.setNegativeButton(R.string.common_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Online state is checked again at confirm time, since the dialog may
                            // stay open while the session changes.
                            if (!AccountManager.isOnline(OrderedActivity.this)) {
                                AccountManager accountManager = new AccountManager(
                                        getParent());
                                accountManager.executeTokenLogin();
                            } else {
                                SubscribeTask task = new SubscribeTask(item);
                                task.execute();
                            }
                        }

                    });
            dialog.setPositiveButton(R.string.common_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
        }
    }

    /**
     * 退订任务类
     */
    class SubscribeTask extends AsyncTask<String, Void, Integer> {
        /**
         * The row being subscribed or unsubscribed; its type selects the request URL, the progress
         * text and how the response code is mapped.
         */
        private OrderItem mItem = null;

        public SubscribeTask(OrderItem item) {
            mItem = item;
        }

        @Override
        protected void onPreExecute() {
            // Shows progress only when the shared dialog already exists; a row of type 1 gets the
            // ordering text, and every other type gets the unsubscribe text.
            if (mProgressDialog != null) {
                if (mItem.getType() == 1) {
                    mProgressDialog.setMessage(getResources().getString(
                            R.string.str_ordering));
                } else {
                    mProgressDialog.setMessage(getResources().getString(
                            R.string.response_unsub_loading));
                }
                mProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            NetConnection _connection = new NetConnection(getParent());
            // Starts at -1, so a null stream, a connection error or any parse error all report -1
            // to onPostExecute.
            int result = -1;

            StringBuilder sb = new StringBuilder();
            sb.append("http://app.reader-service.example/kxInter");
            sb.append("/orderif");
            sb.append("/unsub.do");
            sb.append("?");
            sb.append("pid=");
            sb.append(mItem.getPid());
            // "续订" sends its row button's own URL; the URL above unsubscribes
            String strReq = mItem.getType() == TYPE_ORDER_PAPER ? mItem.getXmlBtnUrl() : sb.toString();
            try {
                InputStream inputStream = Common.printInputStream(_connection.requestGetInputStream(strReq));
                IXmlParser parser = new ResponseTypeXmlParser();
                if (inputStream == null) {
                    return result;
                }
                XmlResponse response = (XmlResponse) parser
                        .parse(inputStream);
                result = response.getResponse_code();
            } catch (ConnectionException e) {
                result = -1;
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                result = -1;
            }
            Log.i("----------------subscribe response code = " + result);
            return Integer.valueOf(result);
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (isFinishing()) {
                Log.w(getClass().getName() + " is finishing.");
                return;
            }

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Maps the server code to a message code. For type 0, 0 becomes 100 and anything else
            // -101. For type 1, 0 becomes 200 and anything else 201. Other types pass the raw
            // code, so a failed request (-1) falls to the default message.
            if (mItem.getType() == 0) {
                int value = result.intValue();

                if (value == 0) {
                    result = Integer.valueOf(100);
                } else {
                    result = Integer.valueOf(-101);
                }
            } else if (mItem.getType() == 1) {
                int value = result.intValue();
                if (value == 0) {
                    result = Integer.valueOf(200);
                } else {
                    result = Integer.valueOf(201);
                }
            }
            handleSubscribleResult(result);
        }
    }

    /**
     * Picks a toast message for each code. The two success codes, 100 and 200, also reload the
     * list so the row's button reflects the new state. Code 101 closes the screen, and any unknown
     * code shows the generic load failure.
     */
    private void handleSubscribleResult(final int response) {
        String message = null;

        switch (response) {
        case 1000: /* 请求超时 */
            message = getResources().getString(R.string.msg_network_time_out);
            break;
        case 100: {
            message = getResources().getString(R.string.str_unsub_success);
            loadMagazineOrderList();
        }
            break;
        case -101:
            message = getResources().getString(R.string.response_unsub_failure);
            break;
        case 101:
            message = getResources().getString(R.string.response_unsub_exist);
            finish();
            break;
        case 102:
            message = getResources().getString(R.string.response_unsub_nosub);
            break;
        case 200: {
            message = getResources().getString(R.string.str_order_success);
            loadMagazineOrderList();
        }
            break;
        case 201: {
            message = getResources().getString(R.string.str_order_failed);
        }
            break;
        default:
            message = getResources().getString(R.string.load_data_fail);
            break;
        }
        // The toast is shown in every case, including 101 after finish() has been requested,
        // because it uses the base context.
        ToastUtil.ToastLong(getBaseContext(), message);
    }
}
