/*
 * Shows share links as list rows and offers three actions on each row. A row shows the device
 * name, the link name, the expiry text and an expired marker. Tapping the row opens
 * ShareLinkActivity with that link, and the share icon sends a plain-text message. The delete area
 * asks for confirmation and then hands the link to the ShareLinkDeleteListener. setShareLinks
 * supplies both the list and the base URL that share messages are built from, so the owner calls
 * it after each load.
 */
package com.veltarel.activities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.model.ShareLink;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import ui.dialog.alert.Dialog;
import ui.dialog.alert.DialogBuilder;
import ui.dialog.alert.DialogListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShareLinkAdapter extends RecyclerView.Adapter<ShareLinkAdapter.ShareLinkViewHolder> {
    /**
     * Starts empty, so no row is bound before setShareLinks has also set shareBaseUrl.
     */
    private List<ShareLink> shareLinks = new ArrayList<>();
    private Context context;
    private ShareLinkDeleteListener listener;
    /**
     * Prefix for shared addresses. "share/" and the token are appended to it as they are, so it
     * needs its own trailing separator: base "B/" and token "t1" give "B/share/t1".
     */
    private String shareBaseUrl;

    public ShareLinkAdapter(Context context, ShareLinkDeleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ShareLinkViewHolder holder, int position) {
        final ShareLink shareLink = shareLinks.get(position);

        // Parses the server's expiry string with the same pattern passed to formatDate below, in
        // the device's default time zone, and compares it with the current moment.
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date expiryDate = targetFormat.parse(shareLink.getExpiry_at());
            // A past expiry hides the "expires on" block and shows the status label, and a future
            // one does the reverse. If parsing throws, the stack trace is printed and the text
            // fields below are still filled.
            if (expiryDate.before(new Date())) {
                holder.layoutExpiredOn.setVisibility(View.GONE);
                holder.txtStatus.setVisibility(View.VISIBLE);
            } else {
                holder.layoutExpiredOn.setVisibility(View.VISIBLE);
                holder.txtStatus.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Wraps the name in parentheses with a leading space, so "Home" shows as " (Home)".
        holder.txtName.setText(" (" + shareLink.getName() + ")");
        // Reformats the same expiry string to day, short month name, two-digit year and 12-hour
        // time with AM/PM.
        holder.txtExpiry.setText("Link expires on " +
                AppUtils.formatDate(shareLink.getExpiry_at(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yy, hh:mm a"));
        holder.txtDevice.setText(shareLink.getDevice_name());

        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShareLinkActivity.class);
                // Puts the ShareLink itself in as an extra, which the putExtra overloads allow
                // only for Parcelable or Serializable values.
                intent.putExtra("share_link", shareLink);
                context.startActivity(intent);
            }
        });

        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an ACTION_SEND plain-text intent holding the device name and the
                // assembled link, and starts it from the adapter's context.
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("text/plain");

                share.putExtra(Intent.EXTRA_TEXT, "Vehicle Name - " + shareLink.getDevice_name() + "\nShareLink - " + shareBaseUrl + "share/" + shareLink.getToken());
                context.startActivity(share);
            }
        });

        holder.linearDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogBuilder dialog = new DialogBuilder(context);
                dialog.setTitle("Delete Share Link!");
                dialog.setMessage("Would you like to delete this share link?");
                // The back button can close the dialog, but touches outside it cannot.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setPositiveButton("Yes", new DialogListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // The listener carries out the deletion. The adapter does not remove the
                        // row itself, so the list changes only when the owner supplies new data.
                        listener.onShareLinkDelete(shareLink);
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton("No", new DialogListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.build().show();

            }
        });


    }


    @Override
    public ShareLinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sharelink_list_item, parent, false);
        return new ShareLinkViewHolder(view);
    }


    @Override
    public int getItemCount() {
        // Returns 0 when setShareLinks was given null.
        return shareLinks == null ? 0 : shareLinks.size();
    }

    public class ShareLinkViewHolder extends RecyclerView.ViewHolder {
        TextView txtDevice;
        TextView txtName;
        TextView txtExpiry;
        TextView txtStatus;
        RelativeLayout linearDelete;
        ImageView imgShare;
        LinearLayout mainView;
        LinearLayout layoutExpiredOn;


        /**
         * Looks up each view once per holder so onBindViewHolder only fills them. The casts assume
         * the ids in sharelink_list_item belong to these exact view types; otherwise a
         * ClassCastException is thrown when the holder is created.
         */
        public ShareLinkViewHolder(View itemView) {
            super(itemView);

            txtDevice = (TextView) itemView.findViewById(R.id.txt_device);
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
            txtExpiry = (TextView) itemView.findViewById(R.id.txt_expiry_at);
            txtStatus = (TextView) itemView.findViewById(R.id.txt_status);

            linearDelete = (RelativeLayout) itemView.findViewById(R.id.linear_delete);
            imgShare = (ImageView) itemView.findViewById(R.id.img_share);
            mainView = (LinearLayout) itemView.findViewById(R.id.mainView);
            layoutExpiredOn = (LinearLayout) itemView.findViewById(R.id.layoutExpiredOn);

        }

    }


    public void setShareLinks(List<ShareLink> shareLinks, String baseUrl) {
        this.shareLinks = shareLinks;
        shareBaseUrl = baseUrl;
        // Redraws every row, since the whole list may have been replaced.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Uses the row's position as its id.
        return position;
    }

    /**
     * Receives the link the user confirmed for deletion.
     */
    public interface ShareLinkDeleteListener {
        void onShareLinkDelete(ShareLink shareLink);
    }

}
