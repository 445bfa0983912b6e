/*
 * Lists the names of the .yla files in the gallery folder on external storage, sorted by name.
 * Tapping a row returns RESULT_OK with an Intent whose data is that file's uri, then finishes.
 */
package yo.lib.system.gallery;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

import yo.lib.YoLibrary;

/**
 * Picks one of the saved landscapes (.yla files of the gallery folder); the result's data is the
 * file's uri.
 */
public class LandscapeGallery extends ListActivity {
    private File myDir;
    private String[] myNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myDir = new File(Environment.getExternalStorageDirectory(), YoLibrary.landscapeGalleryExternalStoragePath);
        myNames = myDir.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".yla");
            }
        });
        // File.list returns null when the folder is missing or can't be read; the empty array then
        // shows an empty list.
        if (myNames == null) myNames = new String[0];
        Arrays.sort(myNames);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, myNames));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter was built on the same sorted array, so position indexes the tapped name
        // directly.
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(myDir, myNames[position]))));
        finish();
    }
}
