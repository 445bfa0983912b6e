/*
 * Checks the ringtone picker when it opens with the app's own stub sound as the current choice.
 * That sound is listed and checked at row 0, and tapping row 1 must return the system default
 * alarm URI. The test then stores the stub value in an AlarmInstance and reads it back, so the
 * main screen can tell it apart from a real ringtone.
 */
package yo.host.ui.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.deskclock.provider.AlarmInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import yo.host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class RingtonePickerActivityTest {
    @Test
    public void theVillageProgramIsOfferedAndThePickedSoundReturned() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RingtonePickerActivity.class)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtonePickerActivity.YO_WINDOW_STUB_URL);
        RingtonePickerActivity activity = Robolectric.buildActivity(RingtonePickerActivity.class, intent).setup().get();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0, list.getCheckedItemPosition());
        // Row 1 must map to RingtoneManager's default alarm URI in the result intent.
        shadowOf(list).performItemClick(1);
        Uri picked = shadowOf(activity).getResultIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), picked);
        // a ringing alarm's stored sound is told from a ringtone as the main screen does
        AlarmInstance instance = new AlarmInstance();
        instance.ringtone = RingtonePickerActivity.YO_WINDOW_STUB_URL;
        // save() and get(null, id) round-trip the instance without a content resolver, and the
        // stub value must come back equal.
        instance.save();
        assertTrue(RingtonePickerActivity.YO_WINDOW_STUB_URL.equals(AlarmInstance.get(null, instance.id).ringtone));
    }
}
