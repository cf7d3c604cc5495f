/*
 * Splits the given cycles into ChartFragment pages of up to ten cycles each. All fragments are
 * built once in the constructor and handed out by position. With null or empty data there is a
 * single page, whose chart gets a null list and true as its flag. The cycleId passed in reaches
 * every page unchanged.
 */
package com.dalvofen.periodcalendar.ui.adapter;

import android.support.v4.app.FragmentPagerAdapter;

import com.dalvofen.periodcalendar.model.CycleClass;
import com.dalvofen.periodcalendar.ui.screen.ChartFragment;

import java.util.ArrayList;
import java.util.List;

public class CyclePagerAdapter extends FragmentPagerAdapter {

    private List<ChartFragment> pages;
    private ArrayList<CycleClass> cycles;
    private int cycleId;
    private int pageCount;

    public CyclePagerAdapter(android.support.v4.app.FragmentManager fm, List<CycleClass> data, int cycleId) {
        super(fm);

        this.cycleId = cycleId;

        cycles = new ArrayList<>();
        pages = new ArrayList<>();

        if (data != null && !data.isEmpty()) {
            cycles.clear();
            cycles.addAll(data);

            int size = cycles.size();
            // Number of cycles shown on one page
            int limit = 10;
            // The page count is the ceiling of size / limit. For example, 23 cycles give 23 / 10 =
            // 2, and the remainder of 3 adds one more, so there are 3 pages.
            pageCount = size / limit;

            if (size % limit > 0) {
                pageCount++;
            }
            for (int i = 0; i < pageCount; i++) {
                ArrayList<CycleClass> list;

                // The last page may be short. For 23 cycles, page 2 takes indices 20 up to 23
                // because 23 < 30.
                if (size < (i * limit) + limit) {
                    // subList is a view of cycles, so it is copied into a new ArrayList before the
                    // fragment receives it.
                    list = new ArrayList<>(cycles.subList(i*limit, size));
                } else {
                    list = new ArrayList<>(cycles.subList(i*limit, i*limit + limit));
                }

                ChartFragment fragment = ChartFragment.newInstance(list, false, this.cycleId);
                pages.add(fragment);
            }

        } else {
            pageCount = 1;
            pages.add(ChartFragment.newInstance(null, true, this.cycleId));
        }
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        // A position past the prebuilt pages returns null instead of throwing.
        if (pages == null || position >= pages.size())
            return null;

        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
