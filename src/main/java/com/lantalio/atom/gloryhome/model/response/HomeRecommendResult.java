/*
 * Response model for recommendations: data holds a list of items that can be kept between runs
 * through DataUtils preferences. saveHistory, clearHistory and loadHistory all use the same key
 * "HomeRecommendHistory", so they act on one stored record. Items count as equal when their imgUrl
 * values match.
 */
package com.lantalio.atom.gloryhome.model.response;

import com.lantalio.patch.model.response.BaseResult;
import com.lantalio.patch.util.DataUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * 功能描述：专题推荐response
 */
public class HomeRecommendResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    public HomeRecommendData data;

    public static class HomeRecommendData implements BaseData {
        private static final long serialVersionUID = 1L;

        /**
         * The initial capacity of 5 only sizes the backing array; the list can still grow past
         * five items.
         */
        public ArrayList<HomeRecommendItem> recList = new ArrayList<HomeRecommendResult.HomeRecommendItem>(5);

        /**
         * 把类保存在本地preference文件中<br/>
         */
        public void saveHistory() {
            DataUtils.putPreferences("HomeRecommendHistory", this);
        }

        /**
         * 清空保存的历史<br/>
         */
        public static void clearHistory() {
            DataUtils.removePreferences("HomeRecommendHistory");
        }

        /**
         * 获取历史<br/>
         * 
         * @return 历史
         */
        public static HomeRecommendData loadHistory() {
            // The stored value is cast to HomeRecommendData, so whatever is saved under this key
            // must be of that type.
            return (HomeRecommendData) DataUtils.getPreferences("HomeRecommendHistory", new HomeRecommendData());
        }

    }

    public static class HomeRecommendItem implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;

        public String name;

        public String imgUrl;

        public int position;

        public String toUrl;

        public String endTime;

        @Override
        public int hashCode() {
            // Hashes by imgUrl to line up with equals; with a null imgUrl it falls back to the
            // identity hash.
            return imgUrl == null ? super.hashCode() : imgUrl.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o instanceof HomeRecommendItem) {
                HomeRecommendItem tmp = (HomeRecommendItem) o;
                result = imgUrl == null ? imgUrl == tmp.imgUrl : imgUrl.equals(tmp.imgUrl);
            }
            return result;
        }
    }

}
