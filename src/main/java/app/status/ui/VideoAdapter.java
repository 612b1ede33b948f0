/*
 * Binds status videos by running StatusAdapter's binding and then setting its own share and
 * thumbnail click listeners, which replace any listeners the base binding attached to those views.
 * Both actions build an intent around the URI from shareUri and open it through a chooser with
 * read permission granted.
 */
package app.status.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RelativeLayout;

import com.downloader.tools.storyandstatus.R;

import java.util.List;

import models.MediaItem;
import ui.helpers.UiUtilsKt;

/**
 * Binds status videos as StatusAdapter binds images: thumbnail and save alike, while share sends
 * the video and a tap plays it in a player the user picks.
 */
public class VideoAdapter extends StatusAdapter {

    public VideoAdapter(List<MediaItem> items, RelativeLayout container) {
        super(items, container);
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {
        // Must run before the listeners below, because a later setOnClickListener replaces
        // whatever the base binding set.
        super.onBindViewHolder(holder, position);
        MediaItem item = items.get(position);
        holder.shareButton.setOnClickListener(view -> openVideo(new Intent(Intent.ACTION_SEND), item, "Share video"));
        holder.thumbnail.setOnClickListener(view -> openVideo(new Intent(Intent.ACTION_VIEW), item, "Play video"));
    }

    private void openVideo(Intent intent, MediaItem item, String title) {
        try {
            Uri uri = shareUri(item);
            // ACTION_SEND carries the video as an EXTRA_STREAM attachment, while ACTION_VIEW needs
            // it as the intent's data so a player can open it.
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                intent.setType("video/*").putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                intent.setDataAndType(uri, "video/*");
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, title));
        } catch (Exception e) {
            Log.e("VideoAdapter", title + ": " + item.getFile(), e);
            UiUtilsKt.showToast(context, context.getString(R.string.wrong));
        }
    }
}
