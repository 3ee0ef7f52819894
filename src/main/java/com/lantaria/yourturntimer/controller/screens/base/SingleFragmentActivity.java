package com.lantaria.yourturntimer.controller.screens.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lantaria.yourturntimer.R;

/**
 * Activity that shows one fragment in R.id.fragment_container. Up and back are offered to a
 * NavigatingFragment first; when it does not handle them the screen closes.
 */
public abstract class SingleFragmentActivity extends AppCompatActivity {

    /**
     * Called once when the container is empty. Returning null leaves the container empty.
     */
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After recreation the fragment manager has already restored the fragment, so a second
        // one is not added.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = createFragment();
            if (fragment != null) {
                fm.beginTransaction()
                        .add(R.id.fragment_container, fragment)
                        .commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavigatingFragment navigatingFragment = getNavigatingFragment();
            if (navigatingFragment == null || !navigatingFragment.onHomeMenuItemSelected()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        NavigatingFragment navigatingFragment = getNavigatingFragment();
        if (navigatingFragment != null && navigatingFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The fragment in the container when it is a NavigatingFragment, otherwise null.
     */
    private NavigatingFragment getNavigatingFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment instanceof NavigatingFragment ? (NavigatingFragment) fragment : null;
    }
}
