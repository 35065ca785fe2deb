/*
 * Runs the data loaders against the app's private files and checks three things: what a load keeps
 * or skips, how the four import methods merge a picked file into the in-memory lists and write
 * them back, and that XML escapes survive that round trip. Each import writes a *_personal.xml
 * file, and a later sLoad call reads that file back. The helpers build throwaway XML: temporary
 * files for import, and files in the app's private storage for loading.
 */
package com.drasavio.adversaries;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** The loaders, writers and import merge rules behind the main and settings screens. */
@RunWith(RobolectricTestRunner.class)
public class GlobalsTest {
    /**
     * Written with XML escapes; once parsed it reads Tom & <Jerry> "Q", which is the value the
     * round-trip test compares against.
     */
    private static final String ODD = "Tom &amp; &lt;Jerry&gt; &quot;Q&quot;";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One shared instance holds the lists that all loaders and importers read and write.
     */
    private final Globals globals = Globals.getInstance();

    @Before
    public void loadBundledData() {
        globals.sLoadAbilities(context, false);
        globals.sLoadWeapons(context, false);
        globals.sLoadQualities(context, false);
        globals.sLoadAdversaries(context, false);
    }

    private static String adversary(String name, String brawn) {
        // Leaves the adversary element open, so callers append any child elements and the closing
        // tag themselves.
        return "<adversary Name=\"" + name + "\" Type=\"2\" Faction=\"1\" Brawn=\"" + brawn + "\" Agility=\"2\" "
                + "Intellect=\"2\" Cunning=\"2\" Willpower=\"2\" Presence=\"2\" Soak=\"3\" WoundThreshold=\"10\" "
                + "StrainThreshold=\"0\" MeleeDefense=\"0\" RangedDefense=\"0\">";
    }

    private static String file(String text) throws Exception {
        // Import takes a URI string, so the text goes into a temporary file and the file's URI is
        // returned.
        File file = File.createTempFile("custom", ".xml");
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return Uri.fromFile(file).toString();
    }

