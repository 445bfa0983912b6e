/*
 * Shows a single-choice list of alarm sounds and returns the tapped sound's Uri at once. myUris
 * and the title list are filled side by side, so one row position indexes both. getTitle gives the
 * label that other screens show for a stored Uri.
 */
package yo.host.ui.alarm;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import rs.lib.locale.RsLocale;

import yo.host.ui.YoAppCompatActivity;

/**
 * Picks an alarm sound: the app's own village program, the default alarm or a system alarm
 * ringtone. Returns it in RingtoneManager.EXTRA_RINGTONE_PICKED_URI.
 */
public class RingtonePickerActivity extends YoAppCompatActivity {
    /**
     * Stands for the village program (landscape sounds played by the app) in place of a ringtone.
     */
    public static final Uri YO_WINDOW_STUB_URL = Uri.parse("stub://village");

    /**
     * Uri for each row, in row order: the village, the default alarm, then the system alarm
     * ringtones.
     */
    private ArrayList<Uri> myUris = new ArrayList<Uri>();

    public static String getTitle(Context context, Uri uri) {
        if (YO_WINDOW_STUB_URL.equals(uri)) return RsLocale.get("Village");
        Ringtone ringtone = uri == null ? null : RingtoneManager.getRingtone(context, uri);
        // A null Uri, or one RingtoneManager cannot resolve, is labelled Silent.
        return ringtone != null ? ringtone.getTitle(context) : RsLocale.get("Silent");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(RsLocale.get("Ringtone"));
        ArrayList<String> titles = new ArrayList<String>();
        myUris.add(YO_WINDOW_STUB_URL);
        titles.add(getTitle(this, YO_WINDOW_STUB_URL));
        myUris.add(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        titles.add(RsLocale.get("Default"));
        RingtoneManager manager = new RingtoneManager((Context) this);
        manager.setType(RingtoneManager.TYPE_ALARM);
        Cursor cursor = manager.getCursor();
        while (cursor != null && cursor.moveToNext()) {
            titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            // Read while the cursor is still open, because the Uri is looked up by cursor
            // position.
            myUris.add(manager.getRingtoneUri(cursor.getPosition()));
        }
        if (cursor != null) cursor.close();
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, titles));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Matched with Uri.equals. A missing Uri, or one not in the list, leaves no row checked.
        int checked = myUris.indexOf(getIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        if (checked != -1) list.setItemChecked(checked, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // Any tap ends the screen with RESULT_OK. Back returns no result, and
                // AlarmListActivity ignores that.
                result.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, myUris.get(position));
                setResult(RESULT_OK, result);
                finish();
            }
        });
        setContentView(list);
    }
}
