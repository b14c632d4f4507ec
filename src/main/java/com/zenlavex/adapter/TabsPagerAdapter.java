/*
 * Supplies the pages of a tab pager: getCount and getPageTitle both read tabTitles, so its size of
 * three fixes the page count and the labels. getItem builds a new fragment for each index it is
 * asked for, and hands every fragment the activity stored at construction.
 */
package com.zenlavex.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenlavex.videolist.HandlerHolder;
import com.zenlavex.videolist.FileScanFragment;
import com.zenlavex.videolist.VideoListFragment;

import java.util.Arrays;
import java.util.List;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    Activity activity;

    public TabsPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        this.activity = activity;
    }
    List<String> tabTitles = Arrays.asList("Video","Folder","Hidden");


    @Override
    public Fragment getItem(int i) {


        // Any index other than 1 or 2 falls through to the video tab, so index 0 and any
        // out-of-range index both give VideoListFragment.
        if(i==1){
            return new HandlerHolder(activity);
        }else if(i==2){

            return new FileScanFragment(activity);

        }else{

            return new VideoListFragment(activity);

        }

    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // List.get throws IndexOutOfBoundsException for a position outside 0 to 2, the range
        // getCount reports.
        return tabTitles.get(position);
    }
}
