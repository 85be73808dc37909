/*
 * Plain holder of a folder's path and display name, both starting as empty strings rather than
 * null.
 */
package com.quasavex.converter.entity;

public class FolderItem {
	private String folderPath = "";
	private String folderName = "";
	
	public String getFolderName() {
		return folderName;
	}
	public void setFolderName(String name) {
		this.folderName = name;
	}
	public String getFolderPath() {
		return folderPath;
	}
	public void setFolderPath(String path) {
		this.folderPath = path;
	}
	
}
