/*
 * Shows the finished conversion tasks and keeps the list saved through Share under the key
 * "finish_obj". onCreate loads the saved list and builds the adapter, then onCreateView binds it
 * and shows the empty-list background when nothing was loaded. addTaskToList puts a new task at
 * the top. Each row's play button opens the output file in an audio player after the ad callback,
 * and its delete button asks through a snackbar before dropping the entry and perhaps the file.
 * Every change to the list is followed by a save of the whole list.
 */
package com.quasavex.converter.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.quasavex.converter.activity.AdManager;
import com.quasavex.converter.activity.AdManager.AdShowListener;
import com.quasavex.converter.entity.TaskItem;
import com.quasavex.converter.util.Share;
import com.quasavex.converter.widget.DeleteSnackBar;

import java.io.File;
import java.util.ArrayList;

import tool.mp3.converter.R;

public class FinishListFragment extends Fragment {
	private static final String FINISH_SYMBOL = "finish_obj";
	private ListView mListView;
	private TaskAdapter mTaskAdapter;
	private ArrayList<TaskItem> mTaskList;
	private ImageView mFinishBg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, which needs both the list and the adapter built here.
		initData();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View finishFragment = inflater.inflate(R.layout.finished_fragment, null);
		mListView = (ListView) finishFragment.findViewById(R.id.task_listview);
		mListView.setAdapter(mTaskAdapter);
		mFinishBg = (ImageView) finishFragment.findViewById(R.id.finish_bg);
		if (mTaskList.size() <= 0)
		{
			mFinishBg.setVisibility(View.VISIBLE);
		}
		else
		{
			mFinishBg.setVisibility(View.GONE);
		}
		return finishFragment;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initData(){
		mTaskList = new ArrayList<TaskItem>();
		Share.readFromPrereference(getActivity(), FINISH_SYMBOL, mTaskList);
		mTaskAdapter = new TaskAdapter();
	}
	
	/**
	 * Only valid after onCreateView, since it uses mFinishBg; the newest task goes to index 0 so
	 * it shows first, and the whole list is then saved again.
	 */
	public void addTaskToList(TaskItem task){
		mFinishBg.setVisibility(View.GONE);
		mTaskList.add(0,task);
		mTaskAdapter.notifyDataSetChanged();
		Share.saveToPrereference(getActivity(), FINISH_SYMBOL, mTaskList);
	}
	
	public class TaskAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public TaskAdapter(){
			// Reads getActivity(), so the adapter can only be built while the fragment is
			// attached, as it is in onCreate.
			mInflater = getActivity().getLayoutInflater();
		}
		@Override
		public int getCount() {
			return mTaskList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null instead of throwing for a position past the end.
			return mTaskList.size()>position?mTaskList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.finish_card, null);
				holder = new ViewHolder();
				holder.formateImage = (ImageView) convertView.findViewById(R.id.pic);
				holder.nameTextView = (TextView) convertView.findViewById(R.id.file_name);
				holder.bitrateTextView = (TextView) convertView.findViewById(R.id.bitrate);
				holder.sizeTextView = (TextView) convertView.findViewById(R.id.size);
				holder.pathTextView = (TextView) convertView.findViewById(R.id.file_path);
				holder.delBtn = (ButtonFlat) convertView.findViewById(R.id.btn_delete);
				holder.playBtn = (ImageView) convertView.findViewById(R.id.play_btn);
				// Listeners are set once per inflated row; the row's current data reaches them
				// through the button tags set below on every bind, because recycled rows show
				// other tasks.
				holder.playBtn.setOnClickListener(playClickListener);
				holder.delBtn.setOnClickListener(delClickListener);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final TaskItem taskItem = mTaskList.get(position);
			
			// The icon is looked up by name, e.g. format "MP3" gives drawable "format_mp3";
			// getIdentifier returns 0 when no such drawable exists.
			holder.formateImage.setImageResource(getResources().getIdentifier("format_"+taskItem.getDestFormat().toLowerCase(), "drawable", getActivity().getPackageName()));
			holder.nameTextView.setText(taskItem.getDestFileName());
			holder.bitrateTextView.setText(taskItem.getBitrate()+"kb/s");
			// Plain concatenation, so destPath must end with a separator: "/sdcard/out/" + "song"
			// + "." + "mp3".
			String filePath = taskItem.getDestPath()+taskItem.getDestFileName()+"."+taskItem.getDestFormat();
			holder.pathTextView.setText(filePath);
			holder.playBtn.setTag(filePath);
			holder.delBtn.setTag(Integer.valueOf(position));
			File file = new File(filePath);
			// The size stays blank when the output file is gone or unreadable.
			if(file != null && file.exists() && file.canRead()){
				holder.sizeTextView.setText(Share.getFormatedFileSize(file.length()));
			} else {
				holder.sizeTextView.setText("");
			}
			
			return convertView;
		}
		
		private class ViewHolder{
			ImageView formateImage;
			TextView nameTextView;
			TextView bitrateTextView;
			TextView sizeTextView;
			TextView pathTextView;
			ButtonFlat delBtn;
			ImageView playBtn;
		}
		
    }

	
	private OnClickListener playClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final String path = (String) v.getTag();
			// Playback starts only inside the ad callback, whatever code it reports; an empty or
			// missing path opens nothing.
			AdManager.showAd(getActivity(), new AdShowListener() {
				@Override
				public void showFinish(int code) {
					if (path != null && !path.equals("")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						Uri uri = Uri.fromFile(new File(path));
						intent.setDataAndType(uri, "audio/*");
						getActivity().startActivity(intent);
					}
				}
			});
		}
	};
	
	private OnClickListener delClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final int pos = (Integer) v.getTag();
			// The tag is the position set at bind time and is checked against the current size
			// before use.
			if (pos >= 0 && pos < mTaskList.size()) {
				// The entry is taken now: rows may move while the bar asks.
				final TaskItem item = mTaskList.get(pos);
				new DeleteSnackBar(getActivity(), 
						getActivity().getResources().getString(R.string.remove_tips), 
						"yes" , "no" ,
						true , 
						new DeleteSnackBar.OnResultClickListener() {
				
							@Override
							public void onResult(boolean isRemove) {
								
								// remove(Object) relies on equals, which TaskItem does not
								// override, so this drops exactly the captured entry. It runs
								// whatever the answer is; isRemove only decides whether the file
								// is deleted too.
								mTaskList.remove(item);
								mTaskAdapter.notifyDataSetChanged();
								
								if (mTaskList.size() <= 0) {
									mFinishBg.setVisibility(View.VISIBLE);
								}
								// also remove the converted file from storage
								if (isRemove){
									File file = new File(item.getDestPath()+item.getDestFileName()+"."+item.getDestFormat());
									if (file.exists()) {
										try {
											file.delete();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
								// The saved list is overwritten with the shortened one, so the
								// entry stays gone after a restart.
								Share.saveToPrereference(getActivity(), FINISH_SYMBOL, mTaskList);
							}
				}).show();
			}
		}
	};
}
