/*
 * Lets the user walk the folder tree, starting at the default output folder or at external
 * storage. openFolder replaces the listed subfolders and refreshes the adapter. Rows open deeper,
 * Up opens the parent, and Accept returns the current folder's path ending in a separator.
 * onCreate has to set txCurrentPath and mAdapter before the first openFolder call, because
 * openFolder uses both.
 */
package com.quasavex.converter.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quasavex.converter.entity.FolderItem;
import com.quasavex.converter.util.Share;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import tool.mp3.converter.R;

/**
 * Browses the folders from the current default output folder (or the external storage root);
 * Accept hands back the folder shown, ending with a separator.
 */
public class FolderBroswerDialog extends AnimatedDialog {

	public FolderBroswerDialog(Context context) {
		super(context, R.layout.dialog_folder_browser);
	}

	OnResultListener onResultListener;
	File mCurrentFolder;
	TextView txCurrentPath;
	ArrayList<FolderItem> mFolders = new ArrayList<FolderItem>();
	ArrayAdapter<FolderItem> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		txCurrentPath = (TextView) findViewById(R.id.current_path);
		ListView listView = (ListView) findViewById(R.id.folder_list);
		// getView shows each FolderItem's name instead of its toString().
		mAdapter = new ArrayAdapter<FolderItem>(context, android.R.layout.simple_list_item_1, mFolders) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setText(getItem(position).getFolderName());
				return row;
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openFolder(new File(mFolders.get(position).getFolderPath()));
			}
		});
		findViewById(R.id.button_up).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the file system root there is no parent, so Up does nothing.
				if (mCurrentFolder.getParentFile() != null) {
					openFolder(mCurrentFolder.getParentFile());
				}
			}
		});
		findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				String path = mCurrentFolder.getAbsolutePath();
				// For example, "/sdcard/Music" becomes "/sdcard/Music/", while "/" already ends
				// with a separator and is returned unchanged.
				if (!path.endsWith(File.separator)) {
					path += File.separator;
				}
				if (onResultListener != null) {
					onResultListener.onResult(path);
				}
			}
		});
		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		File start = new File(Share.sCurrentDefaultPath);
		// An empty or missing default folder falls back to the external storage root.
		if (Share.sCurrentDefaultPath.equals("") || !start.isDirectory()) {
			start = Environment.getExternalStorageDirectory();
		}
		openFolder(start);
	}

	private void openFolder(File folder) {
		mCurrentFolder = folder;
		txCurrentPath.setText(folder.getAbsolutePath());
		mFolders.clear();
		// listFiles returns null for a folder that cannot be read, which leaves the list empty.
		File[] files = folder.listFiles();
		if (files != null) {
			// Files sort by their path names, so the subfolders appear in name order.
			Arrays.sort(files);
			for (File file : files) {
				// Only visible directories are listed; files and hidden folders are left out.
				if (file.isDirectory() && !file.isHidden()) {
					FolderItem item = new FolderItem();
					item.setFolderName(file.getName());
					item.setFolderPath(file.getAbsolutePath());
					mFolders.add(item);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	public void setOnAcceptButtonClickListener(OnResultListener onResultListener) {
		this.onResultListener = onResultListener;
	}

	public interface OnResultListener {
		public void onResult(String path);
	}
}
