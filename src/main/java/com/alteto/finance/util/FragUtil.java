/*
 * Two fragment helpers for a FragmentActivity: one steps back, and one swaps the fragment shown in
 * the vFrame container.
 */
package com.alteto.finance.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.alteto.finance.R;

public final class FragUtil {

    public static void backFragment(FragmentActivity fmActivity) {
        // With more than one back-stack entry the top one is popped. With one entry or none, the
        // activity finishes instead.
        if (fmActivity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            fmActivity.getSupportFragmentManager().popBackStack();
        } else {
            fmActivity.finish();
        }
    }

    public static void addFragmentToStack(final FragmentActivity fmActivity, final Fragment fragment) {
        FragmentTransaction ft = fmActivity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.vFrame, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_EXIT_MASK);
        // commitAllowingStateLoss runs the replace even after the activity's state has been saved,
        // but such a change can be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

}
