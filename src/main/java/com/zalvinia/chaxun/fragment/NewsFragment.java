/*
 * Shows a news screen under a weather header: a tabbed pager of news categories comes from one
 * signed POST, and the header is filled from a second signed POST that carries the device's GPS
 * position when one is already known. onCreateView runs the whole setup in order: it inflates the
 * layout and binds views, then sets up the status bar and fonts. It then sends the category
 * request, reads the location and sends the weather request, registers the date receiver and
 * starts the date service. The location listener writes longitude and latitude, which the weather
 * request reads, while the weather callback and the date receiver both rewrite the date lines.
 * onDestroyView resets the pager flag and detaches the receiver and GPS listener so the next view
 * can set them up again.
 */
package com.zalvinia.chaxun.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalvinia.chaxun.Filed.ChaXunFiled;
import com.zalvinia.chaxun.Net.TopicNetWork;
import com.zalvinia.chaxun.R;
import com.zalvinia.chaxun.adapter.MyPagerAdapter;
import com.zalvinia.chaxun.bean.NewsTitleBean;
import com.zalvinia.chaxun.bean.WeatherBean;
import com.zalvinia.chaxun.service.DateChangeService;
import com.zalvinia.chaxun.utils.ChinaDate;
import com.zalvinia.chaxun.utils.GetLocalVerSion;
import com.zalvinia.chaxun.utils.MD5Utils;
import com.zalvinia.chaxun.utils.MyDateUtils;
import com.zalvinia.chaxun.utils.NetUtils;
import com.zalvinia.chaxun.view.MyVpNews;
import com.zalvinia.chaxun.view.StickyNavLayout;
import com.zalvinia.chaxun.view.VpTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.senydevpkg.net.HttpLoader;
import org.senydevpkg.net.HttpParams;
import org.senydevpkg.net.resp.IResponse;
import org.senydevpkg.utils.DateUtils;

/**
 * Resources are set up and released in pairs: the receiver and GPS listener in onCreateView and
 * onDestroyView, and the page tracking calls in onResume and onPause.
 */
public class NewsFragment extends Fragment {

    /**
     * Sent as the appkey parameter and also folded into each request signature, so the category
     * and weather requests both depend on it.
     */
    private static final String APP_KEY = "YOUR_APP_KEY";

