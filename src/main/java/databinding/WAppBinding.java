/*
 * Inflates w_app.xml, whose root must be a LinearLayout, and holds the home and back buttons,
 * title, tab strip, view pager, start animation view and ad frame, each found by id once. A
 * missing id leaves its field null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;

import com.downloader.tools.storyandstatus.R;

/**
 * The views of w_app.xml that the code reads, found once by their ids.
 */
public final class WAppBinding {
    private final LinearLayout rootView;
    public final ImageView btnHome;
    public final ImageView btnBack;
    public final TextView txtTitle;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;
    public final View startAnim;
    public final FrameLayout adFrame;

    private WAppBinding(LinearLayout rootView) {
        this.rootView = rootView;
        btnHome = rootView.findViewById(R.id.btnHome);
        btnBack = rootView.findViewById(R.id.btnBack);
        txtTitle = rootView.findViewById(R.id.txtTitle);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.viewPager);
        startAnim = rootView.findViewById(R.id.startAnim);
        adFrame = rootView.findViewById(R.id.adFrame);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static WAppBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the caller must attach getRoot() itself, and the root's
        // layout_ attributes take effect only once it is attached.
        return new WAppBinding((LinearLayout) inflater.inflate(R.layout.w_app, null, false));
    }
}
