/*
 * Ranking screen. getInformation fills the header from the current User and the "infoList"
 * string-array extra, with item 0 as the score and item 1 as a rank fraction. Two pages, JobPage
 * then AgePage, are shown in a ViewPager linked to a PagerTab strip whose titles come from a
 * string array. The adapter adds each page's own root view when the pager asks for it. A page's
 * initData is called whenever that page is selected.
 */
package com.pelvora.hzs.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.bean.User;
import com.pelvora.hzs.pager.AgePage;
import com.pelvora.hzs.pager.BasePager;
import com.pelvora.hzs.pager.JobPage;
import com.pelvora.hzs.tools.UIUtils;
import com.pelvora.hzs.ui.widget.PagerTab;

import java.util.ArrayList;

/**
 * @描述：排名的Activity
 */
public class SortActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView tv_top_title;
    private ImageView civ_photo;
    private TextView tv_username;
    private TextView tv_score;
    private TextView tv_paihang;
    private PagerTab pagertab;
    private ViewPager vp_sort_content;
    /**
     * instantiateItem indexes this list by pager position, while getCount uses the title array, so
     * that array must not have more entries than this list.
     */
    private ArrayList<BasePager> pages = null;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_sort);

        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        Button btn_share = (Button) findViewById(R.id.btn_share);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_paihang = (TextView) findViewById(R.id.tv_paihang);
        civ_photo = (ImageView) findViewById(R.id.civ_photo);
        btn_share.setVisibility(View.VISIBLE);

        vp_sort_content = (ViewPager) findViewById(R.id.vp_sort_content);
        pagertab = (PagerTab) findViewById(R.id.pagertab);
    }

    @Override
    protected void initData() {
        super.initData();
        tv_top_title.setText("排名");
        getInformation();

        // Filled before setAdapter because the adapter reads this list as soon as it is attached.
        pages = new ArrayList<BasePager>();
        pages.add(new JobPage(mContext));
        pages.add(new AgePage(mContext));

        vp_sort_content.setAdapter(new SortPagerAdapter());
        pagertab.setViewPager(vp_sort_content);
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.llBack).setOnClickListener(this);
        vp_sort_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int postion) {
                // Called when the user moves to a page, and again on each return. Setting the
                // adapter alone does not report page 0 through this listener.
                pages.get(postion).initData();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * @des 获取传过来的排名的信息. 设置用户头像，分数，和排名
     */
    private void getInformation() {
        // Without the extra, the header keeps its layout defaults. With it, the list needs at
        // least one item for the score.
        ArrayList<String> infoList = getIntent().getStringArrayListExtra("infoList");
        if (infoList != null) {
            User user = User.getInstance();
            // 设置头像
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(user.getHeadImage(), civ_photo);
            // 设置名字
            tv_username.setText(user.getNickName());
            // 设置分数
            tv_score.setText(infoList.get(0));
            // 设置排名
            float rankScaleTemp = 0f;
            try {
                // Turns the fraction into a percent, for example "0.853" becomes 85.3. A missing
                // item 1 or a non-numeric value is caught and leaves 0, which shows as 0.0.
                rankScaleTemp = Float.parseFloat(infoList.get(1)) * 100f;
            } catch (Exception e) {
            }
            // One decimal place followed by a literal percent sign, so 85.3 is shown as "85.3%".
            tv_paihang.setText(String.format("恭喜您超越了%.1f%%的网友", rankScaleTemp));
        }
    }

    class SortPagerAdapter extends PagerAdapter {
        private String[] titles = UIUtils.getStringArray(R.array.tab_sort_names);

        /**
         * 一共指示器有多少条目
         */
        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * @param container
         *            ViewPager自己
         * @param position
         *            postion当前条目的位置
         * @return 返回的是ArrayList集合中对应的基类的rootview
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page's existing root view is reused rather than built here; destroyItem removes
            // it from the pager so it can be added again later.
            View view = pages.get(position).getRootView();
            container.addView(view);// 把对应的条目的布局添加到viewpager里面
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself as the key, so a plain identity check
            // matches them.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];// tab标签栏里面显示的标题
        }
    }

}
