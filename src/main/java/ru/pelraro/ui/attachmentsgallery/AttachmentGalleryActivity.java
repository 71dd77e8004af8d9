package ru.pelraro.ui.attachmentsgallery;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.my.mail.R;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import ru.pelraro.AttachStorage;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Shows a read message's attachment full screen: downloads it into the account's attachments folder and shows
 * the picture of an image.
 */
public class AttachmentGalleryActivity extends AppCompatActivity {

    /**
     * Where the tapped thumbnail was in the window and which part of it was visible.
     */
    public static class PreviewInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public int startX;
        public int startY;
        public int width;
        public int height;
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    private AttachPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attachment_gallery);
        final AttachPagerAdapter.AttachHolder holder =
                (AttachPagerAdapter.AttachHolder) getIntent().getSerializableExtra("visible_attachments");
        mAdapter = new AttachPagerAdapter(Collections.singletonList(holder));
        ((ViewPager) findViewById(R.id.attachments_pager)).setAdapter(mAdapter);
        download(holder.getAttach());
    }

    private void download(final AttachInformation attach) {
        String folder = AttachStorage.getInstance(this).getAttachesDirectory(getIntent().getStringExtra("from")).getAbsolutePath();
        CommonDataManager.from(this).saveAttaches(Collections.singletonList(attach), folder,
                new DataManager.Callback<DataManager.SaveAttachesListener>() {
                    @Override
                    public void handle(final DataManager.Call<DataManager.SaveAttachesListener> call) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                call.call(new DataManager.SaveAttachesListener() {
                                    @Override
                                    public void onSuccess(Map<String, File> files) {
                                        mAdapter.setFile(attach, files.get(attach.getFullName()));
                                    }

                                    @Override
                                    public void onError() {
                                    }
                                });
                            }
                        });
                    }
                });
    }
}
