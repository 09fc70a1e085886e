/*
 * Holds the character recognition result, parsed with Gson straight from the upload response
 * rather than through IResponse. ChatDetailActivity turns each data entry into a line with the
 * character and its readings.
 */
package com.zalvinia.chaxun.bean;

import java.util.List;

/**
 * 拍照识字结果 /ocr
 */
public class OcrResultBean {

    // 0 成功, >= 20000 未识别
    private int errcode;
    private ListBean list;

    public int getErrcode() {
        return errcode;
    }

    public ListBean getList() {
        return list;
    }

    public static class ListBean {
        private int total;
        private List<DataBean> data;

        public int getTotal() {
            return total;
        }

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            // 汉字的编码
            private String id;
            private String zi;
            /**
             * Several readings are joined with commas, e.g. two readings a and b give "a,b".
             */
            private List<String> pinyin;

            public String getId() {
                return id;
            }

            public String getZi() {
                return zi;
            }

            public List<String> getPinyin() {
                return pinyin;
            }
        }
    }
}
