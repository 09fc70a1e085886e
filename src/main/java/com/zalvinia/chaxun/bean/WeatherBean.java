/*
 * Models the weather response as one condition_info object for a single area. Every value is kept
 * as a String, including the temperatures and the air quality index. A caller that needs
 * arithmetic must parse the text and handle a missing or non-numeric value itself.
 */
package com.zalvinia.chaxun.bean;

import org.senydevpkg.net.resp.IResponse;

/**
 * 天气 /weather
 */
public class WeatherBean implements IResponse {

    private ConditionInfoBean condition_info;

    public ConditionInfoBean getCondition_info() {
        return condition_info;
    }

    /**
     * Has no setters; a field the response leaves out stays null, and its getter returns null.
     */
    public static class ConditionInfoBean {
        private String area_code;
        private String area_name;
        private String weather_code;
        private String weather;
        private String background;
        private String icon;
        // 限行
        private String xianxing;
        private String pm25_aqi;
        private String pm25_quality;
        /**
         * The current temperature; the two fields below hold the day and night values, also as
         * text.
         */
        private String tempc;
        private String tempc_day;
        private String tempc_night;

        public String getArea_code() {
            return area_code;
        }

        public String getArea_name() {
            return area_name;
        }

        public String getWeather_code() {
            return weather_code;
        }

        public String getWeather() {
            return weather;
        }

        public String getBackground() {
            return background;
        }

        public String getIcon() {
            return icon;
        }

        public String getXianxing() {
            return xianxing;
        }

        public String getPm25_aqi() {
            return pm25_aqi;
        }

        public String getPm25_quality() {
            return pm25_quality;
        }

        public String getTempc() {
            return tempc;
        }

        public String getTempc_day() {
            return tempc_day;
        }

        public String getTempc_night() {
            return tempc_night;
        }
    }
}
