/*
 * Main screen with two tabs, pending tasks and finished tasks, each held by a fragment that the
 * pager adapter creates and records in mFragments. Startup first resolves the default audio output
 * folder into Share's static fields, then builds views and listeners. The add and settings buttons
 * first pass through an interstitial via AdManager and open their dialog in its callback, whether
 * or not an ad was shown. A new task from the add dialog goes to the task fragment, and
 * appendFinishTask lets other code put a finished task into the second tab. Back shows a rating
 * dialog whose buttons keep the app in the background while a conversion runs.
 */
package com.quasavex.converter.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.gc.materialdesign.views.ButtonFloatSmall;
import com.gc.materialdesign.views.ButtonIcon;
import com.mobcells.CellsView;
import com.mobcells.MobCells;
import com.mobcells.UpdateViewsListeners;
import com.umeng.analytics.MobclickAgent;
import com.quasavex.converter.entity.TaskItem;
import com.quasavex.converter.fragment.FinishListFragment;
import com.quasavex.converter.fragment.TaskListFragment;
import com.quasavex.converter.util.Share;
import com.quasavex.converter.widget.AddTaskDialog;
import com.quasavex.converter.widget.SettingDialog;

import java.io.File;

import rate.mobcells.Rate;
import rate.mobcells.SSButtonPressListener;

import tool.mp3.converter.R;

public class MainActivity extends FragmentActivity {

	public static final int PROGRESS_UPDATE = 100;
	public static final int CONVERT_ERROR = 101;
	public static final int CONVERT_OK = 0;
	public static final int CONVERTING = -1000;

	private ViewPager mViewPager;
	private PagerSlidingTabStrip mTabs;

	/**
	 * Index 0 holds the TaskListFragment and index 1 the FinishListFragment; entries stay null
	 * until the pager creates or restores them.
	 */
	private Fragment mFragments[] = new Fragment[2];

	private ButtonFloatSmall mAddBtn;
	private MyPagerAdapter mAdapter;

