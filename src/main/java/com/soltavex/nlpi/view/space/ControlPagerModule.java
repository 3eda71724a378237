/*
 * Lists the control pager's pages in display order, each holding the string resource id of its tab
 * title.
 */
package com.soltavex.nlpi.view.space;

import com.soltavex.nlpi.R;

public enum ControlPagerModule
{
   YOUNG(R.string.info_pager_title_young),
   LEARNING_PLAZA(R.string.info_pager_title_learning_plaza);

   private int mTitleResId;

   ControlPagerModule(int titleResId)
   {
      mTitleResId = titleResId;
   }

   public int getTitleResId()
   {
      return mTitleResId;
   }
}
