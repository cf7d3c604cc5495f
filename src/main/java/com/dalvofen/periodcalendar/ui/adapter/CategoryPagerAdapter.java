/*
 * Supplies one CategoryFragment page per category to a ViewPager, titled with the category's
 * title, and builds each page from the category id and the current selectedOnly flag. Since
 * getItemPosition reports every page as gone, calling setSelectedOnly makes the pager rebuild all
 * pages with the new flag.
 */
package com.dalvofen.periodcalendar.ui.adapter;

import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalvofen.periodcalendar.model.Category;
import com.dalvofen.periodcalendar.ui.screen.CategoryFragment;

import java.util.List;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    private List<Category> categories;
    private boolean selectedOnly;

    public CategoryPagerAdapter(android.support.v4.app.FragmentManager fm, List<Category> categories, boolean selectedOnly) {
        super(fm);

        this.categories = categories;
        this.selectedOnly = selectedOnly;
    }

    // Always recreate pages when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        return CategoryFragment.newInstance(categories.get(position).getId(), selectedOnly, -1);
    }

    public void setSelectedOnly(boolean selectedOnly) {
        this.selectedOnly = selectedOnly;
        // Combined with getItemPosition returning POSITION_NONE, this drops every page built with
        // the old flag.
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list gives zero pages, so getItem is not reached; getItem reads the list without
        // a null check.
        return categories != null ? categories.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories != null ?categories.get(position).getTitle() : null;
    }
}
