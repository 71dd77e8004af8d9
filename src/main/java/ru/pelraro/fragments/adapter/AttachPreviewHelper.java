package ru.pelraro.fragments.adapter;

import android.view.View;
import android.widget.ImageView;

import com.my.mail.R;

import ru.pelraro.mailbox.content.AttachInformation;

/**
 * Tells whether the gallery can open an attachment from its thumbnail in the list.
 */
public class AttachPreviewHelper {

    private AttachPreviewHelper() {
    }

    /**
     * An image whose list item shows a thumbnail.
     */
    public static boolean canShowPreview(View item, AttachInformation attach) {
        ImageView thumbnail = (ImageView) item.findViewById(R.id.attachment_thumbnail);
        // Needs a thumbnail view that already has a drawable and an image/ content type; a null
        // content type gives false.
        return thumbnail != null && thumbnail.getDrawable() != null
                && attach.getContentType() != null && attach.getContentType().startsWith("image/");
    }
}
