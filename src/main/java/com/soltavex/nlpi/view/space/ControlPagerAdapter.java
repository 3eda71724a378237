/*
 * Feeds a pager with one fragment per ControlPagerModule page. Each getItem call builds a fresh
 * YoungListFragment or LearningListFragment, and each tab title comes from the module's string
 * resource.
 */
package com.soltavex.nlpi.view.space;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.soltavex.nlpi.view.mission.MissionPagerModule;

public class ControlPagerAdapter extends FragmentStatePagerAdapter
{

   private Context mContext;

   public ControlPagerAdapter(FragmentManager fm, Context context)
   {
      super(fm);
      mContext = context;
   }

   @Override
   public int getCount()
   {
      return MissionPagerModule.values().length;
   }

   @Override
   public Fragment getItem(int position)
   {
      Fragment fragment = null;

      if (position == ControlPagerModule.YOUNG.ordinal())
      {
         fragment = YoungListFragment.newInstance();
      }
      else if (position == ControlPagerModule.LEARNING_PLAZA.ordinal())
      {
         fragment = LearningListFragment.newInstance();
      }

      // A position that matches neither module yields null.
      return fragment;
   }

   @Override
   public CharSequence getPageTitle(int position)
   {
      return mContext.getString(ControlPagerModule.values()[position].getTitleResId());
   }


   @Override
   public int getItemPosition(Object object)
   {
      // Reporting every fragment as no longer present makes the pager drop and recreate all pages
      // on each notifyDataSetChanged.
      return POSITION_NONE;
   }
}
