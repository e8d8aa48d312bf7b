/*
 * Shows the selected customer's details screen: a collapsing toolbar titled with the customer's
 * name and two tabs, an info page and a transactions page, in a ViewPager. The name comes from
 * Constant.GetSelectedCustomer(), using the Arabic name field when Constant.isArabic is set and
 * the other name field when it is not. setupViewPager fills MyPagerAdapter with both fragments
 * before the TabLayout is linked, so the tabs take their labels from the adapter's page titles.
 */
package com.evvino;

import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.evvino.Fragment.InfoFragment;
import com.evvino.Fragment.InfoTransFragment;
import com.evvino.data.Constant;

import java.util.ArrayList;
import java.util.List;

public class InfoActivity extends AppCompatActivity {


    ImageView ivImage;

    private ActionBar actionBar;

    //--------------Fragments---------------------
    private InfoFragment frag_Info;
    private InfoTransFragment frag_InfoTrans;


    private ViewPager mViewPager;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);


        // Clears the transition name on the root content view.
        ViewCompat.setTransitionName(findViewById(android.R.id.content), null);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The toolbar shows no home or up button.
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);


        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        // Reads the selected customer from Constant, so one must be selected before this screen
        // opens.
        if (Constant.isArabic) {
            collapsingToolbarLayout.setTitle(Constant.GetSelectedCustomer().CustomerNameA);
        } else {
            collapsingToolbarLayout.setTitle(Constant.GetSelectedCustomer().CustomerName);
        }



        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(mViewPager);



        TabLayout tablayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // Must follow setupViewPager: the tabs are built from the adapter already set on the
        // pager.
        tablayout.setupWithViewPager(mViewPager);






    }


    private void setupViewPager(ViewPager viewPager)
    {
        // The order of addFragment calls sets the tab order: info first, transactions second.
        InfoActivity.MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());


        // Each fragment is created only once per activity instance and reused if this method runs
        // again.
        if (frag_Info == null)
        {
            frag_Info = new InfoFragment();
        }


        if (frag_InfoTrans == null)
        {
            frag_InfoTrans = new InfoTransFragment();
        }


        adapter.addFragment(frag_Info, getString(R.string.Info2));
        adapter.addFragment(frag_InfoTrans, getString(R.string.Trans));


        viewPager.setAdapter(adapter);
    }

    /**
     * Holds fragments and titles in two parallel lists; entry i of each list belongs to page i, so
     * addFragment must be the only way entries are added.
     */
    static class MyPagerAdapter extends FragmentPagerAdapter
    {

        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public MyPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title)
        {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count is the number of fragments added, two in this activity.
            return mFragments.size();
        }


        @Override
        public CharSequence getPageTitle(int position)
        {


            // Returns the title added with the fragment at the same position; the TabLayout uses
            // it as the tab label.
            return mFragmentTitles.get(position);



        }
    }




}
