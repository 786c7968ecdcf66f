/*
 * Feeds a ViewPager one fragment per topic category, with the category name as each tab title.
 * updateCategories removes every fragment the FragmentManager holds, rebuilds the category and
 * fragment lists in step, then calls notifyDataSetChanged. getItem, getCount and getPageTitle all
 * read the same index in these two lists, so the lists must stay the same length.
 */
package com.nordenex.quwensdk.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.entity.json.resp.SquareTopicCategoryItemRespEntity;
import com.nordenex.quwensdk.ui.frg.InterestBoutiqueChoiceItemFragment;

import java.util.ArrayList;
import java.util.List;

public class TopicPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<SquareTopicCategoryItemRespEntity> categories = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;
    private int currentPosition;


    public TopicPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Fragments from before the last updateCategories are no longer in the list, so they get
        // POSITION_NONE and the pager destroys them. Current fragments keep their pages.
        return fragments.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null or empty category name gives an empty title rather than null.
        return TextUtils.isEmpty(categories.get(position).getName()) ? "" : categories.get(position).getName();
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public void updateCategories(List<SquareTopicCategoryItemRespEntity> categoryData, ArrayList<DynamicListItemRespEntity> data) {
        // FragmentPagerAdapter finds cached fragments by a tag built from the position. Without
        // this removal, the old fragment at a reused position would be reattached instead of the
        // new one from getItem.
        List<Fragment> oldFragments = fragmentManager.getFragments();
        if (oldFragments != null && !oldFragments.isEmpty()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Iterates over a copy so removals cannot disturb the list being walked.
            for (Fragment old : new ArrayList<>(oldFragments)) {
                if (old != null) {
                    transaction.remove(old);
                }
            }
            transaction.commitAllowingStateLoss();
            // Runs the removal at once, before the pager asks for the new fragments.
            fragmentManager.executePendingTransactions();
        }
        categories.clear();
        fragments.clear();
        categories.addAll(categoryData);

        // With three categories, fragments 0 to 2 are built, and each receives its own index and
        // its category object as arguments.
        for (int i = 0; i < categories.size(); i++) {
            String fragmentName = InterestBoutiqueChoiceItemFragment.class.getName();
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putInt("INTEREST_BOUTIQUE_CHOICE_ITEM_POSITION", i);
            fragmentArgs.putParcelable("INTEREST_BOUTIQUE_CHOICE_CATEGORY_INFO",  categories.get(i));
            fragmentArgs.putInt("INTEREST_BOUTIQUE_CHOICE_FROM", 1);
            fragmentArgs.putInt("INTEREST_BOUTIQUE_CHOICE_POSITION", i);
            Fragment f = Fragment.instantiate(context, fragmentName, fragmentArgs);
            fragments.add(f);
        }
        notifyDataSetChanged();
    }
}
