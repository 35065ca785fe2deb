/*
 * Opens the settings screen from the main screen's menu and checks its import and reset buttons.
 * An import first needs the storage permission and then an XML document picked through
 * ACTION_GET_CONTENT; it merges the picked entries into the data and writes the personal file.
 * Each test then brings the paused main activity back and reads the result from its list and stat
 * block, or relaunches the app to show that the change was saved. The main activity's helpers are
 * reused to tap rows and read text.
 */
package com.drasavio.adversaries;

import static com.drasavio.adversaries.MainActivityTest.idle;
import static com.drasavio.adversaries.MainActivityTest.launch;
import static com.drasavio.adversaries.MainActivityTest.names;
import static com.drasavio.adversaries.MainActivityTest.tap;
import static com.drasavio.adversaries.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

/** What the settings screen does, opened from the main screen's menu as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The single permission that every import button checks for before opening the picker.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Kept across the test so the same main activity can be brought back after the settings screen
     * has worked.
     */
    private ActivityController<MainActivity> main;
    private SettingsActivity settings;

    @Before
    public void openSettingsFromTheMenu() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        // The settings screen is built from the intent the menu click started, the same intent a
        // real launch would use.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Paused and stopped as it would be while the settings screen covers it.
        main.pause().stop();
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private MainActivity backToMain() {
        // Walks the stopped activity back to resumed, and idle() then runs what its resume posted,
        // so the list shows the imported data.
        main.restart().start().resume();
        idle();
        return main.get();
    }

    /**
     * Clicks the import button with the permission granted and picks a document, which the picker
     * hands back as a content URI.
     */
    static void importFile(Activity settings, int buttonId, String tag, String entries) throws Exception {
        // The picker hands back a content URI, so the test serves the XML from the content
        // resolver instead of a real file.
        Uri document = Uri.parse("content://com.android.providers.downloads.documents/document/" + tag);
        shadowOf(settings.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + tag + ">\n" + entries + "</" + tag + ">\n")
                        .getBytes("UTF-8")));
        // Granted before the click so the button goes straight to the picker without asking for
        // the permission.
        shadowOf(settings.getApplication()).grantPermissions(STORAGE);
        settings.findViewById(buttonId).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivity();
        // Returns the picker's result as if the user had chosen the document, which runs the
        // import.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
    }

    private String personalFile(String name) throws Exception {
        return new String(Files.readAllBytes(new File(settings.getFilesDir(), name).toPath()), "UTF-8");
    }

    @Test
    public void importAsksForTheStoragePermissionThenOpensTheXmlPicker() {
        ShadowActivity shadow = shadowOf(settings);
        settings.findViewById(R.id.button_ImportWeapons).performClick();
        // Without the permission a click asks for it under request code 44.
        assertEquals(44, shadow.getLastRequestedPermission().requestCode);
        // Only the permission request is started, not the picker.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        // Nothing else was started, so no picker opened before the permission was answered.
        assertNull(shadow.getNextStartedActivity());

        settings.onRequestPermissionsResult(44, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result starts nothing.
        assertNull(shadow.getNextStartedActivity());

        shadowOf(settings.getApplication()).grantPermissions(STORAGE);
        settings.onRequestPermissionsResult(44, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, the same request code opens a picker limited to XML
        // documents.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(44, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("text/xml", picker.intent.getType());
    }

    @Test
    public void importAbilitiesReplacesByIdAndAddsNewOnes() throws Exception {
        // GRIT already exists, so its title and description are replaced, while TOUGH is new and
        // is added.
        importFile(settings, R.id.button_ImportAbilitiesTalents, "abilities",
                "<ability ID=\"GRIT\" Type=\"1\" Title=\"Hard Grit\" Description=\"More strain.\" />\n"
                        + "<ability ID=\"TOUGH\" Type=\"1\" Title=\"Tough\" Description=\"\" />\n");
        assertTrue(personalFile("abilities_personal.xml").contains("Title=\"Tough\""));
        MainActivity activity = backToMain();
        tap(activity, "Rebel Scout");
        // The rank still comes from the adversary, 2, and the title and description come from the
        // imported entry.
        assertTrue(text(activity, R.id.StatBlockTalents).endsWith("Hard Grit (2 Ranks): More strain."));
    }

    @Test
    public void importQualitiesReplacesByIdAndAddsNewOnes() throws Exception {
        importFile(settings, R.id.button_ImportQualitiesAndMods, "qualities",
                "<quality ID=\"STUN\" Title=\"Stun Mode\" Description=\"Strain only.\" />\n"
                        + "<quality ID=\"PIERCE\" Title=\"Pierce\" Description=\"\" />\n");
        assertTrue(personalFile("qualities_personal.xml").contains("Title=\"Pierce\""));
        MainActivity activity = backToMain();
        tap(activity, "Patrol Trooper");
        // The replaced STUN title now appears in the trooper's weapon qualities.
        assertTrue(text(activity, R.id.StatBlockWeapons).contains("Qualities & Mods: Stun Mode Truncheon"));
    }

    @Test
    public void importWeaponsReplacesByIdAndAddsNewOnes() throws Exception {
        importFile(settings, R.id.button_ImportWeapons, "weapons",
                "<weapon ID=\"FISTS\" Title=\"Spiked Gloves\" AddBrawn=\"true\" Skill=\"22\" Range=\"1\" Damage=\"1\" Critical=\"4\">\n"
                        + "<quality ID=\"BREACH\" Rank=\"2\" />\n</weapon>\n"
                        + "<weapon ID=\"SLING\" Title=\"Sling\" AddBrawn=\"false\" Skill=\"26\" Range=\"2\" Damage=\"3\" Critical=\"5\">\n</weapon>\n");
        assertTrue(personalFile("weapons_personal.xml").contains("Title=\"Sling\""));
        MainActivity activity = backToMain();
        tap(activity, "Dock Thug");
        // FISTS is replaced; with AddBrawn set the shown damage is 1 plus Dock Thug's Brawn of 3,
        // which gives 4.
        assertTrue(text(activity, R.id.StatBlockWeapons)
                .endsWith("Spiked Gloves (Brawl) Damage: 4 Critical: 4 Range: Engaged Qualities & Mods: Breach 2"));
    }

    @Test
    public void importAdversariesShowsThemOnReturnAndAfterARestart() throws Exception {
        // Dock Thug matches an existing name and is replaced, while Bounty Tracker is new and is
        // appended.
        importFile(settings, R.id.button_ImportAdversaries, "adversaries",
                "<adversary Name=\"Dock Thug\" Type=\"2\" Faction=\"3\" Brawn=\"4\" Agility=\"2\" Intellect=\"1\" Cunning=\"2\" Willpower=\"1\" Presence=\"1\" Soak=\"5\" WoundThreshold=\"9\" StrainThreshold=\"0\" MeleeDefense=\"0\" RangedDefense=\"0\">\n</adversary>\n"
                        + "<adversary Name=\"Bounty Tracker\" Type=\"3\" Faction=\"3\" Brawn=\"3\" Agility=\"3\" Intellect=\"2\" Cunning=\"4\" Willpower=\"3\" Presence=\"2\" Soak=\"4\" WoundThreshold=\"14\" StrainThreshold=\"13\" MeleeDefense=\"1\" RangedDefense=\"1\">\n"
                        + "<source Name=\"Homebrew\" PageRef=\"3\" />\n<skill ID=\"PERCEPTION\" Rank=\"3\" />\n"
                        + "<ability ID=\"GRIT\" Rank=\"1\" />\n<weapon ID=\"HOLDOUT\" />\n</adversary>\n");
        MainActivity activity = backToMain();
        // Five bundled entries plus one new name give six; the replaced entry adds no row.
        assertEquals(6, names(activity).size());
        tap(activity, "Dock Thug");
        assertEquals("Wound Threshold: 9", text(activity, R.id.textView_AdversaryWoundsThreshold));
        tap(activity, "Bounty Tracker");
        // Only the initial of the single-word source "Homebrew" is shown, with the page from
        // PageRef.
        assertEquals("Index: H (pg. 3)", text(activity, R.id.textView_PageIndex));
        assertEquals("Grit (1 Ranks): Gain +1 strain threshold per rank.", text(activity, R.id.StatBlockTalents));
        // HOLDOUT is a weapon from the bundled data, and the imported adversary refers to it by
        // ID.
        assertTrue(text(activity, R.id.StatBlockWeapons).startsWith("Hold-out Pistol (Ranged: Light) Damage: 5"));
        assertTrue(text(activity, R.id.StatBlockWeapons).endsWith("Qualities & Mods: Stun Setting"));

        main.pause().stop().destroy();
        // After the main activity is destroyed, a fresh launch still lists the imported adversary,
        // so it was saved to the personal file.
        assertTrue(names(launch()).contains("Bounty Tracker"));
    }

    @Test
    public void resetReloadsTheBundledData() throws Exception {
        importFile(settings, R.id.button_ImportAdversaries, "adversaries",
                "<adversary Name=\"Bounty Tracker\" Type=\"3\" Faction=\"3\" Brawn=\"3\" Agility=\"3\" Intellect=\"2\" Cunning=\"4\" Willpower=\"3\" Presence=\"2\" Soak=\"4\" WoundThreshold=\"14\" StrainThreshold=\"13\" MeleeDefense=\"1\" RangedDefense=\"1\">\n</adversary>\n");
        // Reset writes the bundled data back over the personal files, dropping everything
        // imported.
        settings.findViewById(R.id.button_ResetToHardcodedDefaults).performClick();
        assertFalse(personalFile("adversaries_personal.xml").contains("Bounty Tracker"));
        assertEquals(5, names(backToMain()).size());
    }
}
