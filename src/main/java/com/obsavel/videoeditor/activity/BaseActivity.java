package com.obsavel.videoeditor.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen. FragmentActivity gives MainActivity its support fragment manager.
 */
public class BaseActivity extends FragmentActivity {
}
