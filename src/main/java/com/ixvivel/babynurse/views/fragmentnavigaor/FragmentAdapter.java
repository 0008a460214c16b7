package com.ixvivel.babynurse.views.fragmentnavigaor;

import android.support.v4.app.Fragment;

import com.ixvivel.babynurse.ui.tabfragment.AdvisoryFragment;
import com.ixvivel.babynurse.ui.tabfragment.CircleTabFragment;
import com.ixvivel.babynurse.ui.tabfragment.HomeFragment;
import com.ixvivel.babynurse.ui.tabfragment.IFragment;
import com.ixvivel.babynurse.ui.tabfragment.MallFragment;

/**
 * The main screen's tabs, in bottom bar order: 0 home, 1 advisory, 2 circle, 3 mall, 4 me. The
 * tag of a position names its fragment in the FragmentManager.
 */
public class FragmentAdapter {

    private static final String[] TAGS = {"tab_home", "tab_advisory", "tab_circle", "tab_mall", "tab_i"};

    public Fragment onCreateFragment(int position) {
        switch (position) {
            case 1:
                return new AdvisoryFragment();
            case 2:
                return new CircleTabFragment();
            case 3:
                return new MallFragment();
            case 4:
                return new IFragment();
            default:
                return new HomeFragment();
        }
    }

    public String getTag(int position) {
        return TAGS[position];
    }

    public int getCount() {
        return TAGS.length;
    }
}
