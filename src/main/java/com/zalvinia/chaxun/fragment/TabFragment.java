/*
 * Shows one news category as a lazily loaded, paged list. newInstance stores the category id in
 * the arguments, onCreate reads it back, and onCreateView builds the list and status views. The
 * first page is requested from onActivityCreated when the tab is already visible, or from
 * setUserVisibleHint once the view exists. getNewsData fetches offset "0" and attaches the
 * adapter, while getMoreData appends later pages using the last article id as the offset. The
 * flags isViewCreated, isLoadDataCompleted, requestSuccess and canRefreah decide when to load,
 * whether a failure hides the list, and whether tapping the page retries.
 */
package com.zalvinia.chaxun.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zalvinia.chaxun.AppDetailActivity;
import com.zalvinia.chaxun.Filed.ChaXunFiled;
import com.zalvinia.chaxun.Net.TopicNetWork;
import com.zalvinia.chaxun.R;
import com.zalvinia.chaxun.bean.NewsListBean;
import com.zalvinia.chaxun.utils.GetLocalVerSion;
import com.zalvinia.chaxun.utils.MD5Utils;
import com.zalvinia.chaxun.utils.NetUtils;
import com.zalvinia.chaxun.view.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.senydevpkg.net.HttpLoader;
import org.senydevpkg.net.HttpParams;
import org.senydevpkg.net.resp.IResponse;
import org.senydevpkg.utils.ALog;

/**
 * 新闻视图
 */
public class TabFragment extends Fragment {

    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String TEST_CODE = "TESTCODE";

    private FragmentActivity mactivity;

    /**
     * Bundle key for the category id; newInstance writes under this same field and onCreate reads
     * under it, so both sides use one key.
     */
    private static String CATID;
    private String cat_id;
    private LinearLayout ll_loading;
    private TextView tv_failed;
    private TextView tv_failed_network;
    private XListView mListView;
    /**
     * Article id of the last item received, sent as the offset for the next page; it stays null
     * until a page with items arrives, and while null onLoadMore does nothing.
     */
    private String article_id;
    private NewsListBean newsListBean;
    /**
     * Backing list of the adapter: each first-page success replaces it, and getMoreData extends it
     * in place.
     */
    public List<NewsListBean.NewsBean> news;
    private MynewsAdapter mynewsAdapter;
    public DisplayImageOptions options;
    private boolean isViewCreated;
    /**
     * Set only when a first page with items arrives; while false, becoming visible starts another
     * load.
     */
    private boolean isLoadDataCompleted;
    private boolean isLoaded;
    /**
     * Once true it is never cleared here, so a later failed request keeps the shown list instead
     * of swapping in an error text.
     */
    private boolean requestSuccess;
    /**
     * True after an empty or failed first load; it arms the tap-to-retry handler set in
     * onCreateView.
     */
    private boolean canRefreah;

    public static TabFragment newInstance(String catid) {

        TabFragment tabFragment = new TabFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CATID, catid);
        tabFragment.setArguments(bundle);
        return tabFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mactivity = getActivity();
        if (getArguments() != null) {
            cat_id = getArguments().getString(CATID);
        }

