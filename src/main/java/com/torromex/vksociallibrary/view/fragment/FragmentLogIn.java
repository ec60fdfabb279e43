package com.torromex.vksociallibrary.view.fragment;

import android.support.v4.app.Fragment;

/**
 * VK screen shown while not logged in.
 */
public class FragmentLogIn extends Fragment {
}
