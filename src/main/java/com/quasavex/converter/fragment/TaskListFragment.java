/*
 * Keeps a queue of pending conversion tasks, shows them in a list and runs them one at a time
 * through ffmpeg. The list is loaded from shared preferences under one key and saved back whenever
 * it changes. startConvertList starts a worker thread that takes the first waiting task and calls
 * LibFfmpeg.demuxID3, while a handler poll reads ffmpeg progress every 500 ms and passes it to the
 * row listener and a status-bar notification. The worker reports the outcome to mHandler, which
 * moves completed tasks to the activity's finished list and restarts the queue after 500 ms.
 * isConverting and mCurrentTask are shared by the worker thread, the handler and the row buttons.
 */
package com.quasavex.converter.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarDeterminate;
import com.quasavex.converter.activity.AdManager;
import com.quasavex.converter.activity.MainActivity;
import com.quasavex.converter.entity.TaskItem;
import com.quasavex.converter.util.Share;
import com.quasavex.converter.widget.DeleteSnackBar;
import com.quasavex.converter.widget.DetailDialog;

import ffmpeg.ffmpeg.LibFfmpeg;

import java.util.ArrayList;

import rate.mobcells.Rate;

import tool.mp3.converter.R;

public class TaskListFragment extends Fragment {

    /**
     * Progress and error notifications use this one id, so each new notification replaces the
     * previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1155667;
    public static final int PROGRESS_UPDATE = 100;
    /**
     * Message codes that the worker thread sends to mHandler.
     */
    public static final int CONVERT_COMPLETE = 101;
    public static final int CONVERT_ERROR = 102;
    /**
     * The demuxID3 return value that counts as success; the worker treats any other value as a
     * failure.
     */
    public static final int CONVERT_OK = 0;

    /**
     * Preference key under which the whole pending list is stored and read back.
     */
    private static final String TASK_SYMBOL = "task_symbol";

    private TaskAdapter mTaskAdapter;
    private ArrayList<TaskItem> mTaskList;
    /**
     * True while a worker owns the queue. It is set by startConvertList and cleared by the
     * handler's delayed restart or by a worker that finds no waiting task, and it stops a second
     * worker from starting.
     */
    private boolean isConverting = false;
    private MainActivity mainInstance;
    private ListView mListView;
    private ImageView mTaskBg;
    private PopupWindow menuPopWindow;
    private DeleteSnackBar mDelSnackBar;
    /**
     * The task being converted. The worker thread writes it, and mHandler and the progress poll
     * read it; it is null when no waiting task was picked.
     */
    private TaskItem mCurrentTask;
    /**
     * Row index of the last pressed more button, read by the popup's delete and detail actions.
     */
    private int mSelectPosition = 0;

    private NotificationManager mNotificationManager = null;
    private RemoteViews remoteViews;

    /**
     * Stores the activity directly; onCreate replaces it with getActivity() anyway.
     */
    public TaskListFragment(MainActivity instance) {
        mainInstance = instance;
    }

