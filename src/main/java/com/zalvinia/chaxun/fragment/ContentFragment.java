/*
 * Runs the home screen: a grid of apps fetched from a signed server request, a search panel with a
 * grid of frequently used entries stored through MyDataBaseDao, and an update check that can raise
 * an optional or a forced upgrade dialog. onCreateView wires the views, starts the update check
 * and the app-list request, then sets up search; both grids share the same item layout, image
 * options and launch rules. The two panels swap visibility: a hide callback from the app grid
 * shows the search panel, and cancel or a hide callback from the usual grid brings the app grid
 * back. Opening an entry from the app grid adds it to the database or raises its count, and the
 * usual grid is re-sorted by that count on each refresh.
 */
package com.zalvinia.chaxun.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zalvinia.chaxun.AppDetailActivity;
import com.zalvinia.chaxun.ChatDetailActivity;
import com.zalvinia.chaxun.Filed.ChaXunFiled;
import com.zalvinia.chaxun.Net.TopicNetWork;
import com.zalvinia.chaxun.R;
import com.zalvinia.chaxun.bean.AppListBean;
import com.zalvinia.chaxun.bean.SearResBean;
import com.zalvinia.chaxun.bean.VersionUpdateBean;
import com.zalvinia.chaxun.database.MyDataBaseDao;
import com.zalvinia.chaxun.utils.GetLocalVerSion;
import com.zalvinia.chaxun.utils.MD5Utils;
import com.zalvinia.chaxun.utils.NetUtils;
import com.zalvinia.chaxun.utils.SpUtils;
import com.zalvinia.chaxun.view.AppListGridView;
import com.zalvinia.chaxun.view.SearchGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.senydevpkg.net.HttpLoader;
import org.senydevpkg.net.HttpParams;
import org.senydevpkg.net.resp.IResponse;
import org.senydevpkg.utils.ALog;
import org.senydevpkg.utils.APKDownloader;
import org.senydevpkg.utils.DensityUtil;

/**
 * Callbacks from HttpLoader write into the fields applist, usual, appListBean and searResBean, and
 * the adapters read applist and usual directly, so replacing those lists and then calling
 * notifyDataSetChanged is how new data reaches the screen.
 */
public class ContentFragment extends Fragment implements View.OnClickListener {
    /**
     * Sent as the appkey parameter and also mixed into the sign value of both signed POST
     * requests, so the server can check the sign against it.
     */
    private static final String APP_KEY = "YOUR_APP_KEY";

