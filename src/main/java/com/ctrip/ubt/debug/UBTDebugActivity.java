/*
 * Hosts a three-tab debug screen, with the API, config and log fragments in a ViewPager under a
 * header of three clickable sections and an underline image. onCreate turns on debug mode through
 * UBTInitiator, binds the views, builds the pager and then sizes the underline to one third of the
 * screen width. That last step is the only place screenWidth is set, and the underline offsets in
 * the scroll listener depend on it. Tab clicks and page swipes both go through setTabText, which
 * colours the active title blue. currentIndex keeps the last selected page, which the underline
 * offsets use.
 */
package com.ctrip.ubt.debug;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ctrip.ubt.mobile.R;
import com.ctrip.ubt.mobile.UBTInitiator;

import java.util.ArrayList;
import java.util.List;

public class UBTDebugActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout mTabAPI_ll, mTabConfig_ll, mTabLog_ll;
    private TextView mTabAPITv, mTabConfigTv, mTabLogTv;
    private ImageView mTabLineIv;
    private ViewPager mPageVp;
    /**
     * Last page reported by onPageSelected; it starts at 0 to match the first page shown.
     */
    private int currentIndex;
    private FragmentAdapter mFragmentAdapter;
    private APIFragment apiFragment;
    private LogFragment logFragment;
    private ConfigFragment configFragment;

    /**
     * The order of this list sets the page indices: 0 is API, 1 is config and 2 is log, matching
     * the cases in setTabText and onClick.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();


    //屏幕宽度
    private int screenWidth;

    /**
     * Binds the header views and registers this activity as the click handler for all three tab
     * sections.
     */
    private void findById(){

        mTabAPITv= (TextView) findViewById(R.id.ubtdebug_api_tv);
        mTabConfigTv= (TextView) findViewById(R.id.ubtdebug_config_tv);
        mTabLogTv= (TextView) findViewById(R.id.ubtdebug_log_tv);
        mTabLineIv= (ImageView) findViewById(R.id.ubtdebug_tab_line_iv);
        mPageVp= (ViewPager) findViewById(R.id.ubtdebug_page_vp);
        mTabAPI_ll= (LinearLayout) findViewById(R.id.ubtdebug_tab_api_ll);
        mTabConfig_ll= (LinearLayout) findViewById(R.id.ubtdebug_tab_config_ll);
        mTabLog_ll= (LinearLayout) findViewById(R.id.ubtdebug_tab_log_ll);

        mTabAPI_ll.setOnClickListener(this);
        mTabConfig_ll.setOnClickListener(this);
        mTabLog_ll.setOnClickListener(this);

    }


    /**
     * Needs findById to have run first, because it uses mPageVp and mTabLineIv.
     */
    private void init(){
        apiFragment = new APIFragment();
        configFragment = new ConfigFragment();
        logFragment = new LogFragment();

        mFragmentList.add(apiFragment);
        mFragmentList.add(configFragment);
        mFragmentList.add(logFragment);

        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),mFragmentList);

        mPageVp.setAdapter(mFragmentAdapter);
        mPageVp.setCurrentItem(0);

        //设置预加载屏
        mPageVp.setOffscreenPageLimit(2);

        mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                LinearLayout.LayoutParams linearParams= (LinearLayout.LayoutParams)mTabLineIv.getLayoutParams();

                // Moving right from page 0, leftMargin is currentIndex*(w/3) + offset*(w/3); with
                // w=1080 and offset 0.5 this gives 0 + 180 = 180px, halfway to the second tab. The
                // first term uses integer division and the second uses floating point.
                if(currentIndex == 0 && position == 0){
                    linearParams.leftMargin = (int)(currentIndex * (screenWidth/3) + positionOffset *(screenWidth *1.0 /3)) ;
                }
                else if(currentIndex == 1 && position == 0){
                    // Dragging back from page 1 to page 0, ViewPager reports position 0 with an
                    // offset that falls from 1 to 0, so (offset-1) is negative; with w=1080 and
                    // offset 0.25, 360 - 270 = 90px.
                    linearParams.leftMargin = (int)(currentIndex * (screenWidth/3) + (positionOffset -1) *(screenWidth *1.0/ 3)) ;
                }
                else if(currentIndex == 1 && position == 1){
                    linearParams.leftMargin = (int)(currentIndex * (screenWidth/3) + positionOffset *(screenWidth *1.0/ 3)) ;
                }
                else if(currentIndex == 2 && position == 1){
                    // Any other pair of currentIndex and position, such as a jump across two tabs,
                    // leaves the margin unchanged in this call.
                    linearParams.leftMargin = (int)(currentIndex * (screenWidth/3) + (positionOffset -1) *(screenWidth *1.0/ 3)) ;
                }

                mTabLineIv.setLayoutParams(linearParams);

            }

            @Override
            public void onPageSelected(int position) {
                // The title colours are updated before currentIndex moves, so a later
                // onPageScrolled call uses the new page as its base.
                setTabText(position);
                currentIndex = position ;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }


    /**
     * Must run after findById, because it resizes mTabLineIv; it sets screenWidth, which
     * onPageScrolled divides into thirds.
     */
    private void initTabLineWidth(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth= displayMetrics.widthPixels;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mTabLineIv.getLayoutParams();
        params.width = screenWidth/3;
        mTabLineIv.setLayoutParams(params);
    }


    /**
     * 重置text颜色为黑色
     */
    private void resetTextView(){
        mTabConfigTv.setTextColor(Color.BLACK);
        mTabLogTv.setTextColor(Color.BLACK);
        mTabAPITv.setTextColor(Color.BLACK);
    }


    /**
     * 设置tab text
     */
    private void setTabText(int index){

        // All three titles are reset to black first, so only the selected one ends up blue; an
        // index outside 0 to 2 leaves all three black.
        resetTextView();
        switch (index) {
            case 0:
                mTabAPITv.setTextColor(Color.BLUE);
                break;
            case 1:
                mTabConfigTv.setTextColor(Color.BLUE);
                break;
            case 2:
                mTabLogTv.setTextColor(Color.BLUE);
                break;
            default:
                break;
        }

    }



    @Override
    public void onClick(View v) {
        // Starts at 0, so a view that matches none of the ids selects the API tab.
        int tabID=0;

        int id = v.getId();
        if (id == R.id.ubtdebug_tab_api_ll) {
            tabID = 0;
        } else if (id == R.id.ubtdebug_tab_config_ll) {
            tabID = 1;
        } else if (id == R.id.ubtdebug_tab_log_ll) {
            tabID = 2;
        }

        // Colours the title at once; if the page actually changes, onPageSelected calls setTabText
        // again and updates currentIndex.
        setTabText(tabID);
        mPageVp.setCurrentItem(tabID);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ubtdebug);

        // Turns on debug mode on the shared initiator instance each time this screen is created.
        UBTInitiator.getInstance().setUBTDebugMode(true);

        findById();
        init();
        initTabLineWidth();
    }


    /**
     * Serves fragments from the given list by position. FragmentPagerAdapter calls getItem only
     * when a fragment for that page is not already in the fragment manager.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        /**
         * The empty list here is replaced by the constructor's argument.
         */
        List<Fragment> fragmentList = new ArrayList<Fragment>();


        public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }


        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }


        @Override
        public int getCount() {
            return fragmentList.size();
        }



    }


}
