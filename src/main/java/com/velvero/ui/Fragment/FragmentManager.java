/*
 * Keeps one set of fragments stacked in the main frame layout and switches between them by hiding
 * and showing, not by replacing. CreateFragmentManagerInstance must run first: it stores the host
 * FragmentManager and the enum-to-fragment map in static fields, adds every fragment hidden, and
 * only then creates the singleton. ShowFragment then highlights the matching bottom-nav tab and
 * shows one fragment. It skips the switch when the requested fragment is already current.
 * getInstance returns null until creation has run.
 */
package com.velvero.ui.Fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;

import com.orhanobut.logger.Logger;
import com.velvero.R;
import com.velvero.ui.MainActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FragmentManager {
    /**
     * Keys are the values ShowFragment accepts; the values are every fragment that ShowFragment
     * hides before showing its target.
     */
    private static HashMap<Fragments, android.app.Fragment> FragmentsMap = null;
    private static android.app.FragmentManager FM = null;
    private static FragmentManager Instance = null;
    private static Context mContext;

    /**
     * Each fragment is added and hidden in one transaction, so none is visible until ShowFragment
     * picks one.
     */
    public static void CreateFragmentManagerInstance(Context context, android.app.FragmentManager fragmentManager, HashMap<Fragments, Fragment> fragmentsMap) {
        mContext = context;
        FM = fragmentManager;
        FragmentsMap = fragmentsMap;

        FragmentTransaction fmt = FM.beginTransaction();
        Iterator<Map.Entry<Fragments, Fragment>> iter = FragmentsMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Fragments, Fragment> entry = iter.next();
            Fragment val = entry.getValue();

            fmt.add(R.id.mainui_framelayout, val).hide(val);


        }
        fmt.commit();
        // Run the hidden adds now, so the first ShowFragment reaches the shown fragment's
        // onHiddenChanged(false) instead of being merged with them into a no-op.
        FM.executePendingTransactions();

        Instance = new FragmentManager();
    }

    /**
     * Null until the first ShowFragment, so that first call always runs the hide/show transaction.
     */
    private Fragments CurrentFragment;

    public static FragmentManager getInstance() {
        return Instance;
    }

    private FragmentManager() {

    }

    /**
     * 该方法能够自动处理两次点击相同按钮的代码重写路径
     *
     * @param fragments show哪个fragment
     */
    public void ShowFragment(Fragments fragments) {
        // The tab highlight is set before the repeat check, so it still updates when the fragment
        // is already shown. Enum values with no tab leave the highlight unchanged.
        switch (fragments) {
            case ResFragment:
                MainActivity.SetBottomNavTxtSelected(MainActivity.BottomNavTextView.RES);
                break;
            case OrderHistoryFragment:
                MainActivity.SetBottomNavTxtSelected(MainActivity.BottomNavTextView.OH);
                break;
            case MeFragment:
                MainActivity.SetBottomNavTxtSelected(MainActivity.BottomNavTextView.ME);
                break;
            default:

                break;
        }
        if (fragments == CurrentFragment) {
            Logger.d("当前Fragment:" + CurrentFragment + "与要执行显示的Fragment:" + fragments + "相同");
            return;
        }
        CurrentFragment = fragments;
        // Hiding every fragment and then showing the target in the same transaction leaves only
        // the target visible. The target must be a key of the map given at creation.
        FragmentTransaction frgmentTransaction = FM.beginTransaction();
        Iterator<Map.Entry<Fragments, Fragment>> iter = FragmentsMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Fragments, Fragment> entry = iter.next();
            Fragment val = entry.getValue();
            frgmentTransaction.hide(val);

        }
        frgmentTransaction.show(FragmentsMap.get(fragments));
        frgmentTransaction.commit();
    }

    public Fragments GetCurrentVisibleFragment() {
        return CurrentFragment;
    }

    public enum Fragments {
        ResFragment,
        DishesFragment,
        PayFragment,
        OrderHistoryFragment,
        MeFragment,
        RechargeFragment,
        OrderStatusFragment
    }


}
