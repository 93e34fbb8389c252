/*
 * Pager with exactly two chart pages. Page 0 is a bar chart built from a summary string, and page
 * 1 is a pie chart of the cashed and expired totals.
 */
package gal.xunta.transportepublico.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import gal.xunta.transportepublico.activities.fragment.ChartBarFragment;
import gal.xunta.transportepublico.activities.fragment.ChartPieFragment;

public class GraphicsPagerAdapter extends FragmentPagerAdapter {
    private String sumaryDatas;

    private Float totalCashed;
    private Float totalExpired;


    public GraphicsPagerAdapter(FragmentManager fm, String sumaryDatas, Float cashed, Float expired) {
        super(fm);
        this.sumaryDatas = sumaryDatas;

        this.totalCashed = cashed;
        this.totalExpired = expired;
    }

    @Override
    public Fragment getItem(int position) {



        // Any position other than 0 gives the pie chart; getCount keeps the pager to positions 0
        // and 1.
        return (position == 0) ? ChartBarFragment.newInstance(this.sumaryDatas): ChartPieFragment.newInstance(totalCashed, totalExpired);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
