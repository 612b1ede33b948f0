/*
 * Inflates video_fragment.xml, rooted at a SwipeRefreshLayout, and holds the video list, loading
 * animation, container, refresh layout and empty text, each found by id once. The parent and
 * attach flag work as in the other fragment bindings.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.airbnb.lottie.LottieAnimationView;

import com.downloader.tools.storyandstatus.R;

/**
 * The views of video_fragment.xml that the code reads, found once by their ids.
 */
public final class VideoFragmentBinding {
    private final SwipeRefreshLayout rootView;
    public final RecyclerView recyclerView;
    public final LottieAnimationView loadingView;
    public final RelativeLayout container;
    public final SwipeRefreshLayout swipeRefresh;
    public final TextView emptyText;

    private VideoFragmentBinding(SwipeRefreshLayout rootView) {
        this.rootView = rootView;
        recyclerView = rootView.findViewById(R.id.recyclerView);
        loadingView = rootView.findViewById(R.id.loadingView);
        container = rootView.findViewById(R.id.container);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        emptyText = rootView.findViewById(R.id.emptyText);
    }

    public SwipeRefreshLayout getRoot() {
        return rootView;
    }

    public static VideoFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The cast throws ClassCastException unless the layout's root element is a
        // SwipeRefreshLayout; attach false keeps attaching under the caller's control.
        SwipeRefreshLayout root = (SwipeRefreshLayout) inflater.inflate(R.layout.video_fragment, parent, false);
        if (attachToParent) {
            // Runs only when the caller asks for it, and a null parent then throws
            // NullPointerException.
            parent.addView(root);
        }
        return new VideoFragmentBinding(root);
    }
}
