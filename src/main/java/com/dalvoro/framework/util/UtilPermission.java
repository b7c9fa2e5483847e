/*
 * Checks groups of runtime permissions for the given activity and asks only for the ones not yet
 * granted. The answer arrives later through the activity's onRequestPermissionsResult, tagged with
 * the group's request code, so false means a request is pending, not that access was refused.
 */
package com.dalvoro.framework.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 简介：运行时权限工具类<br>
 * 功能：检查定位、存储、相机权限，未授予时向用户申请<br>
 * 
 */
public class UtilPermission
{

	// 申请码
	static final int REQUEST_LOCATION = 0x71;
	static final int REQUEST_STORE = 0x72;
	static final int REQUEST_CAMERA = 0x73;

	// 申请权限的界面
	Activity activity;

	public UtilPermission(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * 定位权限
	 * 
	 * @return 已授予为 true；否则发出申请并返回 false
	 */
	public boolean requestLocation()
	{
		return request(REQUEST_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * 存储权限
	 */
	public boolean requestStore()
	{
		return request(REQUEST_STORE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/**
	 * 相机权限
	 */
	public boolean requestCamera()
	{
		return request(REQUEST_CAMERA, Manifest.permission.CAMERA);
	}

	boolean request(int requestCode, String... permissions)
	{
		// Example: with coarse location granted and fine location not, only fine location is
		// requested and false is returned.
		List<String> denied = new ArrayList<String>();
		for (String permission : permissions)
		{
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
			{
				denied.add(permission);
			}
		}
		if (denied.isEmpty()) return true;

		ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
		return false;
	}

}