    private FragmentActivity mactivity;
    private LinearLayout ll_search;
    private EditText et_search;
    private ImageView iv_delete;
    private TextView tv_cancel;
    private SearchGridView gv_usualuse;
    private View view;
    private GestureDetector gesture;
    private VersionUpdateBean versionUpdateBean;
    /**
     * File name given to APKDownloader for the upgrade package from either update dialog.
     */
    private String ApkName = "ChaXun.apk";
    private String app_name;
    private LinearLayout ll_apps;
    private AppListGridView gv_apps;
    private LinearLayout ll_searinput;
    private TextView tv_title;
    private SearResBean searResBean;
    private MyDataBaseDao dao;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mactivity = getActivity();
        // Shared by both adapters: the same placeholder shows while an icon loads and when it
        // fails, icons are cached in memory and on disk, and RGB_565 uses two bytes per pixel
        // instead of the four of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.time_bg)
                .showImageOnFail(R.drawable.time_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses mactivity, which onCreate sets, so this relies on onCreate having run first, as the
        // fragment lifecycle ensures.
        view = View.inflate(mactivity, R.layout.content_fragment, null);
        ll_apps = (LinearLayout) view.findViewById(R.id.ll_apps);

        tv_title = (TextView) view.findViewById(R.id.tv_title);
        gv_apps = (AppListGridView) view.findViewById(R.id.gv_apps);
        //找到搜索布局
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        et_search = (EditText) view.findViewById(R.id.et_search);
        iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        gv_usualuse = (SearchGridView) view.findViewById(R.id.gv_usualuse);


        ll_searinput = (LinearLayout) view.findViewById(R.id.ll_searinput);
        // From Lollipop on, the layout is drawn behind a transparent status bar, so the search
        // input and title get top padding that keeps them below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        //大于等于5.0 以上版本透明状态栏

            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            mactivity.getWindow().getDecorView().setSystemUiVisibility(option);
            mactivity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            ll_searinput.setPadding(0, DensityUtil.dip2px(mactivity, 27), 0, 0);
            tv_title.setPadding(0, DensityUtil.dip2px(mactivity, 30), 0, DensityUtil.dip2px(mactivity, 10));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //大于等于4.4 版本透明状态栏
            WindowManager.LayoutParams localLayoutParams = mactivity.getWindow().getAttributes();
            // OR-ing into the existing flags adds translucent status without clearing any flag
            // already set on the window.
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | localLayoutParams.flags);
            ll_searinput.setPadding(0, DensityUtil.dip2px(mactivity, 27), 0, 0);
            tv_title.setPadding(0, DensityUtil.dip2px(mactivity, 30), 0, DensityUtil.dip2px(mactivity, 10));
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before KitKat the status bar is not overlaid, so the search input gets no top
            // padding and the title only 10dp above and below.
            ll_searinput.setPadding(0, 0, 0, 0);
            tv_title.setPadding(0, DensityUtil.dip2px(mactivity, 10), 0, DensityUtil.dip2px(mactivity, 10));
        }


        // Any touch on the usual grid closes the keyboard first; returning false leaves the event
        // unconsumed so the grid still scrolls and handles clicks.
        gv_usualuse.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                return false;
            }
        });
        // Must exist before the calls below, since the list response, the item clicks and
        // refreshUsualList all read or write through it.
        dao = new MyDataBaseDao(mactivity);
        initUpdateVersion();
        //初始化App列表
        //适配器
        gvAdapter = new GvAdapter();
        // The adapter reads the applist field, which starts empty, so the grid shows nothing until
        // refreshAppList succeeds.
        gv_apps.setAdapter(gvAdapter);
        gv_apps.setOnItemClickListener(new GvItemOnClickListener());

        //刷新应用列表
        refreshAppList();
        //初始化搜索部分
        initSearch();
        //gv_apps的显示隐藏监听
        initHideGvApps();
        return view;
    }

    private void initHideGvApps() {
        // When the app grid asks to hide, the keyboard is brought up after a delay, the search
        // panel replaces the app panel, and the usual grid fades in.
        gv_apps.setOnHideListener(new AppListGridView.HideListener() {
            @Override
            public void hideGrdiView() {
                showJP();
                ll_search.setVisibility(View.VISIBLE);
                ll_apps.setVisibility(View.INVISIBLE);
                gv_usualuse.clearAnimation();
                // Fades from fully transparent to opaque over 500 ms; setFillAfter keeps the final
                // opacity once the animation ends instead of snapping back.
                AlphaAnimation alpaha = new AlphaAnimation(0.0f, 1.0f);
                alpaha.setDuration(500);
                alpaha.setFillAfter(true);
                gv_usualuse.startAnimation(alpaha);

            }
        });
    }

    private void initUpdateVersion() {
        // Passes a fixed app id together with the local version, device id and channel read from
        // app metadata to checkUpdate.
        String appId = "10001";
        String version = GetLocalVerSion.getLoaclVersion(mactivity);
        String deviceId = NetUtils.getDeviceId(mactivity);
        String channel_id = NetUtils.getAppMetaData(mactivity, ChaXunFiled.Channel_ID);
        checkUpdate(appId, version, deviceId, channel_id);
    }


    /**
     * Posts a signed request for the app list; on success it refreshes the app grid, seeds the
     * usual list on the very first success, syncs stored icons and names, and saves the pay-URL
     * rules.
     */
    public void refreshAppList() {
        String time = System.currentTimeMillis() + "";
        // The timestamp is the first 10 characters of the millisecond time, i.e. whole seconds:
        // "1234567890123" gives "1234567890"; the same 10 characters are sent as the timestamp
        // parameter.
        String signText = APP_KEY + time.substring(0, 10);

        try {
            // MD5Utils.encode is applied twice to APP_KEY + "TESTCODE" + APP_KEY + timestamp +
            // APP_KEY; any change here must match what the server recomputes.
            String sign = MD5Utils.encode(
                    MD5Utils.encode(APP_KEY + "TESTCODE" + signText + APP_KEY)
            );
            HttpParams params = new HttpParams();
            params.put("appkey", APP_KEY);
            params.put("timestamp", time.substring(0, 10));
            params.put("sign", sign);
            HttpLoader.getInstance(mactivity).post(TopicNetWork.getAppsList(), params, AppListBean.class, ChaXunFiled.AppListRequestCode, new HttpLoader.HttpListener() {
                @Override
                public void onGetResponseSuccess(int requestCode, IResponse response, boolean isCache) {
                    ALog.i("列表请求成功 " + isCache);
                    // The response is checked at each level (bean, items, non-empty list) so an
                    // empty or partial reply leaves the current grid as it is.
                    appListBean = (AppListBean) response;
                    if (appListBean != null) {
                        if (appListBean.getItems() != null) {
                            applist = appListBean.getItems();
                            if (applist != null && applist.size() > 0) {
                                gvAdapter.notifyDataSetChanged();
                                // The "once" preference is 0 until the first list has been seeded
                                // into the usual database, after which it is set to 1 and seeding
                                // never runs again.
                                int once = SpUtils.getInt(mactivity, "once", 0);
                                if (once == 0) {
                                    // With eight or more items only the first eight are seeded,
                                    // walking indexes 7 down to 0, all with count "0"; kind "1"
                                    // stores the app id as the third value, kind "2" stores the
                                    // target, and any other kind is skipped.
                                    if (applist.size() >= 8) {
                                        for (int i = 7; i >= 0; i--) {
                                            if ("1".equals(applist.get(i).getKind())) {
                                                dao.add(applist.get(i).getApp_name(), applist.get(i).getIcon(), applist.get(i).getApp_id(), applist.get(i).getKind(), "0");
                                            } else if ("2".equals(applist.get(i).getKind())) {
                                                dao.add(applist.get(i).getApp_name(), applist.get(i).getIcon(), applist.get(i).getTarget(), applist.get(i).getKind(), "0");
                                            }
                                        }
                                    } else {
                                        // With fewer than eight items, say 5, indexes 4 down to 0
                                        // are seeded under the same kind rules.
                                        for (int i = applist.size() - 1; i >= 0; i--) {
                                            if ("1".equals(applist.get(i).getKind())) {
                                                dao.add(applist.get(i).getApp_name(), applist.get(i).getIcon(), applist.get(i).getApp_id(), applist.get(i).getKind(), "0");
                                            } else if ("2".equals(applist.get(i).getKind())) {
                                                dao.add(applist.get(i).getApp_name(), applist.get(i).getIcon(), applist.get(i).getTarget(), applist.get(i).getKind(), "0");
                                            }
                                        }
                                    }
                                    // The preference is written only after the rows are added and
                                    // the usual list is refreshed.
                                    refreshUsualList();
                                    SpUtils.setInt(mactivity, "once", 1);
                                }


                                //更新IconIPath
                                updateIconPaht(applist);

                            }

                        }

                        //存支付地址拦截规则
                        List<String> pay_urls = appListBean.getPay_urls();
                        // Joins the rules with ChaXunFiled.payUrl_intercept between entries but
                        // not after the last: ["a","b","c"] becomes "a", sep, "b", sep, "c".
                        StringBuilder sb = new StringBuilder();
                        if (pay_urls != null && pay_urls.size() > 0) {
                            for (int i = 0; i < pay_urls.size(); i++) {
                                String pay_Url = pay_urls.get(i);
                                sb.append(pay_Url);
                                if (i != pay_urls.size() - 1) {
                                    sb.append(ChaXunFiled.payUrl_intercept);
                                }

                            }
                            SpUtils.setPayUrlIntercept(mactivity, sb.toString().trim());
                        } else {
                            // A missing or empty rule list stores an empty string, clearing any
                            // rules saved before.
                            SpUtils.setPayUrlIntercept(mactivity, "");
                        }
                    }

                }

                // A failed request changes nothing, so the grid keeps whatever list it showed
                // before.
                @Override
                public void onGetResponseError(int requestCode, VolleyError error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 列表请求成功后
     * 更新常用页中的icon的地址，并删除列表中已不存在的常用项
     */
    public void updateIconPaht(List<AppListBean.ItemsBean> applist) {
        // First pass: for each server item whose name is non-empty and already stored (find
        // returns more than 0), copies its current icon into the database when that icon is
        // non-null.
        for (int i = 0; i < applist.size(); i++) {
            String app_name = applist.get(i).getApp_name();
            if (!TextUtils.isEmpty(app_name)) {
                int num = dao.find(app_name);
                if (num > 0) {
                    String icon = applist.get(i).getIcon();
                    if (icon != null) {
                        dao.update(app_name, icon);
                    }

                }
            }
        }

        //获取列表app_name
        ArrayList<String> list = new ArrayList<>();
        // Collects every server name so the next pass can test membership.
        for (int i = 0; i < applist.size(); i++) {
            list.add(applist.get(i).getApp_name());
        }
        //更新常用
        List<AppListBean.ItemsBean> all = dao.findAll();
        // Second pass: deletes any stored usual entry whose name is no longer in the server list,
        // then refreshes the grid from the database.
        for (int i = 0; i < all.size(); i++) {
            String app_name = all.get(i).getApp_name();
            if (!list.contains(app_name)) {
                dao.delete(app_name);
            }
        }

        refreshUsualList();

    }

    /**
     * 检查更新。
     *
     * @param appId
     * @param version
     * @param deviceId
     * @param channel_id
     */
    private void checkUpdate(String appId, String version, String deviceId, String channel_id) {
        // Fetches version info for this install; the response's upgrade level decides whether a
        // dialog appears.
        HttpLoader.getInstance(mactivity).get(TopicNetWork.getUpdateUrl(appId, version, deviceId, channel_id), null, VersionUpdateBean.class, ChaXunFiled.updateRequestCode, new HttpLoader.HttpListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, IResponse response, boolean isCache) {
                versionUpdateBean = (VersionUpdateBean) response;
                if (versionUpdateBean != null) {
                    VersionUpdateBean.VersionInfoBean version_info = versionUpdateBean.getVersion_info();
                    if (version_info != null) {
                        //开启弹窗
                        app_name = version_info.getApp_name();
                        String upgrade_level = version_info.getUpgrade_level();
                        VersionUpdateBean.VersionInfoBean.UpgradeInfoBean upgrade_info = version_info.getUpgrade_info();
                        if (upgrade_info != null) {
                            String title = upgrade_info.getTitle();
                            String upgrade_content = upgrade_info.getUpgrade_info();
                            String down_url = upgrade_info.getDown_url();
                            // Levels "0" and "1" show nothing, "2" offers an upgrade that can be
                            // refused, "3" forces it; any other level or a missing upgrade_info
                            // also shows nothing.
                            if ("0".equals(upgrade_level) || "1".equals(upgrade_level)) {
                            } else if ("2".equals(upgrade_level)) {
                                //选择升级
                                try {
                                    // An exception while building or showing the dialog is printed
                                    // and dropped, so it does not reach the HttpLoader callback.
                                    popupDialog(down_url, title, upgrade_content);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ("3".equals(upgrade_level)) {
                                //强制升级
                                try {
                                    popupForceDialog(down_url, title, upgrade_content);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {

            }
        }, false, 0);
    }

    /**
     * Forced upgrade: the dialog has only an upgrade button and cannot be cancelled, and title and
     * message are set only when non-empty.
     */
    private void popupForceDialog(final String url, final String title, final String upgrade_content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mactivity);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(upgrade_content)) {
            builder.setMessage(upgrade_content);
        }
        builder.setCancelable(false);
        builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (url != null) {
                    downloadApk(url, ApkName);
                }
                // Clicking the button closes the dialog, so it is shown again at once; the repeat
                // passes a null url so further presses reopen the dialog without starting another
                // download.
                popupForceDialog(null, title, upgrade_content);
            }
        });
        builder.show();
    }

    /**
     * Optional upgrade: cancel just closes the dialog, and upgrade starts the download when a url
     * was given.
     */
    private void popupDialog(final String url, String title, final String upgrade_content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mactivity);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(upgrade_content)) {
            builder.setMessage(upgrade_content);
        }
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (url != null) {
                    downloadApk(url, ApkName);
                }
            }
        });
        builder.show();
    }

    private void downloadApk(String url, String apkName) {
        long downloadID = APKDownloader.getInstance(mactivity).downloadAPK(mactivity, url, apkName);
        // A download id of -1 means the downloader could not start, which is reported to the user
        // as the SD card being unavailable.
        if (downloadID == -1) {
            Toast.makeText(mactivity, "sd卡不可用,请检查您的sd卡", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Backing list for the usual grid; refreshUsualList replaces or clears it, and UsualAdapter
     * and UsualOnItemClickListener read it by position.
     */
    List<AppListBean.ItemsBean> usual = new ArrayList<>();
    private AppListBean appListBean;
    private UsualAdapter usualAdapter;

    /**
     * The search-key listener runs the search, and both the delete icon and the cancel text go
     * through onClick.
     */
    private void initSearch() {
        //设置文字变化监听

        et_search.addTextChangedListener(new MyTextWatcher());
        //设置点击键盘的按钮监听
        et_search.setOnEditorActionListener(new MyTextViewOnEditorActionListener());
        //设置删除按钮监听
        iv_delete.setOnClickListener(this);
        //取消按钮监听
        tv_cancel.setOnClickListener(this);

        usualAdapter = new UsualAdapter();
        gv_usualuse.setAdapter(usualAdapter);
        gv_usualuse.setOnItemClickListener(new UsualOnItemClickListener());
        // A hide request from the usual grid goes back to the app grid the same way the cancel
        // button does.
        gv_usualuse.setHideUsualListener(new SearchGridView.HideUsualListeneristener() {
            @Override
            public void hide() {
                hideUsual();
            }
        });
        refreshUsualList();

    }

    /**
     * 刷新常用的列表
     */
    public void refreshUsualList() {
        // Refills usual from the database sorted by count, highest first, or clears it when the
        // database is empty or returns null, then redraws the grid.
        if (dao.findAll() != null && dao.findAll().size() > 0) {
            usual = dao.findAll();
            // Each stored count must parse as an integer; counts "3", "0", "5" sort to 5, 3, 0,
            // and equal counts keep their database order because Collections.sort is stable.
            Collections.sort(usual, new Comparator<AppListBean.ItemsBean>() {
                        @Override
                        public int compare(AppListBean.ItemsBean o1, AppListBean.ItemsBean o2) {
                            int num1 = Integer.parseInt(o1.getNum());
                            int num2 = Integer.parseInt(o2.getNum());
                            return Integer.compare(num2, num1);
                        }
                    }

            );
            usualAdapter.notifyDataSetChanged();
        } else {
            usual.clear();
            usualAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel swaps back to the app grid; the delete icon clears the input, which makes the
        // text watcher hide the icon again.
        switch (v.getId()) {
            case R.id.tv_cancel:
                hideUsual();
                break;
            case R.id.iv_delete:
                et_search.setText("");
                break;
        }
    }

    /**
     * 点击取消按钮
     */
    public void hideUsual() {
        // Shows the app panel, hides the search panel and keyboard, and fades the app grid in over
        // 500 ms with the final opacity kept.
        ll_apps.setVisibility(View.VISIBLE);
        ll_search.setVisibility(View.INVISIBLE);
        //隐藏软件盘
        hideSoftInput();
        gv_apps.clearAnimation();
        AlphaAnimation alpaha = new AlphaAnimation(0.0f, 1.0f);
        alpaha.setDuration(500);
        alpaha.setFillAfter(true);
        gv_apps.startAnimation(alpaha);
    }

    /**
     * 弹出键盘
     */
    public void showJP() {
        // The keyboard is requested 500 ms later, once the search panel is visible; cancelling the
        // timer inside the task ends its thread after that one run.
        final Timer timer = new Timer();
        final TimerTask tt = new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        et_search.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_search, 0);
                timer.cancel();

            }
        };
        //延迟弹出键盘
        timer.schedule(tt, 500);
    }

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i("搜索框", "开始变化了");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("搜索框", "正在变化");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i("搜索框", "变化完成");
            // The delete icon is visible only while the box holds text; emptying it, by typing or
            // through iv_delete, hides it again.
            if (s.length() == 0) {
                iv_delete.setVisibility(View.INVISIBLE);
            } else {
                iv_delete.setVisibility(View.VISIBLE);
            }
        }
    }

    public class MyTextViewOnEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action hides the keyboard and runs a search; returning
            // false in every case leaves the event to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //软件键盘消失
                InputMethodManager inputManager = (InputMethodManager)
                        et_search.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(mactivity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                //点击搜索按钮后，开始搜索。
                search();
            }
            return false;
        }
    }

    /**
     * 搜索的逻辑处理。
     */
    private void search() {
        // Input is trimmed first, so whitespace alone counts as empty and shows a toast instead of
        // sending a request.
        String searchContext = et_search.getText().toString().trim();
        if (TextUtils.isEmpty(searchContext)) {
            Toast.makeText(mactivity, "输入不能为空", Toast.LENGTH_SHORT).show();
        } else {
            //搜索内网数据请求网络
            searchNetData(searchContext);
            //添加统计
            MobclickAgent.onEvent(mactivity,"SEARCH");

        }
    }

    /**
     * 搜索，请求网络
     *
     * @param word
     */
    private void searchNetData(String word) {
        String version = GetLocalVerSion.getLoaclVersion(mactivity);
        String deviceId = NetUtils.getDeviceId(mactivity);
        String channel_id = NetUtils.getAppMetaData(mactivity, ChaXunFiled.Channel_ID);
        String time = System.currentTimeMillis() + "";
        // Unlike the list request, the search word is added after the timestamp, so the sign also
        // covers the word.
        String signText = APP_KEY + time.substring(0, 10) + word;

        try {
            String sign = MD5Utils.encode(
                    MD5Utils.encode(APP_KEY + "TESTCODE" + signText + APP_KEY)
            );
            HttpParams params = new HttpParams();
            params.put("appkey", APP_KEY);
            params.put("timestamp", time.substring(0, 10));
            params.put("word", word);
            params.put("sign", sign);
            // The request code is the current time cast to int, so each search normally gets its
            // own code, and the search URL is built with an empty app id.
            HttpLoader.getInstance(mactivity).postmore(TopicNetWork.getSearchUrl("", version, deviceId, channel_id), params, SearResBean.class, (int) System.currentTimeMillis(), new HttpLoader.HttpListener() {
                @Override
                public void onGetResponseSuccess(int requestCode, IResponse response, boolean isCache) {
                    ALog.i("搜索成功");
                    searResBean = (SearResBean) response;
                    if (searResBean != null) {
                        SearResBean.SearchResultBean search_result = searResBean.getSearch_result();
                        if (search_result != null) {
                            String word = search_result.getWord();
                            String kind = search_result.getKind();
                            String target = search_result.getTarget();
                            String title = search_result.getTitle();
                            SearResBean.SearchResultBean.ShareInfoBean share_info = search_result.getShare_info();
                            String msg_content = null;

                            // Kind "1" opens the chat screen with the target and word, kind "2"
                            // opens the web screen with title, url and any share fields; an empty
                            // or other kind opens nothing.
                            if (!TextUtils.isEmpty(kind)) {
                                if ("1".equals(kind)) {
                                    Intent intent = new Intent(mactivity, ChatDetailActivity.class);
                                    intent.putExtra("targetapp", target);
                                    intent.putExtra("word", word);

                                    if (!TextUtils.isEmpty(msg_content)) {
                                        intent.putExtra("msg_content", msg_content);
                                    }
                                    startActivity(intent);

                                } else if ("2".equals(kind)) {

                                    Intent intent = new Intent(mactivity, AppDetailActivity.class);
                                    intent.putExtra("title", title);
                                    intent.putExtra("url", target);
                                    if (share_info != null) {
                                        intent.putExtra("shareTitle", share_info.getTitle());
                                        intent.putExtra("shareDesc", share_info.getDesc());
                                        intent.putExtra("shareIcon", share_info.getIcon());
                                        intent.putExtra("shareUrl", share_info.getUrl());
                                    }
                                    startActivity(intent);

                                }
                            }

                        }
                    }

                }

                // A failed search shows nothing and leaves the input as typed.
                @Override
                public void onGetResponseError(int requestCode, VolleyError error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //隐藏软键盘
    public void hideSoftInput() {
        // getCurrentFocus can return null when no view has focus; the catch keeps that failure
        // inside this method.
        if (mactivity != null) {
            InputMethodManager imm = (InputMethodManager) mactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                imm.hideSoftInputFromWindow(mactivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows at most the first eight usual entries; the list is already sorted by count, so these
     * are the most used.
     */
    private class UsualAdapter extends BaseAdapter {
        private ImageView iv_icon;
        private TextView tv_name;

        @Override
        public int getCount() {
            // Caps the count at 8: ten stored entries show 8, five show 5.
            return usual.size() <= 8 ? usual.size() : 8;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are not relied on; the click listener reads usual by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //给单独的gridview设置数据=。
            View view = View.inflate(getContext(), R.layout.item_gv_home, null);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(usual.get(position).getApp_name());
            ImageLoader.getInstance().displayImage(usual.get(position).getIcon(), iv_icon, options);
            return view;
        }
    }

    private class UsualOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicking a usual entry opens it but does not change its count; only the app grid's
            // listener counts opens.
            AppListBean.ItemsBean itemsBean = usual.get(position);
            if (itemsBean != null) {
                String kind = itemsBean.getKind();
                String item_name = itemsBean.getApp_name();
                String icon = itemsBean.getIcon();
                if ("1".equals(kind)) {
                    //聊天界面
                    Intent intent = new Intent(mactivity, ChatDetailActivity.class);
                    // For kind "1" the target read here is the third value given to dao.add, which
                    // the seeding and click code fill with the app id.
                    intent.putExtra("targetapp", itemsBean.getTarget());
                    intent.putExtra("appname", item_name);
                    intent.putExtra("icon", icon);
                    startActivity(intent);
                    MobclickAgent.onEvent(mactivity,"PROJECT_OPEN_"+itemsBean.getTarget());
                } else if ("2".equals(kind)) {
                    //h5界面
                    Intent intent = new Intent(mactivity, AppDetailActivity.class);
                    intent.putExtra("url", itemsBean.getTarget());
                    intent.putExtra("title", item_name);
                    // The web screen gets the fixed value "shareNull" under shareConfig instead of
                    // real share fields.
                    intent.putExtra("shareConfig", "shareNull");
                    startActivity(intent);
                }
            }

        }
    }

    public DisplayImageOptions options;

    private GvAdapter gvAdapter;
    /**
     * Replaced by the list from each successful response; GvAdapter and GvItemOnClickListener both
     * index into it.
     */
    public List<AppListBean.ItemsBean> applist = new ArrayList<>();

    public class GvAdapter extends BaseAdapter {
        private ImageView iv_icon;
        private TextView tv_name;

        @Override
        public int getCount() {
            return applist.size();
        }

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
            View view = View.inflate(getContext(), R.layout.item_gv_home, null);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(applist.get(position).getApp_name());
            // Only the last item gets 25dp of bottom padding under its name.
            if (position == applist.size() - 1) {
                tv_name.setPadding(0, 0, 0, DensityUtil.dip2px(mactivity, 25));
            }
            ImageLoader.getInstance().displayImage(applist.get(position).getIcon(), iv_icon, options);
            return view;
        }
    }

    private class GvItemOnClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (applist != null) {
                AppListBean.ItemsBean itemsBean = applist.get(position);
                if (itemsBean != null) {
                    String kind = itemsBean.getKind();
                    String item_name = itemsBean.getApp_name();
                    String icon = itemsBean.getIcon();
                    // Kind "1" opens the chat screen using the app id, kind "2" the web screen
                    // using the target; any other kind opens nothing and records no count.
                    if ("1".equals(kind)) {
                        //聊天界面
                        Intent intent = new Intent(mactivity, ChatDetailActivity.class);
                        intent.putExtra("targetapp", itemsBean.getApp_id());
                        intent.putExtra("appname", item_name);
                        intent.putExtra("icon", icon);
                        startActivity(intent);


                        int namenum = dao.find(item_name);
                        String num = dao.findNum(item_name);

                        // A name not yet stored is added with count "1"; otherwise its count is
                        // parsed and raised by one, so "4" becomes "5".
                        if (namenum == 0) {
                            //新加
                            dao.add(item_name, icon, itemsBean.getApp_id(), kind, "1");
                        } else {
                            //修改 num+1
                            int i = Integer.parseInt(num);
                            dao.updateNum(item_name, i + 1 + "");
                        }

                        //刷新数据
                        refreshUsualList();

                    } else if ("2".equals(kind)) {
                        //h5界面
                        Intent intent = new Intent(mactivity, AppDetailActivity.class);
                        intent.putExtra("url", itemsBean.getTarget());
                        intent.putExtra("title", item_name);
                        intent.putExtra("shareConfig", "shareNull");
                        startActivity(intent);


                        int namenum = dao.find(item_name);
                        String num = dao.findNum(item_name);
                        if (namenum == 0) {
                            //新加
                            dao.add(item_name, icon, itemsBean.getTarget(), kind, "1");
                        } else {
                            //修改 num+1
                            int i = Integer.parseInt(num);
                            dao.updateNum(item_name, i + 1 + "");
                        }

                        //刷新数据
                        refreshUsualList();
                    }

                    // The analytics event uses the app id for both kinds, and is sent for any
                    // non-null item, even when its kind opened nothing.
                    MobclickAgent.onEvent(mactivity,"PROJECT_OPEN_"+itemsBean.getApp_id());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same page name, so each visible period
        // is recorded as one page view.
        MobclickAgent.onPageStart("ContentFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ContentFragment");
    }
}
