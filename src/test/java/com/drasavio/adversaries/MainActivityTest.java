/*
 * Drives the real main activity under Robolectric on the bundled data, the way a user would: it
 * reads the adversary list through the ListView's adapter, narrows it with the type, faction,
 * source and text filters, taps rows to fill the stat block, and presses the minion and favourite
 * controls. Pending work on the main looper runs through idle() after each interaction, so the
 * assertions see the views after they have updated. The static helpers are shared with the
 * settings screen tests.
 */
package com.drasavio.adversaries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the main screen does, run on the bundled data through the real activity and fragment. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity launch() {
        // setup() runs create, start and resume, so the list is already filled when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        // Runs the tasks posted to the main looper, because filter, tap and click results appear
        // only after them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> rows(MainActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list_Adversary)).getAdapter();
        List<String> rows = new ArrayList<>();
        // Each adapter item's toString() is the text a row shows: the name, "\r\n", then the type.
        for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getItem(i).toString());
        return rows;
    }

    static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        // Keeps only the part before "\r\n", which is the name plus any "*" that marks a
        // favourite.
        for (String row : rows(activity)) names.add(row.split("\r\n")[0]);
        return names;
    }

    /** Taps the row whose name (with any "*") is given, as a user would. */
    static void tap(MainActivity activity, String name) {
        ListView list = activity.findViewById(R.id.list_Adversary);
        // indexOf returns -1 when no row has that name, so the name must match the visible row
        // exactly, "*" included.
        int position = names(activity).indexOf(name);
        // A row view is built from the adapter so the click goes through the list's item-click
        // listener, the same path a real tap takes.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static String text(MainActivity activity, int id) {
        // Collapses runs of whitespace, no-break spaces included, so assertions do not depend on
        // layout padding.
        return ((TextView) activity.findViewById(id)).getText().toString().replaceAll("[\\s\u00a0]+", " ").trim();
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void select(MainActivity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    /** Each skill row of the stat block as "Name Characteristic Roll". */
    private static List<String> skills(MainActivity activity) {
        // Each TableRow holds the skill name, its characteristic and its roll in separate
        // TextViews, and this joins them with single spaces.
        TableLayout table = activity.findViewById(R.id.table_Skills);
        List<String> skills = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) sb.append(((TextView) row.getChildAt(j)).getText()).append(' ');
            skills.add(sb.toString().replaceAll("\\s+", " ").trim());
        }
        return skills;
    }

    @Test
    public void launchListsEveryAdversaryFromThePersonalFiles() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = first.get();
        // The action bar title carries three leading spaces.
        assertEquals("   Adversaries", activity.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Dark Duelist\r\nNemesis", "Dock Thug\r\nMinion", "Patrol Trooper\r\nMinion",
                "Rebel Scout\r\nRival", "Smuggler Captain\r\nRival"), rows(activity));
        ListView list = activity.findViewById(R.id.list_Adversary);
        Spanned row = (Spanned) ((TextView) list.getAdapter().getView(0, null, list)).getText();
        StyleSpan italic = row.getSpans(0, row.length(), StyleSpan.class)[0];
        // Only the part after the name, which is the type line, is set in italics.
        assertEquals(Typeface.ITALIC, italic.getStyle());
        assertEquals("Dark Duelist".length(), row.getSpanStart(italic));

        // The next launch reads the personal copies, not the bundled resources.
        for (String name : new String[]{"abilities", "weapons", "qualities"})
            assertTrue(new File(activity.getFilesDir(), name + "_personal.xml").exists());
        File adversaries = new File(activity.getFilesDir(), "adversaries_personal.xml");
        // Renames one adversary in the personal copy on disk only; the bundled resource is
        // untouched.
        Files.write(adversaries.toPath(), new String(Files.readAllBytes(adversaries.toPath()), "UTF-8")
                .replace("Dock Thug", "Harbour Thug").getBytes("UTF-8"));
        // The first activity is fully torn down before the second launch, which must show the
        // renamed entry read from the personal file.
        first.pause().stop().destroy();
        assertTrue(names(launch()).contains("Harbour Thug"));
    }

    @Test
    public void typeFilterKeepsOnlyThatType() {
        MainActivity activity = launch();
        // Position 0 of the type spinner means no type filter, and position 1 keeps only minions
        // here.
        select(activity, R.id.spin_Type, 1);
        assertEquals(Arrays.asList("Dock Thug\r\nMinion", "Patrol Trooper\r\nMinion"), rows(activity));
        select(activity, R.id.spin_Type, 0);
        assertEquals(5, rows(activity).size());
    }

    @Test
    public void factionFilterKeepsOnlyThatFaction() {
        MainActivity activity = launch();
        select(activity, R.id.spin_Faction, 1);
        assertEquals(Arrays.asList("Dark Duelist", "Patrol Trooper"), names(activity));
        select(activity, R.id.spin_Faction, 3);
        // The faction filter keeps the list's alphabetical order.
        assertEquals(Arrays.asList("Dock Thug", "Smuggler Captain"), names(activity));
    }

    @Test
    public void sourceFilterListsEverySourceAndKeepsEachAdversaryListingIt() {
        MainActivity activity = launch();
        Spinner spinner = activity.findViewById(R.id.spin_Source);
        List<String> sources = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) sources.add(spinner.getItemAtPosition(i).toString());
        // The spinner starts with "All Sources", followed by each source found in the data.
        assertEquals(Arrays.asList("All Sources", "Edge of the Empire", "Age of Rebellion", "Force and Destiny",
                "Outer Rim Almanac"), sources);
        select(activity, R.id.spin_Source, 4);
        assertEquals(Arrays.asList("Smuggler Captain"), names(activity));
        // Smuggler Captain lists both books and shows under each.
        select(activity, R.id.spin_Source, 1);
        // An adversary with several sources appears under each of them, so Smuggler Captain
        // matches both the almanac and Edge of the Empire.
        assertEquals(Arrays.asList("Dock Thug", "Patrol Trooper", "Smuggler Captain"), names(activity));
    }

    @Test
    public void textFilterMatchesPartOfTheNameInAnyCase() {
        MainActivity activity = launch();
        ((EditText) activity.findViewById(R.id.editText_FilterText)).setText("dUeL");
        assertEquals(Arrays.asList("Dark Duelist"), names(activity));
    }

    @Test
    public void firstTapShowsTheStatBlock() {
        MainActivity activity = launch();
        tap(activity, "Dark Duelist");
        // The stat block shows the name in capitals.
        assertEquals("DARK DUELIST", text(activity, R.id.textView_AdversaryName));
        assertEquals("Index: FaD (pg. 88)", text(activity, R.id.textView_PageIndex));
        assertEquals("Soak: 4", text(activity, R.id.textView_AdversarySoak));
        assertEquals("Wound Threshold: 16", text(activity, R.id.textView_AdversaryWoundsThreshold));
        assertEquals("Strain Threshold: 17", text(activity, R.id.textView_AdversaryStrainThreshold));
        assertEquals("Melee Defense: 2", text(activity, R.id.textView_AdversaryDefenceMelee));
        assertEquals("Ranged Defense: 1", text(activity, R.id.textView_AdversaryDefenceRanged));
        assertEquals("4", text(activity, R.id.label_AgilityValue));
        // The minion add button is hidden for a nemesis.
        assertEquals(View.GONE, activity.findViewById(R.id.button_addMinion).getVisibility());
        // Rolls are shown as counts followed by C for upgraded dice and D for the others, with
        // skills in the order the adversary's data lists them.
        assertEquals(Arrays.asList("Coercion Willpower 2C2D", "Discipline Willpower 3C1D", "Melee Brawn 2C1D",
                "Lightsaber Agility 3C1D"), skills(activity));
        assertEquals("Adversary (2 Ranks): Upgrade the difficulty of combat checks targeting this character once per rank.",
                text(activity, R.id.StatBlockTalents));
        assertEquals("Dark Presence", text(activity, R.id.StatBlockAbilities));
        assertEquals("Energy Blade (Lightsaber) Damage: 6 Critical: 2 Range: Engaged Qualities & Mods: Breach 1 Sunder "
                + "Unarmed (Brawl) Damage: 3 Critical: - Range: Engaged Qualities & Mods: NONE.",
                text(activity, R.id.StatBlockWeapons));

        // A rival: strain is N/A, only the ranged defence shows, and its dice are drawn in colour.
        tap(activity, "Rebel Scout");
        // For a rival the strain line shows N/A in place of a number and the melee defence line is
        // hidden.
        assertEquals("Strain Threshold: N/A", text(activity, R.id.textView_AdversaryStrainThreshold));
        assertEquals(View.GONE, activity.findViewById(R.id.textView_AdversaryDefenceMelee).getVisibility());
        assertEquals("Ranged: Light Agility 1C2D", skills(activity).get(3));
        assertEquals("Quick Draw: Draw or holster a weapon as an incidental. Grit (2 Ranks): Gain +1 strain threshold per rank.",
                text(activity, R.id.StatBlockTalents));
        TableLayout table = activity.findViewById(R.id.table_Skills);
        // The third view in the fourth skill row holds the roll text "1C2D", in which C is at
        // index 1 and D at index 3.
        Spanned roll = (Spanned) ((TextView) ((TableRow) table.getChildAt(3)).getChildAt(2)).getText();
        // The upgraded dice letter is drawn yellow and the plain one green.
        assertEquals(Color.rgb(230, 230, 0), roll.getSpans(1, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(Color.rgb(0, 204, 0), roll.getSpans(3, 3, ForegroundColorSpan.class)[0].getForegroundColor());
        // Each dice letter gets its own typeface span, so the two letters in "1C2D" give two
        // spans.
        assertEquals(2, roll.getSpans(0, roll.length(), CustomTypeFaceSpan.class).length);
    }

    @Test
    public void minionButtonsChangeTheGroupBetweenOneAndEight() {
        MainActivity activity = launch();
        tap(activity, "Patrol Trooper");
        // For minions the heading marks the skills as group-only, and one minion rolls Athletics
        // with no upgrade: Brawn 3 gives 3D.
        assertEquals("SKILLS (GROUP ONLY)", text(activity, R.id.StatBlockSkillsHeading));
        assertEquals("Athletics Brawn 3D", skills(activity).get(0));
        click(activity, R.id.button_addMinion);
        assertEquals("2", text(activity, R.id.textView_NoOfMinions));
        assertEquals("Wound Threshold: 10", text(activity, R.id.textView_AdversaryWoundsThreshold));
        // With two minions the group rank becomes 1, so one of Brawn 3's dice is upgraded: 1C2D.
        assertEquals("Athletics Brawn 1C2D", skills(activity).get(0));
        for (int i = 0; i < 8; i++) click(activity, R.id.button_addMinion);
        assertEquals("8", text(activity, R.id.textView_NoOfMinions));
        // Eight more clicks starting from 2 stop at 8, and the wound threshold grows by 5 for each
        // minion: 8 x 5 = 40.
        assertEquals("Wound Threshold: 40", text(activity, R.id.textView_AdversaryWoundsThreshold));
        for (int i = 0; i < 9; i++) click(activity, R.id.button_removeMinion);
        assertEquals("1", text(activity, R.id.textView_NoOfMinions));
        // Nine removals starting from 8 stop at 1, which brings the threshold back to 5.
        assertEquals("Wound Threshold: 5", text(activity, R.id.textView_AdversaryWoundsThreshold));
    }

    @Test
    public void favouritesGoToTheTopAndComeBackAfterARestart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        tap(activity, "Smuggler Captain");
        click(activity, R.id.chk_Favourited);
        assertEquals("Added Smuggler Captain to Favourites", ShadowToast.getTextOfLatestToast());
        // A favourite gets "*" added to its name and moves to the top of the list.
        assertEquals("Smuggler Captain*\r\nRival", rows(activity).get(0));
        click(activity, R.id.chk_Favourited);
        assertEquals("Removed Smuggler Captain from Favourites", ShadowToast.getTextOfLatestToast());
        assertEquals("Dark Duelist\r\nNemesis", rows(activity).get(0));

        // Left ticked so the restart can show that the favourite was saved.
        click(activity, R.id.chk_Favourited);
        controller.pause().stop().destroy();
        activity = launch();
        assertEquals("Smuggler Captain*\r\nRival", rows(activity).get(0));
        // After the restart the row is found by its starred name, and its checkbox comes back
        // ticked.
        tap(activity, "Smuggler Captain*");
        assertTrue(((CheckBox) activity.findViewById(R.id.chk_Favourited)).isChecked());
    }

    @Test
    public void settingsMenuItemOpensSettings() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
