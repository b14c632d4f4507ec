package com.zenlavex.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.i;

import com.zenlavex.fragment.HandlerHolder;
import com.zenlavex.fragment.HiddenFragment;
import com.zenlavex.fragment.VideoFragment;

import java.util.Arrays;
import java.util.List;

public class TabsPagerAdapter extends i {

    Activity activity;

    public TabsPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        this.activity = activity;
    }
    /**
     * Tab order here sets the titles, and getItem must follow the same order: 0 video, 1 folder, 2
     * hidden.
     */
    List<String> tabTitles = Arrays.asList("Video","Folder","Hidden");


    @Override
    public Fragment getItem(int i) {


        // Any index other than 1 or 2 falls through to the video tab, so index 0 and any
        // out-of-range index both give VideoFragment.
        if(i==1){
            return new HandlerHolder(activity);
        }else if(i==2){

            return new HiddenFragment(activity);

        }else{

            return new VideoFragment(activity);

        }

    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }
}
