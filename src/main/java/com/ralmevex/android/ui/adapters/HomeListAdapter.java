/*
 * Renders message-board entries as list rows showing the subject, expiry date, HTML body, type, an
 * image and a favourite star. getView inflates a row only when none is recycled, then binds the
 * MessageDTO at that position in the list passed in. Both tap handlers go through the one static
 * MessageRepository. A row tap marks the message read and then opens MessageDetailsActivity with
 * its id. A star tap stores the checkbox state as the message's favourite flag.
 */
package com.ralmevex.android.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmevex.android.domain.dto.MessageDTO;
import com.ralmevex.android.domain.repository.MessageRepository;
import com.ralmevex.android.ui.activities.MessageDetailsActivity;
import com.ralmevex.mobile.R;

import java.io.File;
import java.util.List;

public class HomeListAdapter extends ArrayAdapter<MessageDTO> {

    private Activity activity;

    private List<MessageDTO> data;

    /**
     * Per instance, taken from this adapter's own activity.
     */
    private LayoutInflater inflater = null;

    private int weight;

    /**
     * The field is static, so every instance of this adapter shares the same repository.
     */
    private static MessageRepository messageRepository = MessageRepository.getInstance();

    public HomeListAdapter(Activity activity, List<MessageDTO> data, int weight) {
        // The same list goes to ArrayAdapter, so the row count it reports matches what getView
        // reads from data.
        super(activity, R.layout.message_list_row, data);
        this.activity = activity;
        this.data = data;
        this.weight = weight;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // With no view holder, each bind looks up every child view again with findViewById.
        if (convertView == null)
            vi = inflater.inflate(R.layout.message_list_row, null);

        ImageView thumbnailImage = (ImageView) vi.findViewById(R.id.thumbnail_message);
        TextView title = (TextView) vi.findViewById(R.id.title); // title
        TextView details = (TextView) vi.findViewById(R.id.details); // details
        TextView duration = (TextView) vi.findViewById(R.id.duration); // duration
        TextView type = (TextView) vi.findViewById(R.id.type); // type
        final CheckBox star = (CheckBox) vi.findViewById(R.id.star);

        final MessageDTO message = data.get(position);

        // A null path or a file that does not exist gets the default drawable. An existing file
        // whose name has some other extension leaves the image view untouched at this point.
        if (null != message.getThumbnailPath()) {
            File thumbnailFile = new File(message.getThumbnailPath());
            if (thumbnailFile.exists()) {
                if (thumbnailFile.getName().endsWith(".png")
                        || thumbnailFile.getName().endsWith(".jpg")
                        | thumbnailFile.getName().endsWith(".jpeg")) {
                    Bitmap bitmap = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath());
                    // If the plain decode returns null, the file is decoded a second time, this
                    // time asking for ARGB_8888.
                    if (bitmap == null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        bitmap = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath(), options);
                    }
                    thumbnailImage.setImageBitmap(bitmap);
                }
            } else {
                thumbnailImage.setImageResource(R.drawable.messageboard_thumbnail);
            }
        } else {
            thumbnailImage.setImageResource(R.drawable.messageboard_thumbnail);
        }

        // Setting all values in listview
        title.setText(message.getSubject());
        // getExpiryDate must not be null here, and the date is formatted in the device locale.
        duration.setText(message.getExpiryDate().toLocaleString());
        // The body is parsed as HTML, so markup in the message is shown as styled text rather than
        // as literal tags.
        details.setText(Html.fromHtml(message.getMessage()));
        type.setText(message.getType());
        // The star is set in both branches because a recycled row would otherwise keep the
        // previous message's state.
        if (message.isFavorite()) {
            star.setChecked(true);
        } else {
            star.setChecked(false);
        }
        if (message.isRead()) {
            thumbnailImage.setImageResource(R.drawable.ic_nav_message);
        } else {
            thumbnailImage.setImageResource(R.drawable.messageboard_thumbnail);
        }

        // The whole row becomes the tap target for opening the message.
        vi.setClickable(true);
        vi.setFocusable(true);
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The read flag is written with value 1 before the details screen opens.
                messageRepository.markMessageRead(message.getId(), 1);
                Intent messageDetailsIntent = new Intent(activity, MessageDetailsActivity.class);
                messageDetailsIntent.putExtra("com.fieldez.android.msgId", message.getId());
                activity.startActivity(messageDetailsIntent);
            }
        });

        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when this runs, so isChecked gives the new
                // state.
                CheckBox starChkBox = (CheckBox) v;
                // Writes the checkbox state to the message's favourite flag: 0 clears it, 1 sets
                // it.
                if (!starChkBox.isChecked()) {
                    messageRepository.markMessageFav(message.getId(), 0);
                } else {
                    messageRepository.markMessageFav(message.getId(), 1);
                }
            }
        });

        return vi;
    }
}
