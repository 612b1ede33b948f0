/*
 * Supplies pages to a FragmentPagerAdapter. The page count is fixed when the adapter is built, and
 * each position gets a new fragment: video at 1, saved files at 2, and images at every other
 * position.
 */
package app.status.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.downloader.tools.storyandstatus.fragments.ImageFragment;
import com.downloader.tools.storyandstatus.fragments.SavedFilesFragment;
import com.downloader.tools.storyandstatus.fragments.VideoFragment;

import runtime.NullChecks;

public final class MediaPagerAdapter extends FragmentPagerAdapter {
    public final int pageCount;

    public MediaPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    // Number of pages
    @Override
    public int getCount() {
        return pageCount;
    }

    // Fragment shown on the given page
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Position 0 falls to the default image page, and so does any position past 2 if pageCount
        // is larger than 3.
        switch (position) {
            case 1:
                fragment = new VideoFragment();
                break;
            case 2:
                fragment = new SavedFilesFragment();
                break;
            default:
                fragment = new ImageFragment().getInstance();
                NullChecks.checkNotNull(fragment);
                break;
        }

        return fragment;
    }
}
