/*
 * Holds the thumbnail, save and share views of one rv_item_status row. They are looked up once
 * when the holder is built, so StatusAdapter can bind them without repeated findViewById calls.
 */
package app.status.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.downloader.tools.storyandstatus.R;

public class StatusViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public ImageButton saveButton;
    public ImageButton shareButton;
    public StatusViewHolder(View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.ivThumbnail);
        saveButton = itemView.findViewById(R.id.save);
        shareButton = itemView.findViewById(R.id.share);
    }
}
