/*
 * Pages through a letter's text and its images, with an indicator showing the current page over
 * the total. The intent supplies the start index, the image URLs and an optional letter text. When
 * text is present, ImagePagerAdapter puts LetterContentFragment at page 0 and shifts every image
 * one page right. The cancel button and the back key read the static fromPage and, for TYPE_EDIT,
 * call refreshList on Global.gSendLetterActivity. The right button always opens EvaluateActivity,
 * and cancel opens it when Global.evaluateFlag is set.
 */
package com.selnotor.photo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selnotor.EvaluateActivity;
import com.selnotor.LetterContentFragment;
import com.selnotor.R;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;

import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity {
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String LETTER_CONTENT = "letter_content";
    private static final String STATE_POSITION = "STATE_POSITION";
    
    private HackyViewPager mPager;
    private int pagerPosition;
    private TextView indicator;
    private TextView tvLeft, tvTitle, tvRight;
    
    private String letterContent = "";

    /**
     * Static, so it is shared by every instance and keeps whatever a caller last set until it is
     * changed; it is only ever compared with TYPE_EDIT.
     */
    public static String fromPage = "";
    public static String TYPE_EDIT = "edit";
    public static String TYPE_SHOW = "show";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        
        tvLeft=(TextView) findViewById(R.id.cancel_btn);
        tvLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (fromPage.equals(TYPE_EDIT)) {
					Global.gSendLetterActivity.refreshList();
				}
				// Opening EvaluateActivity here depends on the global flag, unlike the right
				// button, which opens it on every click.
				if(Global.evaluateFlag){
					Intent intent=new Intent(ImagePagerActivity.this, EvaluateActivity.class);
					startActivity(intent);
				}
				ImagePagerActivity.this.finish();
			}
		});
        tvTitle=(TextView) findViewById(R.id.title);
        tvTitle.setText("信件详情");
        tvRight=(TextView) findViewById(R.id.ok_btn);
        tvRight.setText("去评价");
        tvRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ImagePagerActivity.this, EvaluateActivity.class);
				startActivity(intent);
			}
		});

        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        letterContent = getIntent().getStringExtra(LETTER_CONTENT);
        
        mPager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(mAdapter);
        indicator = (TextView) findViewById(R.id.indicator);

        // The viewpager_indicator resource gets the 1-based page and the page count. With letter
        // text and 3 images, the first text reads page 1 of 4.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
        	@Override
            public void onPageScrollStateChanged(int state) {}
        	
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        	
            @Override
            public void onPageSelected(int position) {
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
            }
        });
        // A saved position wins over the intent index, so after recreation the pager returns to
        // the page last shown.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
  
        // The listener is registered before this jump, so a non-zero start index can still update
        // the indicator.
        mPager.setCurrentItem(pagerPosition);
  
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//对于返回键的拦截处理
    	// Back refreshes the edit screen like the cancel button but never opens
    	// EvaluateActivity.
    	if(KeyEvent.KEYCODE_BACK == event.getKeyCode()&&fromPage.equals(TYPE_EDIT)){
    		Global.gSendLetterActivity.refreshList();
    	}
    	return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate as the start page when the activity is recreated.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }
    
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ArrayList<String> fileList;
        
        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }
        
        @Override
        public int getCount() {
        	// The count is the number of URLs, plus one for the text page when letterContent is
        	// not empty. A null list gives 0 without text and 1 with it.
        	return CheckUtil.isEmpty(letterContent) ? ((fileList == null) ? 0 : fileList.size()) : ((fileList == null) ? 1 : fileList.size() + 1);
        }

        @Override
        public Fragment getItem(int position) {
        	Fragment fragment;
        	// With text present, page 0 is the text and page n shows image n-1: with 3 images,
        	// page 3 loads fileList.get(2).
        	if (!CheckUtil.isEmpty(letterContent)) {
        		if (position == 0) {
        			// The text is handed over through a static field set just before the fragment
        			// is created, not through fragment arguments.
        			LetterContentFragment.letterContent = letterContent;
            		fragment = new LetterContentFragment();
            	} else {
            		String url = fileList.get(position - 1);
    	            fragment = ImageDetailFragment.newInstance(url, position - 1);
            	}
        	} else {
        		String url = fileList.get(position);
	            fragment = ImageDetailFragment.newInstance(url, position);
        	}
        	
            return fragment;
        }
    }
}
