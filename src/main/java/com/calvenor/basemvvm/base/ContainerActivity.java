/*
 * Builds the fragment named in the intent by reflection, gives it the passed bundle and adds it to
 * the layout's content view once, on first creation.
 */
package com.calvenor.basemvvm.base;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.calvenor.basemvvm.R;
import com.calvenor.basemvvm.databinding.ActivityContainerBinding;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * 盛装Fragment的一个容器Activity. BaseActivity.startContainerActivity names the fragment class in
 * the "fragment" extra and passes its arguments in the "bundle" extra.
 */
public class ContainerActivity extends RxAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityContainerBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_container);
        // After a re-creation the fragment manager has already restored the fragment.
        if (savedInstanceState == null) {
            // fragmentName must be the fully qualified name of a Fragment class with a public
            // no-argument constructor. A missing name or class, or a failed construction, is
            // rethrown and stops onCreate.
            String fragmentName = getIntent().getStringExtra("fragment");
            Fragment fragment;
            try {
                fragment = (Fragment) Class.forName(fragmentName).newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            fragment.setArguments(getIntent().getBundleExtra("bundle"));
            // commit is asynchronous, so the fragment is attached after onCreate returns.
            getSupportFragmentManager().beginTransaction()
                    .add(binding.content.getId(), fragment)
                    .commit();
        }
    }
}
