/*
 * Feeds a view pager with one OverviewEntityFragment per overview entity from Settings, using each
 * entity's title as its page title.
 */
package com.cynefen.meinschatz;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cynefen.meinschatz.classes.OverviewEntityData;
import com.cynefen.meinschatz.classes.Settings;

import java.util.List;

public class PageAdapter extends FragmentStatePagerAdapter {
     /**
      * The list reference is fetched once, when the adapter is constructed.
      */
     private List<OverviewEntityData> _entityList = Settings.getOverviewEntityList();

     public PageAdapter(FragmentManager fm) {
         super(fm);
     }

     @Override
     public Fragment getItem(int position) {
         // A new fragment is built on each call and handed its entity by position.
         OverviewEntityFragment oeFragment = new OverviewEntityFragment();
         oeFragment.SetEntity(_entityList.get(position));
         return oeFragment;
     }

     @Override
     public int getCount() {
         return _entityList.size();
     }
     
     @Override
     public CharSequence getPageTitle(int position) {
    	 return _entityList.get(position).getTitle();
     }

}
