/*
 * Runs the news home screen: a header with a drop-down menu shown in a PopupWindow, and a
 * ViewPager of NewsFragment pages with a TabPageIndicator for tabs. onCreate only stores the "url"
 * and "category" extras and runs a version check. The overridden initUI builds the views and
 * registers posted runnables that record screen positions for the popup. initData then fills the
 * menu entries and the four news columns and needs the views that initUI created, so initUI must
 * run first. handleResult receives async results: it dismisses the shared progress dialog, skips
 * work when the page's last-modified value matches the stored one, and passes failures to
 * InitAppParams.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.Application;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.bjkx.Constant;
import com.galvovex.bjkx.R;
import com.galvovex.bjkx.account.activities.AccountManagementActivity;
import com.galvovex.bjkx.account.activities.AccountMyVoiceActivity;
import com.galvovex.bjkx.bast.App;
import com.galvovex.bjkx.bast.ConfigManager;
import com.galvovex.bjkx.bast.InitAppParams;
import com.galvovex.bjkx.bast.adapter.FocusNewsListAdapter;
import com.galvovex.bjkx.bast.adapter.OnlineNewsListAdapter;
import com.galvovex.bjkx.bast.core.AsyncTaskResult;
import com.galvovex.bjkx.bast.core.IAsyncTaskHandler;
import com.galvovex.bjkx.bast.core.VersionChecker;
import com.galvovex.bjkx.bast.entity.ColumnInfo;
import com.galvovex.bjkx.bast.entity.MenuType;
import com.galvovex.bjkx.bast.entity.UserInfo;
import com.galvovex.bjkx.bast.fragment.NewsFragment;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class OnlineNewsHomeNewActivity extends BaseActivity implements IAsyncTaskHandler, android.view.View.OnClickListener
{
    /**
     * Holds topIcon's height once the posted runnable in initUI has run; it is 0 until then.
     */
    private int y = 0;
    /**
     * Screen coordinates passed to showAtLocation. They are filled in by the runnables posted in
     * initUI after layout and are 0 if the popup opens before those run.
     */
    private int popWinMoveX;
    private int popWinMoveY;
    private int popWinWidth = 0;
    private ListView myListView;
    private MenuAdapter menuAdapter;
    private PopupWindow meunPopupWindow;
    private final List<MenuType> menuTypeList = new ArrayList<MenuType>();

    /**
     * The 480 is only a default; initUI replaces it with ConfigManager's width, and the popup
     * width is screenWidth / 3 + 50 (480 gives 210).
     */
    private int screenWidth = 480;
    private ViewGroup mHomeContainer;
    private LocalActivityManager mActivityManager;
    private ProgressDialog mProgressDialog;
    private MagPrefs prefs;
    private Button back;
    private ImageView topIcon;
    private LayoutInflater inflater;
    private RelativeLayout typeChooseLayout;
    private Button btnRefresh;
    private RelativeLayout typeLayout;
    private TextView typeTv;
    private LinearLayout header;
    private String url;
    private String category;
    private AccountManager mAccountManager;
    private final OnlineNewsListAdapter subAdapter = null;
    private final FocusNewsListAdapter fsubAdapter = null;
    private final ArrayList<Integer> blockNumList = null;

    // 封装频道list
    private List<ColumnInfo> list = null;
    /**
     * list stays null until loadNewsColumns runs; the pager adapter's getCount and getPageTitle
     * treat null as no pages.
     */
    private ViewPager viewPager = null;
    private TabPageIndicator indicator = null;
    private FragmentStatePagerAdapter fragAdapter = null;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mAccountManager = new AccountManager(this);
        Intent intent = this.getIntent();
        url = intent.getStringExtra("url");
        category = intent.getStringExtra("category");
        VersionChecker checker = new VersionChecker(this);
        checker.setManualGrade(true);
        checker.check();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 统计Activity页面结束时间
     */
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }



    @Override
    protected void initUI()
    {
        super.initUI();
        setContentView(R.layout.z_home1);

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        topIcon = (ImageView) findViewById(R.id.topIcon);

        ConfigManager mConfigureManager = new ConfigManager(this);
        screenWidth = mConfigureManager.getWidthPixels();

        header = (LinearLayout) findViewById(R.id.z_home_header);

        // post defers the read until topIcon has been laid out; before layout, getLocationOnScreen
        // and getBottom report zeros.
        topIcon.post(new Runnable()
        {
            @Override
            public void run()
            {
                int[] location = new int[2];
                topIcon.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标（location[0] x坐标，location[1] y坐标）

                int top = location[1];
                y = topIcon.getHeight(); // view的高度
                int yy = topIcon.getBottom();

                // The popup's top is the icon's screen top plus its bottom edge within its parent.
                // Example: top 40 and getBottom 60 place the popup at y = 100.
                popWinMoveY = yy + top;

            }
        });

        prefs = new MagPrefs(this);
        TextView title = (TextView) findViewById(R.id.title_header_mid);
        title.setText(R.string.z_title_news);

        btnRefresh = (Button) findViewById(R.id.btn_header_right);
        btnRefresh.setVisibility(View.GONE);
        btnRefresh.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

            }
        });

        back = (Button) findViewById(R.id.btn_header_left);
        back.setVisibility(View.GONE);


        typeLayout = (RelativeLayout) findViewById(R.id.type_layout);
        // The posted read takes typeLayout's on-screen x after layout, so the popup's left edge
        // lines up with the menu trigger.
        typeLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                int[] location = new int[2];
                typeLayout.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标（location[0] x坐标，location[1] y坐标）
                int x = location[0];

                Drawable bg = getResources().getDrawable(R.drawable.search_shoow_vi2);
                popWinWidth = typeLayout.getWidth();

                popWinMoveX = x;


            }
        });

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup content is inflated once here and reused every time the popup is shown;
        // onClick wraps it in the PopupWindow.
        typeChooseLayout = (RelativeLayout) inflater.inflate(R.layout.type_peotry_popwinon , null);
        myListView = (ListView) typeChooseLayout.findViewById(R.id.type_listview);
        typeChooseLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                // position indexes menuTypeList directly; this works because MenuAdapter wraps
                // that same list, in the same order.
                MenuType tempMenuType = menuTypeList.get(position);
                typeTv.setText(tempMenuType.getName());

                // Dispatch is by display name, so it relies on the string resources set in
                // initData producing exactly these texts. An entry that matches neither name only
                // resets the label and closes the popup.
                if ("个人中心".equals(tempMenuType.getName()) || tempMenuType.getName().equals("个人中心"))
                {

                    UserInfo mUserInfo = mAccountManager.getUserInfo();
                    Intent intent = new Intent();

                    // A null UserInfo is treated as logged out, which opens account management;
                    // otherwise the user's own page opens with the "username" extra.
                    if (mUserInfo == null)
                    {
                        // 未登录
                        intent.setClass(OnlineNewsHomeNewActivity.this, AccountManagementActivity.class);
                    }
                    else
                    {
                        intent.setClass(OnlineNewsHomeNewActivity.this, AccountMyVoiceActivity.class);
                        intent.putExtra("username", mUserInfo.getUser_name());
                    }
                    startActivity(intent);

                }
                else if ("更多设置".equals(tempMenuType.getName()) || tempMenuType.getName().equals("更多设置"))
                {
                    Intent intent = new Intent();
                    intent.setClass(OnlineNewsHomeNewActivity.this, MoreSettingActivity.class);
                    OnlineNewsHomeNewActivity.this.startActivity(intent);

                }

                //每次选择菜单后，刷新都还原        
                typeTv.setText("示例机构");

                // The popup closes after every selection, whichever branch ran.
                meunPopupWindow.dismiss();
            }
        });

        // A transparent selector means tapped rows show no highlight.
        myListView.setSelector(getResources().getDrawable(R.drawable.bg_tran));

        typeTv = (TextView) findViewById(R.id.choose_type_tv);
        // The label and the layout around it share the activity's onClick, which toggles the
        // popup.
        typeTv.setOnClickListener(this);
        typeLayout.setOnClickListener(this);

        // The adapter is created while list is still null, so the pager starts with 0 pages; tabs
        // appear only after loadNewsColumns notifies it.
        fragAdapter = new NewsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(fragAdapter);

        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

    }

    /**
     * Each call appends three more entries to menuTypeList, so calling it twice would list every
     * menu entry twice.
     */
    @Override
    public void initData()
    {
        super.initData();
        MenuType autorPoetryType = new MenuType();
        autorPoetryType.setId("1");
        autorPoetryType.setName(getString(R.string.beijingkexie));
        autorPoetryType.setDrawableId(R.drawable.bjkx_icon);
        menuTypeList.add(autorPoetryType);

        MenuType timePoetryType = new MenuType();
        timePoetryType.setId("2");
        timePoetryType.setDrawableId(R.drawable.grzx_icon);
        timePoetryType.setName(getString(R.string.gerenzhongxin));
        menuTypeList.add(timePoetryType);

        MenuType namePoetryType = new MenuType();
        namePoetryType.setId("3");
        namePoetryType.setDrawableId(R.drawable.gdsz_icon);
        namePoetryType.setName(getString(R.string.gengduoshezhi));
        menuTypeList.add(namePoetryType);

        // The adapter is built once around menuTypeList itself, so entries added later show up
        // when the list is set again.
        if (menuAdapter == null)
        {
            menuAdapter = new MenuAdapter(this, menuTypeList, null);
        }
        myListView.setAdapter(menuAdapter);

        // 加载新闻栏目
        loadNewsColumns();

    }

    /**
     * The null guard builds the columns only once; later calls change nothing and send no
     * notifications. Column i gives pager page i-1, with its title as the tab label and its href
     * passed to the fragment.
     */
    private void loadNewsColumns()
    {
        if (null == list)
        {
            list = new ArrayList<ColumnInfo>();
            ColumnInfo info = new ColumnInfo();
            info.setId("1");
            info.setTitle("科协动态");
            info.setHref("http://app.portal.example/kxInter/news.do?cid=67");
            list.add(info);

            info = new ColumnInfo();
            info.setId("2");
            info.setTitle("科技头条");
            info.setHref("http://app.portal.example/kxInter/news.do?cid=65");
            list.add(info);

            info = new ColumnInfo();
            info.setId("3");
            info.setTitle("科普天地");
            info.setHref("http://app.portal.example/kxInter/news.do?cid=66");
            list.add(info);

            info = new ColumnInfo();
            info.setId("4");
            info.setTitle("热点聚焦");
            info.setHref("http://app.portal.example/kxInter/news.do?cid=68");
            list.add(info);

            // 刷新分页适配器和指示器
            fragAdapter.notifyDataSetChanged();
            // The indicator rebuilds its tabs from the pager's adapter, so it is notified after
            // the adapter has updated.
            indicator.notifyDataSetChanged();
        }
    }

    /**
     * Checks run in this order: a finishing activity is left alone, then the spinner is dismissed
     * even when the result turns out null, then success and failure are split.
     */
    @Override
    public void handleResult(AsyncTaskResult result)
    {
        if (isFinishing())
        {
            Log.w(this.getClass().getName() + " is finishing.");
            return;
        }

        if (null != mProgressDialog && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }

        if (null == result)
        {
            Log.w("unexpected async task result");
            return;
        }

        if (result.isSuccess())
        {
            XmlPage page = (XmlPage) result.getXmlObject();
            if (null == page)
            {
                Log.w("unexpection XmlPage is null");
                return;
            }

            final String lastModify = page.getLastModify();

            // The match ignores case: a stored "A1" and a page value of "a1" count as equal, so
            // nothing is refreshed. A null lastModify never matches.
            if (null != lastModify && lastModify.equalsIgnoreCase(prefs.getOnlineNewsTabLastModify()))
            {
                Log.d("Don't need refresh online news tab.");
                return;
            }
        }
        else
        {
            // All failure handling is passed to InitAppParams.handleExceptionResult; the dialog is
            // dismissed again here without the isShowing check.
            final InitAppParams initParams = new InitAppParams(this.getApplicationContext());
            initParams.handleExceptionResult(result);
            if (null != mProgressDialog)
            {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Dismissing the dialog here keeps it from outliving the activity's window.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.e("====================OnlineNewsHomeActivity=======onDestroy==========");

        if (null != mHomeContainer)
        {
            mHomeContainer.destroyDrawingCache();
        }
        if (null != mActivityManager)
        {
            mActivityManager.removeAllActivities();
        }

        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }

    }

    /**
     * Menu adapter
     */
    public class MenuAdapter extends BaseAdapter
    {
        /**
         * The caller's list is kept by reference, so entries added to it are visible through
         * getCount and getView.
         */
        private final Context mContext;
        private final List<MenuType> mList;

        private final Typeface fonts;

        public MenuAdapter(Context pContext, List<MenuType> pList, Typeface fonts)
        {
            mContext = pContext;
            mList = pList;
            this.fonts = Typeface.createFromAsset(mContext.getAssets(), "fonts/FZBIAOYSJW.TTF");
        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row id is just the position, matching how onItemClick indexes menuTypeList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_popwindow_peotry_type_seach, null);
            if (view != null)
            {
                TextView mPeotryTypeTv = (TextView) view.findViewById(R.id.tv_peotry_type);

                final MenuType menuType = mList.get(position);
                mPeotryTypeTv.setText(menuType.getName());
                mPeotryTypeTv.setTypeface(fonts);

                Drawable drawable = getResources().getDrawable(menuType.getDrawableId());
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 必须设置图片大小，否则不显示
                mPeotryTypeTv.setCompoundDrawables(drawable, null, null, null);

                // The row's MenuType is also stored as the view tag.
                view.setTag(menuType);

            }
            return view;
        }
    }

    /**
     * All three ids open or close the same popup. It is created on the first click, with a width
     * of screenWidth / 3 + 50 (1080 gives 410). An empty BitmapDrawable background together with
     * outside-touchable lets a tap outside close it.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.type_layout:
            case R.id.choose_type_tv:
            case R.id.type_listview:
                if (null == meunPopupWindow)
                {
                    meunPopupWindow = new PopupWindow(typeChooseLayout, (screenWidth / 3) + 50, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                meunPopupWindow.setOutsideTouchable(true);
                meunPopupWindow.setFocusable(true);
                meunPopupWindow.setBackgroundDrawable(new BitmapDrawable());

                if (meunPopupWindow.isShowing())
                {
                    meunPopupWindow.dismiss();
                }
                else
                {
                    // v supplies the window token; the x and y come from the runnables posted in
                    // initUI.
                    meunPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, popWinMoveX, popWinMoveY);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 在线数据频道加载态
     */
    class LoadOnlineCacheTask extends AsyncTask<String, Integer, XmlPage>
    {
        private String url;
        private String cacheFileName;
        private final Context mContext;

        @SuppressWarnings("deprecation")
        public LoadOnlineCacheTask(Context context, boolean isShowProgress)
        {
            mContext = context;

            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                }
            });

            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(getResources().getString(R.string.loading));

            if (isShowProgress)
            {
                mProgressDialog.show();
            }
        }

        @Override
        protected XmlPage doInBackground(String... params)
        {
            // Expects two params, the address and the cache file name; fewer than two throws
            // ArrayIndexOutOfBoundsException. A null file name returns null without reading
            // anything.
            url = params[0];
            cacheFileName = params[1];

            // if never save cache file,it should not be execute this code
            if (null == cacheFileName)
            {
                return null;
            }
            else
            {
                Log.e("--------------------" + cacheFileName + " exist-------");
                return Common.loadFileFromCache(mContext, cacheFileName);
            }

        }
    }

    /**
     * Supplies one NewsFragment per entry in list. Each fragment's arguments carry its position
     * under Constant.INTENT_TYPE, plus the column's href as "url" and its title as "category".
     */
    class  NewsPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter
    {
        public Application app_lib = null;
        public NewsPagerAdapter(FragmentManager fm)
        {
            super(fm);
            app_lib = App.getInstence();
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = null;

            // Returns null for a position at or past the end of list; the pager asks only for
            // positions below getCount.
            if (list != null && list.size() > position)
            {
                Bundle bundle = new Bundle();
                bundle.putInt(Constant.INTENT_TYPE, position);
                bundle.putString("url",list.get(position).getHref());
                bundle.putString("category",list.get(position).getTitle());
                fragment = Fragment.instantiate(OnlineNewsHomeNewActivity.this, NewsFragment.class.getName(), bundle);

            }

            return fragment;
        }

        /**
         * 刷新页面
         * 如果不写，刷新adapter时，则旧的不能刷新
         */
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so pages follow the current list.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The cast holds because getItem only ever creates NewsFragment instances.
            NewsFragment myFragement = (NewsFragment) super.instantiateItem(container, position);
            return myFragement;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            String title = "";
            if (list != null)
            {
                // No bounds check: this relies on the indicator asking only for positions below
                // getCount.
                ColumnInfo columnInfo = list.get(position);
                if (columnInfo != null)
                {
                    title = columnInfo.getTitle();
                }
            }
            return title;
        }

        @Override
        public int getCount()
        {
            // A null list yields 0 pages, which is the state before loadNewsColumns runs.
            int count = 0;
            if (list != null)
            {
                count = list.size();
            }
            return count;
        }

        @Override
        public int getIconResId(int index)
        {
            // Every tab returns the same icon resource, whatever the index.
            return R.drawable.perm_group_camera;

        }


    }
}
