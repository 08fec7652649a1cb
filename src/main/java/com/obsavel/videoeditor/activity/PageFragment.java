package com.obsavel.videoeditor.activity;

import android.support.v4.app.Fragment;

/**
 * A page of the home screen's pager.
 */
public class PageFragment extends Fragment {
}
