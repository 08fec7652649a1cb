/*
 * A ViewPager subclass with only the constructor that layout inflation needs. It adds no
 * behaviour.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home screen's tab pager.
 */
public class MyViewPager extends ViewPager {
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
