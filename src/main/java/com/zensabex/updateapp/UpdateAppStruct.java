package com.zensabex.updateapp;

/**
 * 线上版本信息，默认均为空串
 */
public class UpdateAppStruct {
	public String sApkUrl = "";
	public String sVersion = "";
	public String sUpdateTitle = "";
	public String sUpdateContent = "";
	public String sIgnoreVersion = "";
	public String sNoticeVersion = "";
	public String sForceVersion = "";
}
