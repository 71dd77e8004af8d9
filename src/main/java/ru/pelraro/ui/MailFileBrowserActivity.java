/*
 * Folder picker over the file system. mFolder is the folder shown now, while mEntries and mAdapter
 * hold parallel rows (a File and its label at the same position), both rebuilt by open() on every
 * move. Tapping a row opens that row's File, and the choose button returns mFolder's absolute path
 * and finishes.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.AttachStorage;

/**
 * Lets the user pick the folder to save into, starting at the saved attachments' folder; the chosen path is the
 * result's "EXT_FOLDER_FOR_SAVE".
 */
public class MailFileBrowserActivity extends BaseMailActivity {

    private File mFolder;
    /**
     * Position i in the list view maps to mEntries.get(i); open() adds to both lists in the same
     * order.
     */
    private final List<File> mEntries = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_file_browser);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.file_browser_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes mEntries directly, because it mirrors the adapter.
                open(mEntries.get(position));
            }
        });
        findViewById(R.id.file_browser_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("EXT_FOLDER_FOR_SAVE", mFolder.getAbsolutePath()));
                finish();
            }
        });
        File start = AttachStorage.getInstance(this).getStorageDirectory();
        // Creates the storage folder if it does not exist yet, so that it can be listed.
        start.mkdirs();
        open(start);
    }

    /**
     * Shows the folder's parent and its subfolders.
     */
    private void open(File folder) {
        mFolder = folder;
        ((TextView) findViewById(R.id.file_browser_path)).setText(folder.getAbsolutePath());
        mEntries.clear();
        mAdapter.clear();
        // The filesystem root has no parent, so it shows no ".." row.
        if (folder.getParentFile() != null) {
            mEntries.add(folder.getParentFile());
            mAdapter.add("..");
        }
        // listFiles returns null when the folder cannot be read; then only the ".." row is shown.
        File[] children = folder.listFiles();
        if (children != null) {
            // Files compare by pathname, so on Unix the order is case-sensitive; for example
            // "Music" sorts before "docs".
            Arrays.sort(children);
            for (File child : children) {
                // Only folders become rows; plain files are skipped.
                if (child.isDirectory()) {
                    mEntries.add(child);
                    mAdapter.add(child.getName());
                }
            }
        }
    }
}
