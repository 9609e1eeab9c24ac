package com.calvenor.app;

import androidx.fragment.app.Fragment;

/**
 * 页面Fragment基类
 */
public class BaseFragment extends Fragment {
}
