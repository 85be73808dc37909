/*
 * Describes one audio conversion task: source file, destination folder, name and format, tag
 * metadata, bitrate and a status code. toString flattens the nine saved fields into one record
 * joined by SPLITER, and initWithObjectStr parses such a record back, so both must keep the same
 * field order. The numeric id and the update listener exist only at runtime and are never written
 * to the record.
 */
package com.quasavex.converter.entity;

public class TaskItem{
	/**
	 * Joins the records of a saved list (see Share); the fields of one record are joined with
	 * SPLITER.
	 */
	public static final String OBJ_SPLITER = "#@#";
	public static final String SPLITER = "@@@";
	
	public static final int TASK_STATUS_CONVERTING = 1;
	public static final int TASK_STATUS_WAITING = 0;
	public static final int TASK_STATUS_SUSPEND = 2;//converting interrupted, to be continued
	public static final int TASK_STATUS_COMPLETED = 3;
	public static final int TASK_STATUS_ERROR = -1;
	
	/** for converting task**/
	
	private int id = 0;
	private String sourceFile = "";
	private String destPath = "";
	private String destFileName = "";
	private String destFormat = "";
	private String metaTitle = "";
	private String metaAtrist = "";
	private String metaAlbum = "";
	/**
	 * Bitrate in kb/s as the list rows show it; 96 is also the fallback when a stored bitrate
	 * cannot be parsed.
	 */
	private int bitrate = 96;
	private int status = TASK_STATUS_WAITING;
	private OnUpdateListener onUpdateListener = null;
	
	/**
	 * For a blank string it returns false and leaves the object untouched. With fewer than nine
	 * fields it returns false after resetting only id and listener. Fields past the ninth are
	 * ignored, and objectStr must not be null since trim is called on it. SPLITER holds no regex
	 * metacharacters, so split treats it literally.
	 */
	public boolean initWithObjectStr(String objectStr)
	{
		boolean result = true;
		if (!objectStr.trim().equals(""))
		{
			this.id = 0;
			this.onUpdateListener = null;
			String[] fields = objectStr.split(TaskItem.SPLITER);
			if (fields.length >= 9)
			{
				sourceFile = fields[0];
				destPath = fields[1];
				destFileName = fields[2];
				destFormat = fields[3];
				metaTitle = fields[4];
				metaAtrist = fields[5];
				metaAlbum = fields[6];
				try{
					bitrate = Integer.parseInt(fields[7]);
					status = Integer.parseInt(fields[8]);
					// A task that was still waiting when saved comes back as suspended, e.g. a
					// record ending in "@@@96@@@0" loads with status 2.
					if (status == TASK_STATUS_WAITING) {
						status = TASK_STATUS_SUSPEND;
					}
				}catch(Exception e) {
					e.printStackTrace();
					// One bad number resets both values, even when the bitrate itself had parsed.
					bitrate = 96;
					status = TASK_STATUS_SUSPEND;
				}
			}
			else
			{
				result = false;
			}
		}
		else
		{
			result = false;
		}
		return result;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSourceFile() {
		return sourceFile;
	}
	public void setSourceFile(String path) {
		this.sourceFile = path;
	}
	public String getDestPath() {
		return destPath;
	}
	public void setDestPath(String path) {
		this.destPath = path;
	}
	public String getDestFileName() {
		return destFileName;
	}
	public void setDestFileName(String name) {
		this.destFileName = name;
	}
	public String getDestFormat() {
		return destFormat;
	}
	public void setDestFormat(String format) {
		this.destFormat = format;
	}
	public String getMetaTitle() {
		return metaTitle;
	}
	public void setMetaTitle(String title) {
		this.metaTitle = title;
	}
	public String getMetaAtrist() {
		return metaAtrist;
	}
	public void setMetaAtrist(String atrist) {
		this.metaAtrist = atrist;
	}
	public String getMetaAlbum() {
		return metaAlbum;
	}
	public void setMetaAlbum(String album) {
		this.metaAlbum = album;
	}
	public int getBitrate() {
		return bitrate;
	}
	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public OnUpdateListener getOnUpdateListener() {
		return onUpdateListener;
	}

	public void setOnUpdateListener(OnUpdateListener listener) {
		this.onUpdateListener = listener;
	}

	@Override
	public String toString(){
		
		// Example record: "in.wav@@@/sdcard/out/@@@song@@@mp3@@@T@@@A@@@B@@@128@@@3". Status is
		// written last and is never empty, so split's dropping of trailing empty strings cannot
		// lose a field.
		return sourceFile+SPLITER
				+destPath+SPLITER
				+destFileName+SPLITER
				+destFormat+SPLITER
				+metaTitle+SPLITER
				+metaAtrist+SPLITER
				+metaAlbum+SPLITER
				+bitrate+SPLITER
				+status;
	}
	
	public interface OnUpdateListener{
		void onUpdate(int progress,String label);
	}
}
