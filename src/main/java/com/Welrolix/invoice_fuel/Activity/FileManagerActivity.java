/*
 * Showing a folder rebuilds two lists in step: the File objects in files, and the icon-and-name
 * rows given to the adapter. Because they stay in step, a clicked row position indexes straight
 * into files. A folder click calls showFolder again, and a file click ends the activity with that
 * file's path.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.Adpter.FileManagerAdapter;
import com.Welrolix.invoice_fuel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Folder browser. Starts in the folder given as "UploadImagePath"; tapping a folder opens it, ".."
 * goes up, and tapping a file returns RESULT_OK with its path as "UploadImagePath".
 */
public class FileManagerActivity extends Activity implements AdapterView.OnItemClickListener {

    private TextView pathText;
    private FileManagerAdapter adapter;
    /**
     * Holds entries in the same order as the adapter's rows, with the parent first when there is
     * one.
     */
    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);

        pathText = findViewById(R.id.file_manager_path);
        ListView listView = findViewById(R.id.file_manager_list);
        // The second argument is one twelfth of the screen height in pixels, e.g. 160 on a screen
        // 1920 pixels high.
        adapter = new FileManagerAdapter(this, getResources().getDisplayMetrics().heightPixels / 12);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        showFolder(new File(getIntent().getExtras().getString("UploadImagePath")));
    }

    private void showFolder(File dir) {
        pathText.setText(dir.getAbsolutePath());
        files.clear();
        List<Map<String, Object>> rows = new ArrayList<>();

        // The root folder has no parent, so it gets no ".." row and position 0 is its first child.
        if (dir.getParentFile() != null) {
            files.add(dir.getParentFile());
            rows.add(row(android.R.drawable.ic_menu_revert, ".."));
        }
        // An unreadable folder gives null here and shows only the ".." row.
        File[] children = dir.listFiles();
        if (children != null) {
            // Entries sort by path name, so folders and files are mixed in name order rather than
            // folders first.
            Arrays.sort(children);
            for (File child : children) {
                files.add(child);
                rows.add(row(child.isDirectory() ? android.R.drawable.ic_menu_more : android.R.drawable.ic_menu_agenda, child.getName()));
            }
        }
        adapter.setFileListInfo(rows);
    }

    private Map<String, Object> row(int icon, String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("icon", icon);
        map.put("name", name);
        return map;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = files.get(position);
        // The ".." entry is a folder too, so clicking it goes up a level.
        if (file.isDirectory()) {
            showFolder(file);
        } else {
            Intent intent = new Intent();
            intent.putExtra("UploadImagePath", file.getAbsolutePath());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
