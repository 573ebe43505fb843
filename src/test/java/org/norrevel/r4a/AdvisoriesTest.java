/*
 * Robolectric tests of the advisory screens, run against the seeded test server after signing in.
 * They open screens the way a user does, following each started intent with follow. They check row
 * texts and images, calendar colours, week events, the help dialog, the explanation lists and the
 * farming guide's page addresses. Each farmer is picked by appid, and the seed data decides what
 * that farmer's advice shows.
 */
package org.norrevel.r4a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alamkanak.weekview.WeekViewEvent;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;
import org.norrevel.r4a.utils.DataModel;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import hirondelle.date4j.DateTime;

public class AdvisoriesTest extends AppHarness {

    /**
     * Opens the advisory screen directly for one farmer's appid, without going through the list.
     */
    private AdvisoryActivity advisory(String appid) {
        return start(AdvisoryActivity.class, new Intent(app, AdvisoryActivity.class).putExtra("appid", appid));
    }

    /**
     * Compares a row's text with a string resource, and its image with the drawable resource it
     * was created from.
     */
    private static void assertRow(AdvisoryActivity advisory, int textId, int rowText, int imageId, int image) {
        assertEquals(advisory.getString(rowText), ((TextView) advisory.findViewById(textId)).getText().toString());
        assertEquals(image, shadowOf(((ImageView) advisory.findViewById(imageId)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Takes the intent the previous screen started, checks it targets the expected class, then
     * starts that screen with it. Checking first gives a clear failure when the wrong screen
     * opens.
     */
    private <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /**
     * Selects the help menu item and returns the message of the latest alert dialog, which is the
     * one just opened.
     */
    private static String helpShown(BaseActivity screen) {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void advisoryRowsFollowTheFirstEntryOfEachAdvice() throws Exception {
        signIn();
        AdvisoriesActivity list = start(AdvisoriesActivity.class, null);
        // Position 2 in the sorted list opens the farmer whose name and address line are checked
        // below.
        shadowOf(list.farmerslistView).performItemClick(2);
        AdvisoryActivity thabo = follow(list, AdvisoryActivity.class);
        // The name and address are joined by a newline.
        assertEquals("Thabo Nkosi\nPlot 4, Bethlehem", ((TextView) thabo.findViewById(R.id.farmerTextView)).getText().toString());
        assertRow(thabo, R.id.textRow1, R.string.start_planting, R.id.imageView11, R.drawable.yes);
        assertRow(thabo, R.id.textRow12, R.string.no_spraying_weeds, R.id.imageView112, R.drawable.no);
        assertRow(thabo, R.id.textRow13, R.string.yes_spraying_diseases, R.id.imageView113, R.drawable.yes);

        // Appid 103 has no advice entries. Each row shows unknown, and tapping a row shows a
        // snackbar instead of opening a screen.
        AdvisoryActivity sipho = advisory("103");
        assertRow(sipho, R.id.textRow1, R.string.unknown, R.id.imageView11, R.drawable.unknown);
        assertRow(sipho, R.id.textRow12, R.string.unknown, R.id.imageView112, R.drawable.unknown);
        sipho.findViewById(R.id.row3).performClick();
        assertEquals(app.getString(R.string.unknown), snackbar(sipho));
        assertNull(shadowOf(sipho).getNextStartedActivity());

        AdvisoryActivity anna = advisory("102");
        // Appid 102 grows wheat, so the planting image is the wheat drawable.
        assertRow(anna, R.id.textRow1, R.string.inssufficient_rain_to_start_planting, R.id.imageView11, R.drawable.no);
        assertEquals(R.drawable.planting_wheat, shadowOf(((ImageView) anna.findViewById(R.id.plantingImageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void calendarColoursPlantingDatesAndWeekShowsSprayingEvents() throws Exception {
        signIn();
        AdvisoryActivity thabo = advisory("101");
        // Row 1 opens the planting calendar, row 2 weed spraying and row 3 disease spraying.
        thabo.findViewById(R.id.row1).performClick();
        CalenderActivity calendar = follow(thabo, CalenderActivity.class);
        assertEquals("Maize", calendar.getTitle().toString());
        CaldroidFragment caldroid = (CaldroidFragment) calendar.getSupportFragmentManager().findFragmentById(R.id.calendar1);
        // Two planting dates from the farmer's advice get different background colours, green and
        // red.
        assertEquals(app.getResources().getColor(R.color.r4agreen),
                ((ColorDrawable) caldroid.getBackgroundForDateTimeMap().get(new DateTime(2026, 12, 15, 0, 0, 0, 0))).getColor());
        assertEquals(app.getResources().getColor(R.color.r4ared),
                ((ColorDrawable) caldroid.getBackgroundForDateTimeMap().get(new DateTime(2026, 12, 20, 0, 0, 0, 0))).getColor());
        assertEquals(app.getString(R.string.help_colours_plant), helpShown(calendar));

        thabo.findViewById(R.id.row2).performClick();
        WeekActivity weed = follow(thabo, WeekActivity.class);
        assertEquals(app.getString(R.string.weed_spraying), weed.getTitle().toString());
        // onMonthChange is called directly for the month holding the seeded events. Each event is
        // named with a cross or a tick, and the cross is red.
        List<? extends WeekViewEvent> events = weed.onMonthChange(2026, 12);
        assertEquals(2, events.size());
        assertEquals("X", events.get(0).getName());
        assertEquals(app.getResources().getColor(R.color.r4ared), events.get(0).getColor());
        assertEquals("\u2713", events.get(1).getName());
        // A month without events gives an empty list.
        assertEquals(0, weed.onMonthChange(2027, 1).size());
        // Coming back to a month shows its events again
        assertEquals(2, weed.onMonthChange(2026, 12).size());
        assertEquals(app.getString(R.string.help_colours_spray), helpShown(weed));

        thabo.findViewById(R.id.row3).performClick();
        WeekActivity disease = follow(thabo, WeekActivity.class);
        assertEquals(app.getString(R.string.disease_spraying), disease.getTitle().toString());
        // Disease spraying has one event, read from the screen's events field.
        assertEquals(1, disease.events.size());

        AdvisoryActivity anna = advisory("102");
        anna.findViewById(R.id.row1).performClick();
        // The calendar title is the farmer's crop.
        assertEquals("Wheat", follow(anna, CalenderActivity.class).getTitle().toString());
    }

    @Test
    public void advisoryScreensReadStoredFarmersAndCloseWithoutAKnownFarmer() throws Exception {
        signIn();
        // Clearing the in-memory list makes the screen read farmers from stored data.
        DataModel.getInstance().farmers = null;
        AdvisoryActivity thabo = advisory("101");
        assertEquals("Thabo Nkosi\nPlot 4, Bethlehem", ((TextView) thabo.findViewById(R.id.farmerTextView)).getText().toString());
        // Without an appid, or with an unknown one, these screens finish at once instead of
        // showing.
        assertTrue(start(AdvisoryActivity.class, null).isFinishing());
        assertTrue(start(WeekActivity.class, new Intent(app, WeekActivity.class).putExtra("appid", "999")).isFinishing());
        assertTrue(start(WeekActivity.class, null).isFinishing());
    }

    @Test
    public void explainListsOneAdviceTypeWithItsTextAndColour() throws Exception {
        signIn();
        advisory("101");
        // Each mode lists one advice type. For mode m, the row at entry[m] must show the text and
        // background colour in expected[m]; e.g. mode 2 shows row 1 as unknown on red.
        int[][] expected = {{R.string.plantnow, Color.GREEN}, {R.string.weed_badtime, Color.YELLOW}, {R.string.unknown, Color.RED}};
        int[] entry = {0, 0, 1};
        for (int mode = 0; mode < 3; mode++) {
            AdvisoryExplainActivity explain = start(AdvisoryExplainActivity.class,
                    new Intent(app, AdvisoryExplainActivity.class).putExtra("mode", mode));
            ListView list = explain.explainListview;
            // getView builds the row directly, so no layout pass is needed.
            View row = list.getAdapter().getView(entry[mode], null, list);
            assertEquals(app.getString(expected[mode][0]), ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
            assertEquals(expected[mode][1], ((ColorDrawable) row.getBackground()).getColor());
        }
    }

    @Test
    public void farmingGuideLeadsFromACropToItsWebPages() throws Exception {
        signIn();
        AdvisoryActivity thabo = advisory("101");
        // The info button leads into the farming guide; position 1 in its crop list is wheat.
        thabo.findViewById(R.id.menu_info_btn).performClick();
        FarmingGuideActivity guide = follow(thabo, FarmingGuideActivity.class);
        shadowOf((ListView) guide.findViewById(R.id.guideList)).performItemClick(1);
        FarmingGuideStep2Activity step2 = follow(guide, FarmingGuideStep2Activity.class);
        assertEquals("Wheat", ((TextView) step2.findViewById(R.id.step2_title)).getText().toString());
        step2.findViewById(R.id.planting_button).performClick();
        PlantingGuideActivity planting = follow(step2, PlantingGuideActivity.class);
        int[] buttons = {R.id.fertilization_btn, R.id.pest_button, R.id.irrigation_button, R.id.harvesting_button};
        // Each page name is URL encoded, so spaces become %20 in the loaded address.
        String[] pages = {"Fertilization%20Wheat", "Pest%20control%20Wheat", "Irrigation%20Wheat", "Harvesting%20Wheat"};
        for (int i = 0; i < buttons.length; i++) {
            planting.findViewById(buttons[i]).performClick();
            WebViewActivity page = follow(planting, WebViewActivity.class);
            // The title ends with the crop. The address is the guide address with the encoded
            // title appended.
            assertTrue(page.getTitle().toString().endsWith(" Wheat"));
            assertEquals("http://www.maker-site.example/guide/" + pages[i],
                    shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }
}