	private CellsView cellsView;
	private ButtonIcon mGiftBtn;
	private TextView mGiftCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Runs first so the output folder settings are set before any fragment or dialog reads
		// them.
		initSetting();
		initView();
		initListener();

	}

	@Override
	protected void onResume() {
		MobCells.onResume(this, cellsView);
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobCells.onPause(this);
		MobclickAgent.onPause(this);
	}

	private void initSetting() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File sdDir = Environment.getExternalStorageDirectory();
			// The default output is a video_audio/audio folder on external storage, created here
			// if absent.
			Share.ORITINAL_DEFAULT_OUTPUT_FORLDER = sdDir + "/video_audio/audio/";
			
			File destDir = new File(Share.ORITINAL_DEFAULT_OUTPUT_FORLDER);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
		} else {
			// With no mounted storage, the empty path forces output next to the source video, see
			// below.
			Share.ORITINAL_DEFAULT_OUTPUT_FORLDER = "";
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
	    // A saved folder preference overrides the default; the status value defaults to 0 when
	    // never saved.
	    Share.sCurrentDefaultPath =  settings.getString("output_folder_default",	Share.ORITINAL_DEFAULT_OUTPUT_FORLDER);
	    Share.sOutputPathStats = settings.getInt("output_folder_status", 0);
	    
		// An empty path, whether from missing storage or from the saved preference, means output
		// must go beside the video.
		if (Share.sCurrentDefaultPath.equals("")) {
	    	Share.OUTPUT_FOURCE_SAME_AS_VIDEO = true;
	    } else {
	    	Share.OUTPUT_FOURCE_SAME_AS_VIDEO = false;
	    }
	}
	
	private void initView() {
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mAddBtn = (ButtonFloatSmall) findViewById(R.id.add);

		mAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);

		mTabs.setViewPager(mViewPager);
		mTabs.setIndicatorColor(getResources().getColor(R.color.indicator));
		mTabs.setTextSize(Rate.dp2px(this, 14));
		mGiftCount = (TextView) findViewById(R.id.gift_count);
		mGiftBtn = (ButtonIcon) findViewById(R.id.img_gift);
		
		// cellsView must exist before initListener registers its update listener on it.
		if (cellsView == null)
			cellsView = new CellsView(this);

	}
	
	@Override
	public void onBackPressed() {
		Rate.showRateDialog(MainActivity.this, true, new SSButtonPressListener() {
			
			@Override
			public void onPress(Dialog dialog) {
				// mFragments[0] stays null until the pager first instantiates position 0.
				if (mFragments[0] != null && ((TaskListFragment)mFragments[0]).isConverting()) {
					// While a conversion runs, the task is sent to the background instead of being
					// finished, so the activity is not destroyed mid-conversion.
					MainActivity.this.moveTaskToBack(true);
				} else {
					finish();
				}
			}
		}, new SSButtonPressListener() {
			
			@Override
			public void onPress(Dialog dialog) {
				if (mFragments[0] != null && ((TaskListFragment)mFragments[0]).isConverting()) {
					MainActivity.this.moveTaskToBack(true);
				} else {
					finish();
				}
			}
		}, null);
	}

	private void initListener() {
		ButtonIcon settingBtn = (ButtonIcon) findViewById(R.id.setting_btn);
		settingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The settings dialog opens in the callback for any status code, so it appears
				// after the ad closes or at once when none is shown.
				AdManager.showAd(MainActivity.this, new AdManager.AdShowListener() {

					@Override
					public void showFinish(int statusCode) {
						SettingDialog settingDialog = new SettingDialog(
								MainActivity.this);
						settingDialog.show();
					}
				});
			}

		});

		mAddBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				AdManager.showAd(MainActivity.this, new AdManager.AdShowListener() {

					@Override
					public void showFinish(int statusCode) {
						showAddDialog();
					}
				});
				
				
			}

		});
		
		// The listener shows the gift count badge only for a positive count and hides it for zero
		// or less.
		cellsView.setUpdateViewsListeners("MobCells",new UpdateViewsListeners() {
 			
 			@Override
 			public void updateViews(boolean flag, int count) {
 				if(count>0){
 					mGiftCount.setText(count+"");
 					mGiftCount.setVisibility(View.VISIBLE);
 				}else {
 					mGiftCount.setVisibility(View.GONE);
 				}
 			}
 		});
         
 		mGiftBtn.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				CellsView.onClick("MobCells", MainActivity.this);
 			}
 		});
	}

	private AddTaskDialog mAddTaskDialog;

	/**
	 * The dialog is kept in a field so onActivityResult can hand the picked video to it.
	 */
	public void showAddDialog() {
		mAddTaskDialog = new AddTaskDialog(this);
		mAddTaskDialog.setOnAcceptButtonClickListener(new AddTaskDialog.OnResultListener() {

			@Override
			public void onResult(TaskItem task) {
				appendNewTask(task);
			}
		});

		mAddTaskDialog.show();
	}

	private void appendNewTask(TaskItem task) {
		// A task added before the pager has created the first tab is dropped.
		if (mFragments[0] != null)
			((TaskListFragment) mFragments[0]).addTaskToList(task);
	}

	public void appendFinishTask(TaskItem task) {
		if (mFragments[1] != null)
			((FinishListFragment) mFragments[1]).addTaskToList(task);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The titles array sets the page count, so positions 0 and 1 match the two mFragments
		 * slots.
		 */
		private final String[] titles = { "Task", "Finished" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment ret;
			// Any position other than 0 yields the finished-list fragment.
			if (position == 0) {
				if (mFragments[0] == null)
					mFragments[0] = new TaskListFragment(MainActivity.this);
				ret = mFragments[0];
			} else {
				if (mFragments[1] == null)
					mFragments[1] = new FinishListFragment();

				ret = mFragments[1];
			}

			return ret;
		}

		/** Also keeps the fragments that the fragment manager restores without calling getItem. */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return mFragments[position] = (Fragment) super.instantiateItem(container, position);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for the video pick passes its Uri to the most recent add-task
		// dialog. Nothing happens if no dialog has been shown.
		if (resultCode == Activity.RESULT_OK && requestCode == AddTaskDialog.REQUEST_PICK_VIDEO) {
			Uri uri = data.getData();
			if (mAddTaskDialog != null)
				mAddTaskDialog.setSelectedData(uri);
		}
	}
}
