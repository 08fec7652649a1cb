package com.obsavel.videoeditor.fragment;

import com.obsavel.videoeditor.activity.PageFragment;

/**
 * The featured (inspiration) page of the home screen.
 */
public class FeaturedFragment extends PageFragment {
}
