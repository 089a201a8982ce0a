/*
 * Keeps a history list of fragments beside the activity's FragmentManager and shows fragments in
 * R.id.container. addFragment and replaceFragment update the history and commit an add or replace
 * transaction. The back methods only trim the history and return the entry now on top, leaving it
 * to the caller to show that fragment. Commits use commitAllowingStateLoss, so they do not throw
 * after the activity's state has been saved.
 */
package valrario.abus.com.valrario.system;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.BasicActivity;
import valrario.abus.com.valrario.basic.BasicFragment;
import valrario.abus.com.valrario.tools.MLog;

public class FragmentMaster {

    private MLog mLog = new MLog(true, true);
    /**
     * The identity hash code in the tag lets log lines from separate instances be told apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    BasicActivity activity;
    ArrayList<BasicFragment> fragmentList;


    public FragmentMaster(BasicActivity activity) {
        this.activity = activity;
        fragmentList = new ArrayList<>();
    }

    public void addFragment(BasicFragment fragment) {

        mLog.d(TAG, "addFragment(), Fragment= " + fragment.getClass().toString());
        // A duplicate is only logged and is still appended, so the history can hold the same
        // instance twice.
        if (fragmentList.contains(fragment)) {
            mLog.d(TAG, "Contains Old Fragment= " + fragment.getClass().toString());
        }
        fragmentList.add(fragment);

        activity.getSupportFragmentManager().
                beginTransaction().
                add(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * With true, an instance already in the history is moved to the end, and List.remove drops
     * only its first occurrence. With false, the history changes only when it is empty, and then
     * this fragment becomes its first entry.
     */
    public void replaceFragment(BasicFragment fragment, boolean needAddToFragmentList) {
        if (needAddToFragmentList) {
            if (!fragmentList.contains(fragment)) {
                fragmentList.add(fragment);
                mLog.d(TAG, "replaceFragment(), Fragment= " + fragment.getClass().toString());
            } else {
                fragmentList.remove(fragment);
                fragmentList.add(fragment);
            }
        }
        if (fragmentList.size() == 0) {

            fragmentList.add(fragment);
            mLog.d(TAG, "add fragment(), Fragment= " + fragment.getClass().toString() + ", fragmentList.size()= " + fragmentList.size());
        }
        activity.getSupportFragmentManager().
                beginTransaction().
                replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Returns the oldest entry whose simple class name matches, or null if none matches.
     */
    public BasicFragment getFragment(String nextFragment) {
        for (BasicFragment fragment : fragmentList) {
            if (fragment.getClass().getSimpleName().equals(nextFragment)) {
                return fragment;
            }
        }
        return null;
    }

    public void clearHistory() {
        mLog.d(TAG, "clearHistory()");
        fragmentList.clear();
    }


    public BasicFragment getLastFragment() {
        if (fragmentList != null && fragmentList.size() > 0) {
            mLog.d(TAG, "getLastFragment(), fragment= " + fragmentList.get(fragmentList.size() - 1).getClass().getSimpleName());
            return fragmentList.get(fragmentList.size() - 1);
        }
        return null;
    }

    /**
     * Pops the top entry and returns the one now on top. For example, [A, B, C] becomes [A, B] and
     * B is returned. Null comes back when the history was empty or becomes empty.
     */
    public BasicFragment back() {
        mLog.d(TAG, "back(), fragmentList.size= " + fragmentList.size());

        if (fragmentList.size() == 0) {
            return null;
        }

        BasicFragment basicFragment = fragmentList.get(fragmentList.size() - 1);
        fragmentList.remove(fragmentList.size() - 1);
        mLog.v(TAG, "Last Fragment= " + basicFragment.getClass().getSimpleName());
        for (BasicFragment bf : fragmentList) {
            mLog.v(TAG, "back to Fragment= " + bf.getClass().getSimpleName());
        }
        if (fragmentList.size() == 0) {
            return null;
        }
        return fragmentList.get(fragmentList.size() - 1);
    }

    /**
     * Removes up to backCount entries from the top but never index 0. For example, [A, B, C, D]
     * with 2 removes D and C and returns B. A count larger than the history removes nothing.
     */
    public BasicFragment back(int backCount) {
        if (fragmentList.size() < backCount)
            return getLastFragment();

        for (int i = fragmentList.size() - 1; i > 0; i--) {
            fragmentList.remove(i);
            backCount--;
            if (backCount == 0)
                break;
        }

        return getLastFragment();
    }

    /**
     * Affects only the FragmentManager, not the history list. The local fragmentList shadows the
     * field, and only the first attached fragment whose simple class name matches is removed.
     */
    public void remove(Fragment fragment) {
        mLog.i(TAG, "remove(), fragment= " + fragment.getClass().getSimpleName());

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        List<Fragment> fragmentList = fm.getFragments();
        for (Fragment f : fragmentList) {
            if (f != null && f.getClass().getSimpleName().equals(fragment.getClass().getSimpleName())) {
                ft.remove(f).commitAllowingStateLoss();
                mLog.i(TAG, "remove() precisely, fragment= " + f.getClass().getSimpleName());
                break;
            }
        }
    }
}
