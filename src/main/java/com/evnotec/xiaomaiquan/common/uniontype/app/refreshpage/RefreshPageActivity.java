/*
 * Hosts one RefreshPageFragment subclass in the custom_content container. onCreate sets up the
 * system UI, sets the content layout, checks that the container exists, and then adds the fragment
 * unless one is already registered under the tag. Back presses go to the fragment first and reach
 * default handling only when the fragment returns false. Subclasses supply the fragment through
 * newRefreshPageFragmentInstance.
 */
package com.evnotec.xiaomaiquan.common.uniontype.app.refreshpage;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.FragmentManager;

import com.google.common.base.Preconditions;
import com.idonans.systeminsets.SystemUiHelper;
import com.evnotec.xiaomaiquan.base.BaseActivity;

@Deprecated
public abstract class RefreshPageActivity<T extends RefreshPageFragment
        > extends BaseActivity {

    /**
     * This is the same id that onCreate checks and that configRefreshFragment adds the fragment
     * into, so a layout set in configCustomContent must contain a view with this id.
     */
    public static final int FRAGMENT_REFRESH_PAGE_CONTAINER_ID = com.evnotec.xiaomaiquan.R.id.custom_content;

    /**
     * The fragment is found again only by this tag, so both findRefreshPageFragment and the check
     * against adding it twice depend on it.
     */
    public static final String FRAGMENT_TAG_REFRESH_PAGE = "xmq_fragment_refresh_page_20190709";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configDefaultSystemUi();
        configCustomContent();

        // This runs after configCustomContent, so an override that sets a layout without
        // custom_content fails here with a message, not later inside the fragment transaction.
        Preconditions.checkNotNull(findViewById(com.evnotec.xiaomaiquan.R.id.custom_content), "R.id.custom_content not found");
        configRefreshFragment();
    }

    @UiThread
    protected void configDefaultSystemUi() {
        //noinspection ConstantConditions
        SystemUiHelper.from(getWindow())
                .layoutStatusBar()
                .layoutStable()
                .setLightStatusBar()
                .apply();
    }

    @UiThread
    protected void configCustomContent() {
        //noinspection ConstantConditions
        setContentView(com.evnotec.xiaomaiquan.R.layout.activity_common_uniontype_refresh_page);
    }

    @UiThread
    protected void configRefreshFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager has already restored the tagged fragment, and
        // adding a new one would put a second page in the container.
        if (findRefreshPageFragment() != null) {
            return;
        }

        // The fragment is added with commitNow, which runs the transaction at once, so
        // findRefreshPageFragment finds it as soon as onCreate returns.
        T fragment = newRefreshPageFragmentInstance();

        //noinspection ConstantConditions
        fragmentManager.beginTransaction()
                .add(com.evnotec.xiaomaiquan.R.id.custom_content, fragment, FRAGMENT_TAG_REFRESH_PAGE)
                .commitNow();
    }

    /**
     * override when custom RefreshPageFragment.
     */
    @UiThread
    protected abstract T newRefreshPageFragmentInstance();

    @Override
    public void onBackPressed() {
        T fragment = findRefreshPageFragment();
        // The fragment may be null before configRefreshFragment has run, and then the back press
        // goes straight to the default handling.
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @UiThread
    public T findRefreshPageFragment() {
        // The cast is unchecked; it returns null when nothing is registered under the tag.
        return (T) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_REFRESH_PAGE);
    }

}