    private void personalFile(String name, String text) throws Exception {
        // Files with this name in private storage are what the loaders read, so writing one here
        // replaces the data the next load sees.
        OutputStream out = context.openFileOutput(name + "_personal.xml", Context.MODE_PRIVATE);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void anEntryWithABadNumberIsSkippedAndTheEntriesAfterItStillLoad() throws Exception {
        // Second has Brawn 200, which is outside the byte range, and Third names a skill that does
        // not exist; only First and Fourth are valid.
        personalFile("adversaries", "<adversaries>" + adversary("First", "2") + "</adversary>"
                + adversary("Second", "200") + "<skill ID=\"COOL\" Rank=\"1\" /></adversary>" + adversary("Third", "2")
                + "<skill ID=\"NO_SUCH_SKILL\" Rank=\"1\" /></adversary>" + adversary("Fourth", "2") + "</adversary></adversaries>");
        // Ability A has no Type attribute, so only B should load.
        personalFile("abilities", "<abilities><ability ID=\"A\" Title=\"A\" Description=\"\" />"
                + "<ability ID=\"B\" Type=\"1\" Title=\"B\" Description=\"\" /></abilities>");
        // Weapon A has a non-numeric Damage and B's only difference from C is a quality ID that
        // has no entry, so only C should load.
        personalFile("weapons", "<weapons><weapon ID=\"A\" Title=\"A\" Skill=\"24\" Range=\"1\" Damage=\"x\" Critical=\"2\" />"
                + "<weapon ID=\"B\" Title=\"B\" Skill=\"24\" Range=\"1\" Damage=\"2\" Critical=\"2\"><quality ID=\"Q\" /></weapon>"
                + "<weapon ID=\"C\" Title=\"C\" Skill=\"24\" Range=\"1\" Damage=\"2\" Critical=\"2\" /></weapons>");
        loadBundledData();
        // A bad entry drops only itself, and the two that survive keep their file order.
        assertEquals(2, globals.Adversaries.size());
        assertEquals("First", globals.Adversaries.get(0).Name);
        assertEquals("Fourth", globals.Adversaries.get(1).Name);
        assertEquals(Collections.singleton("B"), globals.Abilities.keySet());
        assertEquals(Collections.singleton("C"), globals.Weapons.keySet());
    }

    @Test
    public void importedEntriesRoundTripThroughThePersonalFiles() throws Exception {
        // The adversary is imported before the ability and weapon it names exist, and the import
        // still takes it.
        globals.sImportCustom_AdversariesXML(context, file("<adversaries>" + adversary(ODD, "3")
                + "<source Name=\"" + ODD + "\" PageRef=\"7\" /><skill ID=\"COOL\" Rank=\"2\" />"
                + "<ability ID=\"" + ODD + "\" Rank=\"1\" /><weapon ID=\"" + ODD + "\" /></adversary></adversaries>"));
        globals.sImportCustom_AbilitiesXML(context, file("<abilities><ability ID=\"" + ODD + "\" Type=\"2\" Title=\""
                + ODD + "\" Description=\"" + ODD + "\" /></abilities>"));
        globals.sImportCustom_WeaponsXML(context, file("<weapons><weapon ID=\"" + ODD + "\" Title=\"" + ODD
                + "\" AddBrawn=\"true\" Skill=\"24\" Range=\"1\" Damage=\"3\" Critical=\"-1\"><quality ID=\"" + ODD
                + "\" Rank=\"\" /></weapon></weapons>"));
        globals.sImportCustom_QualitiesXML(context, file("<qualities><quality ID=\"" + ODD + "\" Title=\"" + ODD
                + "\" Description=\"" + ODD + "\" /></qualities>"));

        // Reloading reads the personal files the imports just wrote, so the values below have been
        // written out and parsed back.
        loadBundledData();
        String odd = "Tom & <Jerry> \"Q\"";
        // The five entries that were already loaded come first, so the imported adversary is
        // appended at index 5.
        Adversary adversary = globals.Adversaries.get(5);
        assertEquals(odd, adversary.Name);
        assertEquals("[Pair{" + odd + " 7}]", adversary.Sources.toString());
        assertEquals(Byte.valueOf((byte) 2), adversary.Skills[SkillKeys.COOL.ArrPos()]);
        assertEquals("[Pair{" + odd + " 1}]", adversary.AbilityIDs.toString());
        assertEquals(Arrays.asList(odd), adversary.WeaponIDs);
        assertEquals(odd + ",2," + odd + "," + odd + ",", globals.Abilities.get(odd).toString());
        // The quality was given Rank="", which comes back as rank 0 in the pair.
        assertEquals(odd + "," + odd + ",true,24,1,3,-1,1,Pair{" + odd + " 0},", globals.Weapons.get(odd).toString());
        assertEquals(odd, globals.Qualities.get(odd).Title);
        assertEquals(odd, globals.Qualities.get(odd).Description);
    }

    @Test
    public void adversaryImportReplacesEverySameNameInPlaceAndAppendsNewOnes() throws Exception {
        // Puts the first entry in the list twice, at indexes 0 and 5, so two entries now share one
        // name.
        globals.Adversaries.add(globals.Adversaries.get(0));
        String name = globals.Adversaries.get(0).Name;
        globals.sImportCustom_AdversariesXML(context, file("<adversaries>" + adversary(name, "9") + "</adversary>"
                + adversary("Newcomer", "1") + "</adversary></adversaries>"));
        // 5 loaded + 1 duplicate + 1 new name = 7; the matching name adds no entry.
        assertEquals(7, globals.Adversaries.size());
        assertEquals(Byte.valueOf((byte) 9), globals.Adversaries.get(0).Brawn);
        // Both places that held the matched name read Brawn 9 after the import.
        assertEquals(Byte.valueOf((byte) 9), globals.Adversaries.get(5).Brawn);
        assertEquals("Newcomer", globals.Adversaries.get(6).Name);
    }

    @Test
    public void importOfAFileThatDoesNotParseLeavesTheDataAsItWas() throws Exception {
        String bad = file("not xml");
        globals.sImportCustom_AdversariesXML(context, bad);
        globals.sImportCustom_AbilitiesXML(context, bad);
        globals.sImportCustom_WeaponsXML(context, bad);
        globals.sImportCustom_QualitiesXML(context, bad);
        loadBundledData();
        // The counts of the bundled data are unchanged after a reload, so a failed parse left
        // every personal file as it was.
        assertEquals(Arrays.asList(5, 5, 6, 5), Arrays.asList(globals.Adversaries.size(), globals.Abilities.size(),
                globals.Weapons.size(), globals.Qualities.size()));
    }
}
