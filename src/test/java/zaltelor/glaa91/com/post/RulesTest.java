/*
 * Checks the device-state rules: the online window of Main2Activity.isWithinLast20Seconds, and how
 * the first card in the device list renders when its state keys are missing, "null", empty or in
 * the wrong shape. The second test writes the bad keys before logging in, so the list's first load
 * already shows them.
 */
package zaltelor.glaa91.com.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.Date;

/** The rules the jobs rest on: reading a device's state, and the codes sent to it. */
public class RulesTest extends AppTestBase {

    @Test
    public void deviceIsOnlineOnlyWhenItReportedInTheLast20Seconds() {
        // A fixed instant keeps these checks independent of the real clock.
        Date now = new Date(1_000_000_000L);
        // 15 s old is inside the 20 s window, so the device counts as online.
        assertTrue(Main2Activity.isWithinLast20Seconds(new Date(now.getTime() - 15_000), now));
        assertFalse(Main2Activity.isWithinLast20Seconds(new Date(now.getTime() - 25_000), now));
        // A time 60 s ahead of now is also rejected, so the window only reaches backwards.
        assertFalse(Main2Activity.isWithinLast20Seconds(new Date(now.getTime() + 60_000), now));
        assertFalse(Main2Activity.isWithinLast20Seconds(new Date(now.getTime() - 3_600_000), now));
    }

    @Test
    public void missingNullAndMalformedStateKeysFallBackToTheirDefaults() {
        backend.setDeviceKey(CONTROLLER, "e_amb", "55");          // no "hum,temp" comma
        backend.setDeviceKey(CONTROLLER, "f_luz", "null");
        backend.setDeviceKey(CONTROLLER, "f_cooler1", "");
        backend.setDeviceKey(CONTROLLER, "f_elec", "=]0530");     // a time code, not "%min,max"
        // The keys are set before login so that the first fetch of the list already carries them.
        Main2Activity list = loginToDeviceList();
        View card = ((RecyclerView) list.findViewById(R.id.recycler_view_room)).getChildAt(0);

        assertEquals("Carpa 1", text(card, R.id.txt_deviceName));
        // e_amb without its comma shows as 0ºC and 0% instead of failing the whole card.
        assertEquals("0ºC\n0%\n42%", text(card, R.id.button_tempHume));
        assertEquals("--", text(card, R.id.button_luz));
        // The empty f_cooler1 shows as "--" on its line of the cooler button, while the rest of
        // the button still renders.
        assertEquals("--\n20|10\n--", text(card, R.id.button_cooler));
        assertEquals("30''\n13:45", text(card, R.id.button_electroVal));
        assertEquals(View.GONE, card.findViewById(R.id.imageView_conectionState).getVisibility());
    }
}