        // Images show the loading drawable both while loading and on failure, are cached in memory
        // and on disk, and are decoded as RGB_565, which uses 2 bytes per pixel instead of 4 for
        // ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.newslist_img_loading)
                .showImageOnFail(R.drawable.newslist_img_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(mactivity, R.layout.fragment_tab, null);
        mListView = (XListView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        tv_failed = (TextView) view.findViewById(R.id.tv_failed);
        tv_failed_network = (TextView) view.findViewById(R.id.tv_failed_network);
        mynewsAdapter = new MynewsAdapter();
        mListView.setonRefreshListener(new MyRefreshListener());
        // Image loading pauses while the list is scrolled or flung (both flags true), so fast
        // scrolling does not queue a load for every row passing by.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        isViewCreated = true;
        // A view made again (the pager drops pages two tabs away) loads its list again.
        isLoadDataCompleted = false;

        // A tap anywhere on the page retries only after a failure, because success sets canRefreah
        // back to false.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击刷新
                if (canRefreah) {
                    ALog.i("点击刷新界面");
                    getNewsData("0", true);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a tab that is already visible when first created; setUserVisibleHint can arrive
        // before the view exists, and its own check then skips the load.
        if (getUserVisibleHint()) {
            getNewsData("0", true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            MobclickAgent.onEvent(mactivity, "NEWS_CATEGORY");
        }

        // Requiring isViewCreated keeps an early hint from touching null views, and
        // isLoadDataCompleted stops a repeat load once data is in.
        if (isVisibleToUser && isViewCreated && !isLoadDataCompleted) {
            // 懒加载，视图加载完成后才加载数据
            getNewsData("0", true);
        }
    }


    public void getNewsData(String articleid, boolean loadCache) {
        String version = GetLocalVerSion.getLoaclVersion(mactivity);
        String deviceId = NetUtils.getDeviceId(mactivity);
        String channelId = NetUtils.getAppMetaData(mactivity, ChaXunFiled.Channel_ID);
        // Millisecond clock as a string; its first 10 digits are the seconds, so "1234567890123"
        // gives the timestamp "1234567890" used both in the token and in the params.
        String time = System.currentTimeMillis() + "";
        String sToken = APP_KEY + cat_id + articleid + time.substring(0, 10);
        String newToken = null;
        try {
            // The sign is MD5 applied twice to the app key, test code, key, category, offset,
            // seconds and key again, so the server can rebuild it from the sent fields.
            newToken = MD5Utils.encode(MD5Utils.encode(APP_KEY + TEST_CODE + sToken + APP_KEY));
            HttpParams params = new HttpParams();
            params.put("cat_id", cat_id);
            params.put("offset", articleid);
            params.put("appkey", APP_KEY);
            params.put("timestamp", time.substring(0, 10));
            params.put("sign", newToken);
            // The request code is the millisecond clock cast to int, keeping only its low 32 bits;
            // the loadCache flag is passed through, true for the first loads and false for
            // pull-to-refresh.
            HttpLoader.getInstance(mactivity).postNewsList(TopicNetWork.getNewList(cat_id, version,
                    deviceId, channelId), params, NewsListBean.class, (int) System.currentTimeMillis(), new HttpLoader.HttpListener() {
                @Override
                public void onGetResponseSuccess(int requestCode, IResponse response, boolean isLoadCache) {
                    ALog.i("请求成功" + requestCode + isLoadCache);
                    // Any reply ends the loading state, including an empty one, which then shows
                    // one of the failure texts below.
                    ll_loading.setVisibility(View.INVISIBLE);
                    tv_failed_network.setVisibility(View.INVISIBLE);
                    if (response != null) {
                        newsListBean = (NewsListBean) response;

                        if (newsListBean != null) {
                            String isLastPage = newsListBean.getIs_last_page();
                            if (newsListBean.getNews() != null) {
                                news = newsListBean.getNews();
                                if (news != null && news.size() > 0) {
                                    // The last item's id becomes the offset for the next page.
                                    article_id = news.get(news.size() - 1).getArticle_id();
                                    requestSuccess = true;
                                    isLoadDataCompleted = true;
                                    canRefreah = false;
                                    tv_failed.setVisibility(View.INVISIBLE);
                                    mListView.setVisibility(View.VISIBLE);
                                    mListView.onRefreshComplete();
                                    // The adapter is attached only after news holds items, so
                                    // getCount never reads a null list; setting it again on a
                                    // refresh redraws the list from the new data.
                                    mListView.setAdapter(mynewsAdapter);
                                    mListView.setOnItemClickListener(new NewsItemClickListener());

                                } else {
                                    ALog.i("请求缓存失败");
                                    mListView.onRefreshComplete();
                                    canRefreah = true;
                                    mListView.setVisibility(View.INVISIBLE);
                                    // With no connection the network-specific text is shown;
                                    // otherwise the general failure text, so exactly one of the
                                    // two is visible.
                                    if (!NetUtils.isNetWorkConnected(mactivity)) {
                                        tv_failed_network.setVisibility(View.VISIBLE);
                                        tv_failed.setVisibility(View.INVISIBLE);
                                    } else {
                                        tv_failed.setVisibility(View.VISIBLE);
                                        tv_failed_network.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }


                        }
                    }
                }

                @Override
                public void onGetResponseError(int requestCode, VolleyError volleyError) {
                    ALog.i("请求出错了,网络不给力");
                    mListView.onRefreshComplete();
                    // After any earlier success the current list stays on screen and only the
                    // refresh indicator stops.
                    if (!requestSuccess) {
                        canRefreah = true;
                        mListView.setVisibility(View.INVISIBLE);
                        ll_loading.setVisibility(View.INVISIBLE);
                        if (!NetUtils.isNetWorkConnected(mactivity)) {
                            tv_failed_network.setVisibility(View.VISIBLE);
                            tv_failed.setVisibility(View.INVISIBLE);
                        } else {
                            tv_failed.setVisibility(View.VISIBLE);
                            tv_failed_network.setVisibility(View.INVISIBLE);

                        }
                    }
                }
            }, loadCache);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // 加载更多
    public void getMoreData(String articleid) {
        String version = GetLocalVerSion.getLoaclVersion(mactivity);
        String deviceId = NetUtils.getDeviceId(mactivity);
        String channelId = NetUtils.getAppMetaData(mactivity, ChaXunFiled.Channel_ID);
        String time = System.currentTimeMillis() + "";
        // Unlike the first page, the next-page token and params carry only the offset, not the
        // category, while the URL still takes cat_id.
        String sToken = APP_KEY + articleid + time.substring(0, 10);
        String newToken = null;
        try {
            newToken = MD5Utils.encode(MD5Utils.encode(APP_KEY + TEST_CODE + sToken + APP_KEY));
            HttpParams params = new HttpParams();
            params.put("offset", articleid);
            params.put("appkey", APP_KEY);
            params.put("timestamp", time.substring(0, 10));
            params.put("sign", newToken);
            HttpLoader.getInstance(mactivity).postmore(TopicNetWork.getNewList(cat_id, version,
                    deviceId, channelId), params, NewsListBean.class, (int) System.currentTimeMillis(), new HttpLoader.HttpListener() {
                @Override
                public void onGetResponseSuccess(int requestCode, IResponse response, boolean isLoadCache) {
                    ALog.i("请求成功");
                    if (response != null) {
                        newsListBean = (NewsListBean) response;
                        if (newsListBean != null) {
                            //判断是否为最后一页
                            String isLastPage = newsListBean.getIs_last_page();
                            // A last-page flag of "1" shows a notice and stops the indicator, but
                            // items sent with that reply are still appended below.
                            if ("1".equals(isLastPage)) {
                                Toast.makeText(mactivity, "无更多数据", Toast.LENGTH_SHORT).show();
                                mListView.onRefreshComplete();
                            }

                            // 加载更多
                            List<NewsListBean.NewsBean> listnews = newsListBean.getNews();
                            if (listnews != null && listnews.size() > 0) {
                                mListView.onRefreshComplete();
                                ALog.i("加载非缓存数据成功");
                                // Moving the offset forward before appending keeps the next
                                // onLoadMore from asking for the same page again.
                                article_id = listnews.get(listnews.size() - 1).getArticle_id();
                                news.addAll(listnews);
                                mynewsAdapter.notifyDataSetChanged();
                                mListView.setOnItemClickListener(new NewsItemClickListener());

                            }

                        }
                    }
                }

                @Override
                public void onGetResponseError(int requestCode, VolleyError volleyError) {
                    ALog.i("请求出错了,网络不给力");
                    mListView.onRefreshComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public class NewsItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            //防止点击错位
            if (!ChaXunFiled.isFling && (position - 1) >= 0 && news.size() >= position) {
                String targeturl = news.get(position - 1).getUrl();
                NewsListBean.NewsBean.ShareInfoBean shareInfo = news.get(position - 1).getShare_info();
                Intent intent = new Intent(mactivity, AppDetailActivity.class);
                intent.putExtra("url", targeturl);
                if (shareInfo != null) {
                    intent.putExtra("shareTitle", shareInfo.getTitle());
                    intent.putExtra("shareDesc", shareInfo.getDesc());
                    intent.putExtra("shareIcon", shareInfo.getIcon());
                    intent.putExtra("shareUrl", shareInfo.getUrl());
                    intent.putExtra("shareType", shareInfo.getShare_type());
                } else {
                    // Without share info the detail screen gets this marker instead of the five
                    // share extras.
                    intent.putExtra("shareConfig", "shareNull");
                }
                startActivity(intent);
                MobclickAgent.onEvent(mactivity, "NEWS_DETAIL");

            }
        }
    }

    /**
     * Holds a row's three views in its tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        private TextView tv_newsinform;
        private TextView tv_from;
        private ImageView iv_pic;
    }


    private class MynewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts the shared news list directly, so appending to it and calling
            // notifyDataSetChanged is enough to show the new rows.
            return news.size();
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
        public View getView(int i, View contentView, ViewGroup viewGroup) {
            View view;
            ViewHolder viewHolder;
            if (contentView == null) {
                //第一次inflate这个布局
                view = View.inflate(getContext(), R.layout.item_news, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_newsinform = (TextView) view.findViewById(R.id.tv_newsinform);
                viewHolder.tv_from = (TextView) view.findViewById(R.id.tv_from);
                viewHolder.iv_pic = (ImageView) view.findViewById(R.id.iv_newspic);
                view.setTag(viewHolder);
            } else {
                view = contentView;
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tv_newsinform.setText(news.get(i).getTitle());
            // The source text is cleared on every bind so a recycled row never keeps an older
            // value.
            viewHolder.tv_from.setText("");
            String thumb = news.get(i).getThumb();
            // Visibility is set in both branches because rows are reused: a row that hid its image
            // must show it again for an item with a thumbnail, and GONE collapses the space when
            // there is none.
            if (!TextUtils.isEmpty(thumb)) {
                viewHolder.iv_pic.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(thumb, viewHolder.iv_pic, options);
            } else {
                viewHolder.iv_pic.setVisibility(View.GONE);
            }
            return view;
        }
    }

    private class MyRefreshListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            // Pull-to-refresh restarts from offset "0" with loadCache false.
            getNewsData("0", false);
        }

        @Override
        public void onLoadMore() {
            // Loading more waits until a first page has set article_id.
            if (article_id != null) {
                getMoreData(article_id);
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause so the analytics page time covers only the visible
        // period.
        MobclickAgent.onPageStart("TabFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TabFragment");
    }

}