    /** Used by the fragment manager when it restores the fragment; onCreate then sets mainInstance. */
    public TaskListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData and initNotification both need the attached activity. They run here so that
        // mTaskList and mTaskAdapter exist before onCreateView binds them.
        mainInstance = (MainActivity) getActivity();
        initData();
        initNotification();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the fragment container attaches the returned view.
        View taskFragment = inflater.inflate(R.layout.task_fragment, null);
        mListView = (ListView) taskFragment.findViewById(R.id.task_listview);
        mListView.setAdapter(mTaskAdapter);
        mTaskBg = (ImageView) taskFragment.findViewById(R.id.task_bg);
        // The empty-state image doubles as an add button: it shows an ad first and opens the add
        // dialog only from the ad callback.
        mTaskBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.showAd(getActivity(), new AdManager.AdShowListener() {
                    @Override
                    public void showFinish(int statusCode) {
                        mainInstance.showAddDialog();
                    }
                });
            }
        });

        // The image is shown only when the restored list is empty.
        if (mTaskList.size() <= 0) {
            mTaskBg.setVisibility(View.VISIBLE);
        } else {
            mTaskBg.setVisibility(View.GONE);
        }
        return taskFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public boolean isConverting() {
        return isConverting;
    }

    private void initNotification() {
        mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        remoteViews = new RemoteViews(getActivity().getPackageName(), R.layout.notification_layout);
    }

    /**
     * Needs onCreateView to have run, since it touches mTaskBg. If a conversion is already
     * running, startConvertList does nothing and the new task waits until the handler restarts the
     * queue after the current one ends.
     */
    public void addTaskToList(TaskItem task) {
        mTaskBg.setVisibility(View.GONE);
        mTaskList.add(task);
        mTaskAdapter.notifyDataSetChanged();
        Share.saveToPrereference(getActivity(), TASK_SYMBOL, mTaskList);
        startConvertList();
    }

    /**
     * Reads the saved tasks into a fresh list before the adapter is made, so the adapter's first
     * count includes them.
     */
    private void initData() {
        mTaskList = new ArrayList<TaskItem>();
        Share.readFromPrereference(getActivity(), TASK_SYMBOL, mTaskList);
        mTaskAdapter = new TaskAdapter();
        initPopupMenus();
    }

    private void initPopupMenus() {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.popup_menu, null);
        menuPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Index 0 is delete and index 1 is details; onItemClick relies on this order.
        final String[] options = new String[] { getString(R.string.delete_pop), getString(R.string.detail) };
        ListView lv = (ListView) contentView.findViewById(R.id.list_menu);
        lv.setAdapter(new ArrayAdapter(getActivity(), R.layout.popup_menu_item, options));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuPopWindow.dismiss();
                // Delete asks for confirmation first. The removal runs in the snack bar callback,
                // which rechecks mSelectPosition against the current size because the list can
                // shrink while the bar is shown.
                if (position == 0) {
                    mDelSnackBar = new DeleteSnackBar(getActivity(), getActivity().getResources().getString(R.string.remove_tips), "yes", "no", false, new DeleteSnackBar.OnResultClickListener() {
                        @Override
                        public void onResult(boolean isChecked) {
                            if (mSelectPosition >= 0 && mSelectPosition < mTaskList.size()) {
                                TaskItem item = mTaskList.get(mSelectPosition);
                                // Removing a running task also cancels the ffmpeg process.
                                if (item.getStatus() == TaskItem.TASK_STATUS_CONVERTING) {
                                    LibFfmpeg.cancelProcess();
                                }
                                mTaskList.remove(mSelectPosition);
                                mTaskAdapter.notifyDataSetChanged();

                                if (mTaskList.size() <= 0) {
                                    mTaskBg.setVisibility(View.VISIBLE);
                                }

                                // Saves after every removal so the stored list matches the shown
                                // one.
                                Share.saveToPrereference(getActivity(), TASK_SYMBOL, mTaskList);
                            }
                        }
                    });
                    mDelSnackBar.show();
                } else {
                    // Any index other than 0 opens the detail dialog for the selected task.
                    new DetailDialog(getActivity(), mTaskList.get(mSelectPosition)).show();
                }
            }
        });
        menuPopWindow.setBackgroundDrawable(null);
        menuPopWindow.setTouchable(true);
        menuPopWindow.setOutsideTouchable(true);
        menuPopWindow.setFocusable(true);
        menuPopWindow.setContentView(contentView);
        // A touch on the popup's own content view dismisses it and consumes the event.
        menuPopWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                menuPopWindow.setFocusable(false);
                menuPopWindow.dismiss();
                return true;
            }
        });
        // Any key on the menu list closes the popup; returning false leaves the key to normal
        // handling.
        lv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                menuPopWindow.dismiss();
                return false;
            }
        });
    }

    /**
     * Dismissing first lets the same popup move to a new anchor when another row's button is
     * pressed. The y offset of minus 30 dp lifts it over the button.
     */
    public void showPopupMenus(View v) {
        menuPopWindow.dismiss();
        menuPopWindow.setFocusable(true);
        menuPopWindow.showAsDropDown(v, 0, -Rate.dp2px(getActivity(), 30));
    }

    /**
     * Binds rows directly to mTaskList, so each change to that list is followed by
     * notifyDataSetChanged on the handler's thread.
     */
    public class TaskAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public TaskAdapter() {
            mInflater = getActivity().getLayoutInflater();
        }

        public int getCount() {
            return mTaskList.size();
        }

        public Object getItem(int position) {
            // Returns null for positions past the end instead of throwing.
            return mTaskList.size() > position ? mTaskList.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Row views are inflated and their children looked up once, then cached in a
            // ViewHolder stored as the view's tag; recycled views reuse it.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.task_card, null);
                viewHolder = new ViewHolder();
                viewHolder.formateImage = (ImageView) convertView.findViewById(R.id.pic);
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.file_name);
                viewHolder.progerssPencent = (TextView) convertView.findViewById(R.id.progerss_pencent);
                viewHolder.progressMsg = (TextView) convertView.findViewById(R.id.progress_msg);
                viewHolder.progerssBar = (ProgressBarDeterminate) convertView.findViewById(R.id.convert_progress_determinate);
                viewHolder.moreBtn = (ImageView) convertView.findViewById(R.id.more_btn);
                viewHolder.cmdBtn = (ImageView) convertView.findViewById(R.id.cmd_btn);
                // The bar's range is 0 to 100, matching the percent values the poll and the
                // handler send.
                viewHolder.progerssBar.setMax(100);
                viewHolder.moreBtn.setOnClickListener(moreBtnClickListener);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final TaskItem taskItem = mTaskList.get(position);
            // Each bind gives the task an id of position plus 100 and tags the row's bar with it.
            // The update listener compares the two, so a recycled row stops receiving the old
            // task's updates. For example, a view moved from position 0 to position 3 gets tag 103
            // while the old task keeps id 100, so that task's updates are dropped.
            final int tId = position + 100;
            taskItem.setId(tId);
            viewHolder.progerssBar.setTag(tId);
            // moreBtn carries its row position for moreBtnClickListener.
            viewHolder.moreBtn.setTag(position);
            // Picks a drawable named after the lower-cased destination format, so the format "MP3"
            // looks up format_mp3.
            int id = getResources().getIdentifier("format_" + taskItem.getDestFormat().toLowerCase(), "drawable", getActivity().getPackageName());
            viewHolder.formateImage.setImageResource(id);
            viewHolder.nameTextView.setText(taskItem.getDestFileName());

            // Converting and completed rows are left to the update listener.
            switch (taskItem.getStatus()) {
                case TaskItem.TASK_STATUS_ERROR:
                    viewHolder.progerssPencent.setText(R.string.error);
                    viewHolder.progerssBar.setProgress(0);
                    viewHolder.cmdBtn.setImageResource(R.drawable.start);
                    break;
                case TaskItem.TASK_STATUS_WAITING:
                    viewHolder.progerssPencent.setText(R.string.waiting);
                    viewHolder.progerssBar.setProgress(0);
                    viewHolder.cmdBtn.setImageResource(R.drawable.stop);
                    break;
                case TaskItem.TASK_STATUS_CONVERTING:
                    break;
                case TaskItem.TASK_STATUS_SUSPEND:
                    viewHolder.progerssPencent.setText(R.string.suspend);
                    viewHolder.progerssBar.setProgress(0);
                    viewHolder.cmdBtn.setImageResource(R.drawable.start);
                    break;
                case TaskItem.TASK_STATUS_COMPLETED:
                    break;

                default:
                    break;
            }

            // Reset to the default text on every bind; the listener overwrites it on the next
            // update.
            viewHolder.progressMsg.setText(R.string.default_msg);
            taskItem.setOnUpdateListener(new TaskItem.OnUpdateListener() {
                @Override
                public void onUpdate(int progress, String msg) {
                    if (taskItem.getId() == (Integer) viewHolder.progerssBar.getTag()) {
                        // Updates pass while the task is converting, or when progress is 100 or
                        // more, or negative. The worker sets COMPLETED before the handler sends
                        // 100, so the second test is what lets the final completion and the -1
                        // error or suspend updates through.
                        if (taskItem.getStatus() == TaskItem.TASK_STATUS_CONVERTING || progress >= 100
                                || progress < 0) {
                            // -1 marks a failed or suspended run: the bar drops to 0 and the
                            // percent field shows the message text instead of a number.
                            if (progress == -1) { // error
                                viewHolder.progerssBar.setProgress(0);
                                viewHolder.progerssPencent.setText(msg);
                            } else {
                                viewHolder.progerssBar.setProgress(progress);
                                viewHolder.progerssPencent.setText(String.valueOf(progress) + "%");
                            }
                            viewHolder.progressMsg.setText(msg);
                        }
                    }
                }
            });

            viewHolder.moreBtn.setOnClickListener(moreBtnClickListener);
            viewHolder.cmdBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Completed tasks ignore the button. A waiting task becomes suspended, and a
                    // suspended or failed one becomes waiting again. The queue is started only
                    // when idle, because a running worker reaches the task when the handler
                    // restarts the queue.
                    if (taskItem.getStatus() != TaskItem.TASK_STATUS_COMPLETED) { // not complete task
                        // Running task: cancel ffmpeg and mark it suspended. The worker then
                        // reports CONVERT_ERROR, which keeps it suspended.
                        if (taskItem.getStatus() == TaskItem.TASK_STATUS_CONVERTING) {
                            LibFfmpeg.cancelProcess();
                            taskItem.setStatus(TaskItem.TASK_STATUS_SUSPEND);
                            viewHolder.cmdBtn.setImageResource(R.drawable.start);
                        } else if (taskItem.getStatus() == TaskItem.TASK_STATUS_WAITING) {
                            taskItem.setStatus(TaskItem.TASK_STATUS_SUSPEND);
                            viewHolder.cmdBtn.setImageResource(R.drawable.start);
                        } else { // suspend or error task
                            taskItem.setStatus(TaskItem.TASK_STATUS_WAITING);
                            viewHolder.cmdBtn.setImageResource(R.drawable.stop);
                            if (!isConverting) {
                                startConvertList();
                            }
                        }

                        // An ad is requested after every state change; its callback does nothing.
                        AdManager.showAd(getActivity(), new AdManager.AdShowListener() {
                            @Override
                            public void showFinish(int statusCode) {
                            }
                        });
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {
            ImageView formateImage;
            TextView nameTextView;
            TextView progressMsg;
            TextView progerssPencent;
            ProgressBarDeterminate progerssBar;
            ImageView moreBtn;
            ImageView cmdBtn;
        }
    }

    /**
     * Shared by all rows; it reads the row position from the tag set in getView.
     */
    private View.OnClickListener moreBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSelectPosition = (Integer) v.getTag();
            showPopupMenus(v);
        }
    };

    /**
     * Reuses the single remoteViews and notification id, so the status bar keeps one entry that is
     * rewritten on each call. Tapping it opens MainActivity, and auto-cancel removes it.
     */
    public void sendProgressNotification(String title, int progress) {
        Notification progressNotification = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.progress, String.valueOf(progress) + "%");
        remoteViews.setProgressBar(R.id.progressbar, 100, progress, false);
        progressNotification.contentView = remoteViews;
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(),
                0, new Intent(getActivity(), MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        progressNotification.contentIntent = pendingIntent;
        progressNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(TaskListFragment.NOTIFICATION_ID, progressNotification);

    }

    public void sendErrorNotification(String title) {
        // Uses the same layout as the progress notification, with the title prefixed, the percent
        // cleared and the bar at 0.
        Notification progressNotification = new Notification(R.drawable.ic_launcher, "Convert error: " + title, System.currentTimeMillis());
        remoteViews.setTextViewText(R.id.title, "Convert error: " + title);
        remoteViews.setTextViewText(R.id.progress, "");
        remoteViews.setProgressBar(R.id.progressbar, 100, 0, false);
        progressNotification.contentView = remoteViews;
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(),
                0, new Intent(getActivity(), MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        progressNotification.contentIntent = pendingIntent;
        progressNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(TaskListFragment.NOTIFICATION_ID, progressNotification);
    }

    /**
     * Created at field initialization with no looper argument, so it handles messages on the
     * looper of the thread that builds the fragment. The worker thread reaches the UI only through
     * this handler.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONVERT_COMPLETE:
                    // Completed tasks are removed below, which shifts positions, so an open menu
                    // or delete bar that relies on mSelectPosition is closed first.
                    menuPopWindow.dismiss();
                    if (mDelSnackBar != null && mDelSnackBar.isShowing()) {
                        mDelSnackBar.dismiss();
                    }
                    // Progress 100 passes the listener's filter even though the status is already
                    // COMPLETED.
                    if (mCurrentTask != null && mCurrentTask.getOnUpdateListener() != null) {
                        mCurrentTask.getOnUpdateListener().onUpdate(100, getActivity().getResources().getString(R.string.complete));
                    }
                    if (mCurrentTask != null) {
                        sendProgressNotification(mCurrentTask.getDestFileName() + "." + mCurrentTask.getDestFormat(), 100);
                    }
                    // Cleared so that a late poll finds no task; the next worker sets it again
                    // when it picks a waiting task.
                    mCurrentTask = null;
                    // Moves every completed task to the finished list. Decrementing i
                    // after a removal keeps the next element from being skipped.
                    for (int i = 0; i < mTaskList.size(); i++) {
                        if (mTaskList.get(i).getStatus() == TaskItem.TASK_STATUS_COMPLETED) {
                            mainInstance.appendFinishTask(mTaskList.get(i));
                            mTaskList.remove(i);
                            i--;
                        }
                    }
                    mTaskAdapter.notifyDataSetChanged();
                    // Saved after completed tasks leave the list, so only unfinished ones are
                    // restored later.
                    Share.saveToPrereference(getActivity(), TASK_SYMBOL, mTaskList);
                    // isConverting stays true during the 500 ms wait, so a resume button cannot
                    // start a second worker. When the list is empty, the queue stops and the
                    // empty-state image returns.
                    if (mTaskList.size() > 0) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isConverting = false;
                                startConvertList();
                            }
                        }, 500);
                    } else {
                        isConverting = false;
                        mTaskBg.setVisibility(View.VISIBLE);
                    }
                    break;

                case CONVERT_ERROR:
                    if (mCurrentTask != null && mCurrentTask.getOnUpdateListener() != null) {
                        String tip;
                        // A task suspended by its row button reports the suspend text instead of
                        // the error text; both cases use progress -1.
                        if (mCurrentTask.getStatus() == TaskItem.TASK_STATUS_SUSPEND) {
                            tip = getActivity().getResources().getString(R.string.suspend);
                            mCurrentTask.getOnUpdateListener().onUpdate(-1, tip);
                        } else {
                            tip = getActivity().getResources().getString(R.string.error);
                            mCurrentTask.getOnUpdateListener().onUpdate(-1, tip);
                        }
                    }
                    if (mCurrentTask != null) {
                        sendErrorNotification(mCurrentTask.getDestFileName() + "." + mCurrentTask.getDestFormat());
                    }
                    // Retries the queue even after an error. The failed or suspended task is not
                    // waiting, so the next waiting one runs.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isConverting = false;
                            startConvertList();
                        }
                    }, 500);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Does nothing while a worker is already running. Otherwise it starts one worker for one task;
     * the next task starts only when mHandler restarts the queue after this one reports.
     */
    private void startConvertList() {
        if (!isConverting) {
            isConverting = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mCurrentTask = null;
                    // Scans in list order and takes the first waiting task, so tasks run in the
                    // order they were added, skipping suspended and failed ones.
                    for (int i = 0; i < mTaskList.size(); i++) {
                        if (mTaskList.get(i).getStatus() == TaskItem.TASK_STATUS_WAITING) {
                            mCurrentTask = mTaskList.get(i);
                            break;
                        }
                    }

                    if (mCurrentTask != null) {
                        mCurrentTask.setStatus(TaskItem.TASK_STATUS_CONVERTING);
                        // The output path is built by plain concatenation: path "/sdcard/out/",
                        // name "song" and format "mp3" give "/sdcard/out/song.mp3", so getDestPath
                        // must end in a separator. A bitrate of 128 is passed as "128k".
                        int ret = LibFfmpeg.demuxID3(mCurrentTask.getSourceFile(),
                                mCurrentTask.getDestPath() + mCurrentTask.getDestFileName() + "." + mCurrentTask.getDestFormat(),
                                mCurrentTask.getBitrate() + "k",
                                mCurrentTask.getMetaTitle(),
                                mCurrentTask.getMetaAlbum(),
                                mCurrentTask.getMetaAtrist());

                        // The message is built on the worker thread but handled on mHandler's
                        // looper.
                        Message msg = mHandler.obtainMessage();
                        if (ret == CONVERT_OK) {
                            // Marked COMPLETED before the message is sent, so the handler's loop
                            // moves the task to the finished list.
                            mCurrentTask.setStatus(TaskItem.TASK_STATUS_COMPLETED);
                            msg.what = CONVERT_COMPLETE;
                        } else {
                            // A task suspended by the row button stays suspended rather
                            // than becoming an error, so CONVERT_ERROR shows the suspend tip for
                            // it and it is not retried until resumed.
                            if (mCurrentTask.getStatus() != TaskItem.TASK_STATUS_SUSPEND) {
                                mCurrentTask.setStatus(TaskItem.TASK_STATUS_ERROR);
                            }
                            msg.what = CONVERT_ERROR;
                        }
                        msg.sendToTarget();
                    } else {
                        // With no waiting task no message is sent, so the worker thread clears the
                        // flag itself.
                        isConverting = false;
                    }
                }
            }).start();

            // Polls progress 200 ms after start, then every 500 ms. The poll stops by itself once
            // nothing is converting or the current task stops converting.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isConverting && mCurrentTask != null && mCurrentTask.getStatus() == TaskItem.TASK_STATUS_CONVERTING) {
                        // The progress string is split on commas: field 0 is the message and field
                        // 1 the percent, so "abc,42" gives progress 42 and message "abc". An
                        // unparsable percent leaves progress at 0, and a string with fewer than
                        // two fields skips this update.
                        String[] msgs = LibFfmpeg.getDemuxProgress().split(",");
                        if (msgs.length >= 2) {
                            int progress = 0;
                            try {
                                progress = Integer.parseInt(msgs[1]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (mCurrentTask != null && mCurrentTask.getOnUpdateListener() != null) {
                                mCurrentTask.getOnUpdateListener().onUpdate(progress, msgs[0]);
                            }
                            if (mCurrentTask != null) {
                                sendProgressNotification(mCurrentTask.getDestFileName() + "." + mCurrentTask.getDestFormat(), progress);
                            }
                        }
                        // Reschedules only inside the check, so the poll ends as soon as the check
                        // fails.
                        mHandler.postDelayed(this, 500);
                    }
                }
            }, 200);
        }
    }
}
