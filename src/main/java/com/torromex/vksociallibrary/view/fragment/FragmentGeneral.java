package com.torromex.vksociallibrary.view.fragment;

import android.support.v4.app.Fragment;

/**
 * VK screen shown while logged in.
 */
public class FragmentGeneral extends Fragment {
}
