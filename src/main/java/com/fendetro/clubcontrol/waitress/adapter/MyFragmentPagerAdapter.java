/*
 * Builds the three pages of a pager whose contents depend on the user type stored in the settings.
 * Each request for a page reads that setting again, then picks a waitress fragment or another
 * fragment for that position. FragmentPagerAdapter keeps the fragments it has created in the
 * FragmentManager and calls getItem only for positions it has no fragment for yet.
 */
package com.fendetro.clubcontrol.waitress.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fendetro.clubcontrol.bartender.fragment.InProcessOrdersFragment;
import com.fendetro.clubcontrol.bartender.fragment.NewOrdersFragment;
import com.fendetro.clubcontrol.common.data.User;
import com.fendetro.clubcontrol.common.fragment.MakeOrderFragment;
import com.fendetro.clubcontrol.common.util.DBUtils;
import com.fendetro.clubcontrol.waitress.fragment.ReadyOrdersFragment;
import com.fendetro.clubcontrol.waitress.fragment.SubmitedOrdersFragment;

/**
 * Pages three tabs whose content depends on the stored user type: a waitress gets make-order,
 * submitted and ready orders, any other type gets new, in-process orders and make-order.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = "MyFragmentPagerAdapter";

    /**
     * Index of the second page, which is submitted orders for a waitress and in-process orders for
     * any other type.
     */
    public static final int POSITION_RADIO_FRAGMENT = 1;
    private final Context context;

    public MyFragmentPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // A missing setting falls back to "-1", which parses to -1. A stored value that is not a
        // number makes parseInt throw NumberFormatException.
        int userTypeId = Integer.parseInt(DBUtils.getSetting(context, "SETTING_KEY_USER_TYPE_ID", "-1"));

        // a waitress gets the waitress tabs, every other type the bartender tabs
        if (position == 0) {

            if (userTypeId == User.USER_TYPE_WAITRESS) {
                return MakeOrderFragment.newInstance("", "");
            } else {
                return NewOrdersFragment.newInstance(1);
            }

        } else if (position == 1) {
            if (userTypeId == User.USER_TYPE_WAITRESS) {
                return SubmitedOrdersFragment.newInstance(1);
            } else {
                return InProcessOrdersFragment.newInstance(1);
            }
        } else if (position == 2) {

            if (userTypeId == User.USER_TYPE_WAITRESS) {
                return ReadyOrdersFragment.newInstance(1);
            } else {
                // Make-order is the first page for a waitress but the last page for everyone else.
                return MakeOrderFragment.newInstance("", "");
            }
        } else {
            // Only positions 0, 1 and 2 are valid, the range getCount reports to the pager.
            throw new RuntimeException("Invalid stuff....");
        }
    }

    @Override
    public int getCount() {
        // Must match the three position branches in getItem, or the pager asks for a position that
        // throws.
        return 3;
    }
}
