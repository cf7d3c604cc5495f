/*
 * Holds the five lists of a configuration payload (news, agreements, categories, FAQs and tests)
 * as Gson fills them from the keys shown, and writes them into a Parcel one list at a time. Each
 * list's element type supplies its own CREATOR, so restoring a ConfigData rebuilds every nested
 * object. The getters return the stored lists themselves, so callers share them with this object.
 */
package com.dalvofen.periodcalendar.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvofen.periodcalendar.model.Agreement;
import com.dalvofen.periodcalendar.model.Category;
import com.dalvofen.periodcalendar.model.FAQ;
import com.dalvofen.periodcalendar.model.NewsItem;
import com.dalvofen.periodcalendar.model.test.Test;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigData implements Parcelable {

    @SerializedName("featured_news")
    List<NewsItem> newsList;

    @SerializedName("content")
    List<Agreement> licenseList;

    @SerializedName("categories")
    List<Category> categoryList;

    @SerializedName("faqs")
    List<FAQ> faqList;

    @SerializedName("tests")
    List<Test> testList;

    /**
     * The Parcel order is licenses, categories, FAQs, news, tests, which is not the declaration
     * order. writeToParcel uses the same sequence, and both must change together, or a list is
     * read with the wrong CREATOR.
     */
    protected ConfigData(Parcel in) {
        licenseList = in.createTypedArrayList(Agreement.CREATOR);
        categoryList = in.createTypedArrayList(Category.CREATOR);
        faqList = in.createTypedArrayList(FAQ.CREATOR);
        newsList = in.createTypedArrayList(NewsItem.CREATOR);
        testList = in.createTypedArrayList(Test.CREATOR);
    }

    public static final Creator<ConfigData> CREATOR = new Creator<ConfigData>() {
        @Override
        public ConfigData createFromParcel(Parcel in) {
            return new ConfigData(in);
        }

        @Override
        public ConfigData[] newArray(int size) {
            return new ConfigData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(licenseList);
        dest.writeTypedList(categoryList);
        dest.writeTypedList(faqList);
        dest.writeTypedList(newsList);
        dest.writeTypedList(testList);
    }

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public List<FAQ> getFaqList() {
        return faqList;
    }

    public List<Agreement> getLicenseList() {
        return licenseList;
    }

    public List<NewsItem> getNewsList() {
        return newsList;
    }

    public List<Test> getTestList() {
        return testList;
    }
}
