/*
 * Inflates activity_menu.xml, whose root must be a FrameLayout. It holds the menu screen's home
 * and back buttons, heading, privacy and how-to entries and web view, so the activity reads them
 * without repeated id lookups. A missing id leaves its field null.
 */
package databinding;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.downloader.tools.storyandstatus.R;

/**
 * The views of activity_menu.xml that the code reads, found once by their ids.
 */
public final class ActivityMenuBinding {
    private final FrameLayout rootView;
    public final ImageView btnHome;
    public final ImageView btnBack;
    public final TextView heading;
    public final ConstraintLayout menuPrivacy;
    public final ConstraintLayout menuHowTo;
    public final WebView webView;

    private ActivityMenuBinding(FrameLayout rootView) {
        this.rootView = rootView;
        btnHome = rootView.findViewById(R.id.btnHome);
        btnBack = rootView.findViewById(R.id.btnBack);
        heading = rootView.findViewById(R.id.heading);
        menuPrivacy = rootView.findViewById(R.id.menuPrivacy);
        menuHowTo = rootView.findViewById(R.id.menuHowTo);
        webView = rootView.findViewById(R.id.webView);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityMenuBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the caller must attach getRoot() itself; the cast fails
        // unless the layout's root is a FrameLayout.
        return new ActivityMenuBinding((FrameLayout) inflater.inflate(R.layout.activity_menu, null, false));
    }
}