    private VpTabLayout tab_layout;
    private MyVpNews vp_news;
    private RelativeLayout ll_topview;
    private StickyNavLayout snl;
    private boolean finish;
    /**
     * Holds the last category response, kept so its list stays reachable from the fragment after
     * the callback.
     */
    private NewsTitleBean newsTitleBean;
    private List<NewsTitleBean.CategoriesBean> newsTitles;
    private Activity mactivity;
    private TextView tv_location_name;
    private TextView tv_limit;
    private TextView tv_date;
    private TextView tv_nong_date;
    private TextView tv_temperature;
    private TextView tv_temper_range;
    private TextView tv_pm;
    private TextView tv_pollute;
    private TextView tv_sky;
    private ImageView iv_sky;
    /**
     * True once the pager adapter and tabs are set for the current view, so a second category
     * answer does not rebuild them; onDestroyView resets it.
     */
    private boolean isLoad;
    private WeatherBean weatherBean;
    /**
     * Decimal strings from the latest GPS fix; they stay null until the listener receives one.
     */
    private String longitude;
    private String latitude;
    private MyLocationListener myLocationListener;
    /**
     * Kept in a field so onDestroyView can remove the same listener from the same manager.
     */
    private LocationManager lm;
    /**
     * Held so onDestroyView can unregister exactly the instance that was registered.
     */
    private DateChangeBroadCastReceiver receiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cached activity is the context for inflating, permission checks, system services,
        // the HTTP loader and the service start throughout this class.
        mactivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // KitKat and newer get news_fragment, older devices get the low variant; both layouts must
        // define every id looked up below, because each result is cast and used directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view = View.inflate(mactivity, R.layout.news_fragment, null);
        } else {
            view = View.inflate(mactivity, R.layout.news_fragmentlow4_4, null);
        }
        // The views are bound before the request callbacks can run, since those callbacks write
        // into these fields.
        tab_layout = (VpTabLayout) view.findViewById(R.id.tab_layout);
        vp_news = (MyVpNews) view.findViewById(R.id.vp_news);
        ll_topview = (RelativeLayout) view.findViewById(R.id.ll_topview);
        snl = (StickyNavLayout) view.findViewById(R.id.snl);
        tv_location_name = (TextView) view.findViewById(R.id.tv_location_name);
        tv_limit = (TextView) view.findViewById(R.id.tv_limit);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_nong_date = (TextView) view.findViewById(R.id.tv_nong_date);
        tv_temperature = (TextView) view.findViewById(R.id.tv_temperature);
        tv_temper_range = (TextView) view.findViewById(R.id.tv_temper_range);
        tv_pm = (TextView) view.findViewById(R.id.tv_pm);
        tv_pollute = (TextView) view.findViewById(R.id.tv_pollute);
        tv_sky = (TextView) view.findViewById(R.id.tv_sky);
        iv_sky = (ImageView) view.findViewById(R.id.iv_sky);
        // On Lollipop and newer the layout flags let content run under the status bar, which is
        // made transparent; on KitKat the translucent status flag is used instead; older versions
        // keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = mactivity.getWindow().getDecorView();
            int option =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            mactivity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = mactivity.getWindow().getAttributes();
            localLayoutParams.flags =
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags;
        }
        // The temperature gets its own font file, while the other five labels share a second one.
        setttfTypeface(mactivity.getApplicationContext(), tv_temperature);
        setTypeface(mactivity.getApplicationContext(), tv_pm);
        setTypeface(mactivity.getApplicationContext(), tv_temper_range);
        setTypeface(mactivity.getApplicationContext(), tv_limit);
        setTypeface(mactivity.getApplicationContext(), tv_date);
        setTypeface(mactivity.getApplicationContext(), tv_pollute);
        // Both requests are asynchronous, so their callbacks run after this method returns; the
        // weather step also sets lm, which onDestroyView relies on.
        initTabLayoutData();
        initWeather();
        registBroadCastReceiver(mactivity);
        startDateService();
        return view;
    }

    /*
    * 注册广播接收者
    * */
    public void registBroadCastReceiver(Context context) {
        // This is registered on the given context, which is the activity, and unregistered in
        // onDestroyView.
        receiver = new DateChangeBroadCastReceiver();
        // The filter holds a single custom action, so only intents with that action reach the
        // receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.chaxun.updatedate");
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only logs the visibility change; nothing is loaded or refreshed here.
        System.out.println("---setUserVisibleHint---"+isVisibleToUser);
    }

    /*
    * 天气
    * */
    private void initWeather() {
        // Either fine or coarse permission is enough to continue; with neither, no listener is
        // registered and no weather request is sent, so the header keeps what the layout shows.
        lm = (LocationManager) mactivity.getSystemService(Context.LOCATION_SERVICE);
        //检查定位权限
        if (ActivityCompat.checkSelfPermission(mactivity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat
                        .checkSelfPermission(mactivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            //开启了权限，使用gps定位
            LocationProvider provider = lm.getProvider(LocationManager.GPS_PROVIDER);
            // A device without a GPS provider gets no updates and no listener. onDestroyView then
            // skips removeUpdates because myLocationListener stays null.
            if (null != provider) {
                System.out.println("gps 不是是空的");
                // The listener is registered for GPS updates spaced at least 1000 ms apart, with
                // no minimum distance between fixes.
                myLocationListener = new MyLocationListener();
                //注册监听
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
                        myLocationListener);
                // The last known fix is pushed through the listener at once so that longitude and
                // latitude can be set before the request below is built; fixes that arrive later
                // only update the fields.
                Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (last != null) {
                    myLocationListener.onLocationChanged(last);
                }
            }
            // The app version, device id and channel meta-data go into the weather URL along with
            // the location string.
            String app_v = GetLocalVerSion.getLoaclVersion(mactivity);
            String deviceid = NetUtils.getDeviceId(mactivity);
            String app_pid = NetUtils.getAppMetaData(mactivity, ChaXunFiled.Channel_ID);
            // time holds milliseconds; its first ten characters are the whole seconds of a
            // 13-digit value, for example "1234567890123" gives "1234567890", and tmp_str is the
            // key followed by those seconds.
            String time = System.currentTimeMillis() + "";
            String tmp_str = APP_KEY + time.substring(0, 10);
            try {
                // The signature is MD5 applied twice to key, fixed code, key, seconds and key in
                // that order; the same ten-digit value goes out as the timestamp parameter, and if
                // encoding throws, the catch below prints it and no request is sent.
                String sign = MD5Utils.encode(MD5Utils.encode(APP_KEY + "TESTCODE" + tmp_str + APP_KEY));
                String loca = "";
                // The GPS listener fills these fields, first from the provider's last known fix.
                // Without any fix an empty location is sent, otherwise "longitude,latitude".
                if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                    // For example, longitude "10.5" and latitude "20.25" give "10.5,20.25".
                    loca = longitude + "," + latitude;
                }
                HttpParams params = new HttpParams();
                params.put("appkey", APP_KEY);
                params.put("timestamp", time.substring(0, 10));
                params.put("sign", sign);
                // The POST is tagged with the weather request code, and the response is parsed
                // into WeatherBean before the listener sees it.
                HttpLoader.getInstance(mactivity)
                        .post(TopicNetWork.getWeather(loca, app_v, deviceid, app_pid), params,
                                WeatherBean.class, ChaXunFiled.WeatherRequestCode, new HttpLoader.HttpListener() {
                                    @Override
                                    public void onGetResponseSuccess(int requestCode,
                                            IResponse response, boolean isCache) {
                                        // A null response or a missing condition_info leaves the
                                        // whole header unchanged.
                                        weatherBean = (WeatherBean) response;
                                        if (weatherBean != null) {
                                            WeatherBean.ConditionInfoBean condition_info =
                                                    weatherBean
                                                    .getCondition_info();
                                            if (condition_info != null) {
                                                String area_name =
                                                        condition_info.getArea_name();
                                                String background =
                                                        condition_info.getBackground();
                                                String icon = condition_info.getIcon();
                                                // The area name is replaced only when present, so a
                                                // null keeps the previous label.
                                                if (area_name != null) {
                                                    tv_location_name.setText(area_name);
                                                }
                                                // INVISIBLE rather than GONE keeps the label's space
                                                // in the layout when there is no restriction text.
                                                if (!TextUtils
                                                        .isEmpty(condition_info.getXianxing())) {
                                                    tv_limit.setVisibility(View.VISIBLE);
                                                    tv_limit.setText(condition_info.getXianxing());
                                                } else {
                                                    tv_limit.setVisibility(View.INVISIBLE);
                                                }
                                                // Both PM labels are hidden, with no space kept,
                                                // only when both values are empty; if either has
                                                // text, both labels show, with tv_pm getting the
                                                // quality and tv_pollute the AQI.
                                                if (TextUtils
                                                        .isEmpty(condition_info.getPm25_aqi()) &&
                                                        TextUtils
                                                                .isEmpty(condition_info
                                                                        .getPm25_quality())) {
                                                    tv_pm.setVisibility(View.GONE);
                                                    tv_pollute.setVisibility(View.GONE);
                                                } else {
                                                    tv_pm.setVisibility(View.VISIBLE);
                                                    tv_pollute.setVisibility(View.VISIBLE);
                                                    tv_pm.setText(condition_info.getPm25_quality());
                                                    tv_pollute.setText(condition_info.getPm25_aqi());
                                                }
                                                tv_temperature
                                                        .setText(condition_info.getTempc() + "°");
                                                tv_sky.setText(condition_info.getWeather());
                                                // The date line is month-date plus weekday, the same
                                                // format the date receiver writes, and setNongDate
                                                // then refreshes the lunar line.
                                                tv_date.setText(DateUtils
                                                        .formatMonthDate(System
                                                                .currentTimeMillis())
                                                        + " " +
                                                        MyDateUtils.getWeekOfDate());
                                                setNongDate();
                                                // For example, a day value of 12 and a night value
                                                // of 3 give "12° ~ 3°".
                                                tv_temper_range.setText(
                                                        condition_info.getTempc_day() +
                                                                "° ~ " + condition_info
                                                                .getTempc_night() + "°");
                                                if (icon != null) {
                                                    // Codes "1" to "17" each pick the drawable with the
                                                    // same number; any other code, or a null icon, keeps
                                                    // the previous image.
                                                    switch (icon) {
                                                        case "1":
                                                            iv_sky.setImageResource(R.drawable.newslist_icon_weather1);
                                                            break;
                                                        case "2":
                                                            iv_sky.setImageResource(R.drawable.newslist_icon_weather2);
                                                            break;
                                                        case "3":
                                                            iv_sky.setImageResource(R.drawable.newslist_icon_weather3);
                                                            break;
                                                        case "4":
                                                            iv_sky.setImageResource(R.drawable.newslist_icon_weather4);
                                                            break;
                                                        case "5":
                                                            iv_sky.setImageResource(R.drawable.newslist_icon_weather5);
                                                            break;
                                                        case "6":
                                                            iv_sky.setImageResource(R.drawable.newslist_icon_weather6);
                                                            break;
                                                        case "7":
                                                            iv_sky.setImageResource(R.drawable.newslist_icon_weather7);
                                                            break;
                                                        case "8":
                                                            iv_sky.setImageResource(R.drawable.newslist_icon_weather8);
                                                            break;
                                                        case "9":
                                                            iv_sky.setImageResource(R.drawable.newslist_icon_weather9);
                                                            break;
                                                        case "10":
                                                            iv_sky.setImageResource(R.drawable.newslist_icon_weather10);
                                                            break;
                                                        case "11":
                                                            iv_sky.setImageResource(R.drawable.newslist_icon_weather11);
                                                            break;
                                                        case "12":
                                                            iv_sky.setImageResource(R.drawable.newslist_icon_weather12);
                                                            break;
                                                        case "13":
                                                            iv_sky.setImageResource(R.drawable.newslist_icon_weather13);
                                                            break;
                                                        case "14":
                                                            iv_sky.setImageResource(R.drawable.newslist_icon_weather14);
                                                            break;
                                                        case "15":
                                                            iv_sky.setImageResource(R.drawable.newslist_icon_weather15);
                                                            break;
                                                        case "16":
                                                            iv_sky.setImageResource(R.drawable.newslist_icon_weather16);
                                                            break;
                                                        case "17":
                                                            iv_sky.setImageResource(R.drawable.newslist_icon_weather17);
                                                            break;
                                                    }
                                                }
                                                if (background != null) {
                                                    // Four background names each map to one drawable on
                                                    // the sticky layout; any other value keeps its
                                                    // current background.
                                                    switch (background) {
                                                        case "cerulean":
                                                            snl.setBackgroundResource(R.drawable.newslist_bg_weather1);
                                                            break;
                                                        case "blue":
                                                            snl.setBackgroundResource(R.drawable.newslist_bg_weather2);
                                                            break;
                                                        case "gray":
                                                            snl.setBackgroundResource(R.drawable.newslist_bg_weather3);
                                                            break;
                                                        case "muddy":
                                                            snl.setBackgroundResource(R.drawable.newslist_bg_weather4);
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Errors are ignored, so the header keeps whatever it last
                                    // showed and the request is not retried here.
                                    @Override
                                    public void onGetResponseError(int requestCode,
                                            VolleyError volleyError) {

                                    }
                                });

            } catch (Exception e) {
                // Only exceptions thrown while building and sending the request land here; the
                // response callbacks run later, outside this try.
                e.printStackTrace();
            }
        }
    }

    /**
     * 网络请求
     */
    private void initTabLayoutData() {
        // Uses the same ten-digit timestamp and double-MD5 signature as the weather request; an
        // exception from signing skips the request.
        String time = System.currentTimeMillis() + "";
        String tmp_str = APP_KEY + time.substring(0, 10);
        try {
            String sign = MD5Utils.encode(MD5Utils.encode(APP_KEY + "TESTCODE" + tmp_str + APP_KEY));
            HttpParams params = new HttpParams();
            params.put("appkey", APP_KEY);
            params.put("timestamp", time.substring(0, 10));
            params.put("sign", sign);

            // The category POST is tagged with its own request code and parsed into NewsTitleBean.
            HttpLoader.getInstance(mactivity)
                    .post(TopicNetWork.getNewsTitle(), params,
                            NewsTitleBean.class, ChaXunFiled.NewsTitleCode,
                            new HttpLoader.HttpListener() {
                                @Override
                                public void onGetResponseSuccess(int requestCode,
                                        IResponse response, boolean isCache) {
                                    // A null response or a null category list leaves the pager
                                    // without an adapter and without tabs.
                                    newsTitleBean = (NewsTitleBean) response;
                                    if (newsTitleBean != null) {
                                        newsTitles =
                                                newsTitleBean.getCategories();
                                        if (newsTitles != null) {
                                            // The pager and tabs are built once per view; an
                                            // answer that comes when no view is shown is left.
                                            if (!isLoad && getView() != null) {
                                                tab_layout.setTabMode(0);
                                                // The adapter uses the child fragment manager, so
                                                // the category pages are nested in this fragment;
                                                // the pager starts on the first page, and the tabs
                                                // are linked only after the adapter is set.
                                                vp_news.setAdapter(
                                                        new MyPagerAdapter(
                                                                getChildFragmentManager(),
                                                                newsTitles));
                                                vp_news.setCurrentItem(0);
                                                tab_layout.setupWithViewPager(vp_news);
                                                isLoad = true;
                                            }
                                        }

                                    }
                                }

                                // Errors are ignored, so no tabs appear for this view and nothing
                                // retries the request.
                                @Override
                                public void onGetResponseError(int requestCode,
                                        VolleyError volleyError) {

                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //为指定的TextView设置指定路径的字体
    public void setTypeface(Context context, TextView textView) {
        //从asset文件夹中获取字体文件，并将该字体文件解析为Typeface对象
        Typeface typeFace =
                Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        //使用字体
        textView.setTypeface(typeFace);
    }

    //为指定的TextView设置指定路径的字体
    public void setttfTypeface(Context context, TextView textView) {
        //从asset文件夹中获取字体文件，并将该字体文件解析为Typeface对象
        Typeface typeFace =
                Typeface.createFromAsset(context.getAssets(), "fonts/w.ttf");
        //使用字体
        textView.setTypeface(typeFace);
    }


    @Override
    public void onDestroyView() {
        // Resetting isLoad lets the next view accept a fresh category answer and build its pager.
        super.onDestroyView();
        // The next onCreateView builds the tabs, the receiver and the GPS listener again.
        isLoad = false;
        if (receiver != null) {
            // getContext() here is the host activity, the same context the receiver was registered
            // on.
            getContext().unregisterReceiver(receiver);
        }
        if (lm != null && myLocationListener != null) {
            // removeUpdates is called only while fine or coarse permission is still granted; with
            // neither, the method returns and the listener and its field are left as they are.
            if (ActivityCompat.checkSelfPermission(mactivity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat
                    .checkSelfPermission(mactivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            lm.removeUpdates(myLocationListener);
            // Clearing the field keeps a second onDestroyView pass from removing the listener again.
            myLocationListener = null;
        }
    }

    /**
     * Only onLocationChanged changes state; the status and provider callbacks just log.
     */
    public class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // Doubles become strings by concatenation, so 10.5 becomes "10.5"; these strings are
            // read only when initWeather builds its request.
            longitude = location.getLongitude() + "";
            latitude = location.getLatitude() + "";
            System.out.println("gps纬度========" + latitude);
        }

        /**
         * Logs the status change only; the stored coordinates are not touched.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

            System.out.println("gps状态改变");
        }

        /**
         * Logs only; enabling the provider does not trigger a new request.
         */
        @Override
        public void onProviderEnabled(String provider) {
            System.out.println("gps可用");

        }

        /**
         * Logs only; the last stored coordinates are kept when the provider is disabled.
         */
        @Override
        public void onProviderDisabled(String provider) {
            System.out.println("gps不可用");

        }
    }

    /*
  * 服务传递回来的日期修改广播
  * */
    private class DateChangeBroadCastReceiver extends BroadcastReceiver {

        /**
         * Runs for each intent with the registered action, from any sender, and rewrites both date
         * lines from the current clock.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("日期广播", "收到了修改日期的广播");
            tv_date.setText(DateUtils.formatMonthDate(System.currentTimeMillis()) + " " +
                    MyDateUtils.getWeekOfDate());
            setNongDate();
        }
    }

    public void startDateService() {
        // Runs on every onCreateView; a service that is already running just receives another
        // start command.
        Intent intent = new Intent(mactivity, DateChangeService.class);
        mactivity.startService(intent);
    }

    /*
  * 将当前阳历日期转换为农历显示
  * */
    public void setNongDate() {
        // The formatted date is trimmed and split on "-"; three parts are read as year, month and
        // day in that order and must be plain integers, while any other count leaves the lunar
        // label unchanged.
        String dateString = DateUtils.formatDate(System.currentTimeMillis());
        String[] split = dateString.trim().split("-");
        if (split.length == 3) {
            String nongDate = ChinaDate.getNongDate(Integer.parseInt(split[0]),
                    Integer.parseInt(split[1]), Integer.parseInt(split[2]));
            tv_nong_date.setText(nongDate);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so each visible stretch of
        // the fragment is recorded as one page view.
        MobclickAgent.onPageStart("NewsFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page view begun in onResume; the names must match for the two calls to pair.
        MobclickAgent.onPageEnd("NewsFragment");
    }
}
