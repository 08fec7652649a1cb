package com.obsavel.videoeditor.fragment;

import com.obsavel.videoeditor.activity.PageFragment;

/**
 * The app store page of the home screen.
 */
public class AppStoreFragment extends PageFragment {
}
