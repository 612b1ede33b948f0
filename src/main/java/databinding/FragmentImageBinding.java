/*
 * Inflates fragment_image.xml, rooted at a SwipeRefreshLayout, and keeps the image list, loading
 * animation, container, refresh layout and message text, each found by id once. The inflate method
 * takes a parent and an attach flag, so the caller decides whether the root is added to that
 * parent.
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
 * The views of fragment_image.xml that the code reads, found once by their ids.
 */
public final class FragmentImageBinding {
    private final SwipeRefreshLayout rootView;
    public final RecyclerView recyclerViewImage;
    public final LottieAnimationView progressBarImage;
    public final RelativeLayout imageContainer;
    /**
     * If the root itself carries this id, findViewById returns the root, and then this field and
     * rootView are the same object.
     */
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final TextView messageTextImage;

    private FragmentImageBinding(SwipeRefreshLayout rootView) {
        this.rootView = rootView;
        recyclerViewImage = rootView.findViewById(R.id.recyclerViewImage);
        progressBarImage = rootView.findViewById(R.id.progressBarImage);
        imageContainer = rootView.findViewById(R.id.imageContainer);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        messageTextImage = rootView.findViewById(R.id.messageTextImage);
    }

    public SwipeRefreshLayout getRoot() {
        return rootView;
    }

    public static FragmentImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach false still lets the root's layout_ attributes become
        // LayoutParams for that parent, while leaving attaching to the flag below.
        SwipeRefreshLayout root = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_image, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null, or addView throws
            // NullPointerException.
            parent.addView(root);
        }
        return new FragmentImageBinding(root);
    }
}
