/*
 * Keeps the app's adversary, ability, weapon and quality catalogues in memory and moves them
 * between XML files and the shared fields. Each load call opens a personal XML copy in app-private
 * storage, first seeding it from a bundled raw resource if it is missing or a reset is asked for,
 * then runs a pull-parser loop that builds the collection and replaces the field. Each import call
 * parses a user-chosen content URI with the same parser, merges the result into the loaded
 * collection and rewrites the personal file from memory. Favourites are stored apart, as a plain
 * list of adversary names, and applied to adversaries that are already loaded.
 */
package com.drasavio.adversaries;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Singleton holder for the loaded data; every public entry point works on the same shared fields,
 * so adversaries must be loaded before favourites are applied or saved, and each collection must
 * be loaded before it is imported into or written out.
 */
class Globals {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static Globals instance;

    /**
     * Each map and the list below stays null until its load call gets a readable stream;
     * abilities, weapons and qualities are keyed by their ID attribute, so a later entry with the
     * same ID replaces an earlier one.
     */
    HashMap<String, Ability> Abilities;
    HashMap<String, Weapon> Weapons;
    HashMap<String, Quality> Qualities;
    /**
     * Kept in the order the parser met the adversary elements; imports match entries by Name and
     * append new ones at the end.
     */
    ArrayList<Adversary> Adversaries;

    /**
     * Private so that getInstance is the only way to get the shared object.
     */
    private Globals() {
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance and
     * see different data.
     */
    static synchronized Globals getInstance() {
        if (instance == null)
            instance = new Globals();
        return instance;
    }
    
    // **** Load Adversary Settings (favourites).
    void sLoadAdversarySettings(Context context) {
        // Names read from the favourites file, one per line; it stays empty when the file cannot
        // be read.
        ArrayList<String> sFavourites = new ArrayList<>();

        // ********** Read file for collection.
        try {
            // On a first run the file does not exist yet; openFileInput then throws
            // FileNotFoundException, an IOException, so the catch below logs it and no favourites
            // are applied.
            InputStream inputStream = context.openFileInput("favourites");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String sLine;

            // readLine strips the "\r\n" that the save method writes after each name, so each
            // entry is the bare name to compare against Adversary.Name.
            while ((sLine = reader.readLine()) != null) {
                sFavourites.add(sLine);
            }

            reader.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // ********** Apply favourites.
        if (!sFavourites.isEmpty()) {
            // Needs Adversaries to be loaded already. It only ever sets the flag to true, so an
            // adversary that was favourited earlier in this session stays favourited even if its
            // name is no longer in the file.
            for (int i = 0; i < Adversaries.size(); i++) {
                if (sFavourites.contains(Adversaries.get(i).Name)) {
                    Adversaries.get(i).Favourited = true;
                }
            }
        }
    }
    // **** Save Adversary Settings (favourites).
    void sSaveAdversarySettings(Context context) {
        try {
            // MODE_PRIVATE replaces any existing file, so the file afterwards holds exactly the
            // names that are favourited at this moment.
            OutputStream outFile = context.openFileOutput("favourites", Context.MODE_PRIVATE);
            BufferedWriter output = new BufferedWriter(new OutputStreamWriter(outFile));

            for (int i = 0; i < Adversaries.size(); i++) {
                Adversary adv = Adversaries.get(i);

                if (adv.Favourited) {
                    // Example: with adversaries A (favourited), B and C (favourited), the file
                    // becomes "A\r\nC\r\n", which the load method reads back as the two names A
                    // and C.
                    output.write(adv.Name + "\r\n");
                }
            }

            output.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    // **** Get an InputStreamReader for a file.
    private InputStreamReader fGetFile(Context context, int resourceID, String fileName, Boolean bReset) {
        // Returns a reader on the personal copy named fileName, or null when no stream could be
        // opened; each loader then leaves its field as it was.
        InputStreamReader fileStream = null;
        // Points to the app's internal files directory, the same place openFileInput and
        // openFileOutput use, so exists() checks the file that those calls read and write.
        File fFileInfo = new File(context.getFilesDir(), fileName);

        // Open our resource file or local file, if it already exists.
        if ((!fFileInfo.exists() && !fileName.equals("")) || bReset) {
            // This branch runs when the personal file is missing and a name was given, or whenever
            // bReset is true; a reset therefore overwrites any local edits and imports with the
            // bundled resource.
            try {
                // Read from resource file.
                InputStream inputStream = context.getResources().openRawResource(resourceID);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                // There is no file yet. Create the file from our resource file.
                BufferedWriter output = new BufferedWriter (new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE)));

                String sLine;

                // Copies the resource line by line. newLine writes the platform line separator in
                // place of the one readLine stripped, which leaves the XML content unchanged for
                // the parser.
                while ((sLine = reader.readLine()) != null) {
                    output.write(sLine);
                    output.newLine();
                    output.flush();
                }

                reader.close();
                output.close();

                // Load from new file.
                inputStream = context.openFileInput(fileName);
                // Reopens the freshly written personal file, so the caller always parses the local
                // copy and never the resource directly.
                fileStream = new InputStreamReader(inputStream);
            }
            catch (IOException e) {
                // If the copy fails partway, fileStream is still null and the personal file may
                // hold only the lines written before the failure.
                e.printStackTrace();
            }
        }
        else {
            try {
                // The local file exists and no reset was asked for, so the personal copy is used
                // as it stands, with any earlier imports included.
                InputStream inputStream = context.openFileInput(fileName);
                fileStream = new InputStreamReader(inputStream);
            }
            // Can't find.
            catch (Exception e) {
            }
        }

        // Null here means neither branch produced a stream; callers test for it before parsing.
        return fileStream;
    }

    // **** Adversaries.
    void sLoadAdversaries(Context context, boolean bReset) {
        // Adversaries is replaced only when a stream was opened; otherwise it keeps its previous
        // value, which is null on a first load.
        InputStreamReader fileStream;

        // Read and fill in adversaries.
        fileStream = fGetFile(context, R.raw.adversaries, "adversaries_personal.xml", bReset);
        if (fileStream != null)
            Adversaries = _LoadAdversaries(fileStream);
    }
    /**
     * Parses one adversaries document into a new list. The caller's reader is closed in the
     * finally block whatever happens.
     */
    private ArrayList<Adversary> _LoadAdversaries(InputStreamReader fileStream) {
        // Filled only on the closing adversary tag, so a document that ends inside an adversary
        // element never returns that adversary.
        ArrayList<Adversary> retList = new ArrayList<>();

        // An adversary with a missing or non-numeric attribute, a Byte value outside -128..127
        // (e.g. "200") or an unknown skill ID is skipped; the ones after it still load. Any other
        // exception stops the parse, and the adversaries completed before it are still returned.
        try {
            // Pull Parser Factory.
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            XmlPullParser myParser = xmlFactoryObject.newPullParser();

            // Get the XML response stream in the parser as input.
            myParser.setInput(new BufferedReader(fileStream));

            // Event - get event types from the XML portal and continue till the end.
            int event = myParser.getEventType();

            // Temp Adversary. <- N.B. Adversary cannot be null
            Adversary adv = new Adversary();
            // Set by any runtime exception while handling a tag and cleared when the next
            // adversary opens; it decides at the closing tag whether the current adversary is
            // kept.
            Boolean bSkip = false;

            // Read tag-by-tag.
            while (event != XmlPullParser.END_DOCUMENT) {
                // Only read inside the START_TAG and END_TAG cases, where the parser gives the
                // element name; for other events such as text it is null and unused.
                String name = myParser.getName();

                // The try surrounds a single event, so a bad attribute ends only the handling of
                // that tag and the loop moves on to the next event.
                try { switch(event) {
                    // Starting Tag. ****
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("adversary")){
                            // A fresh object for each adversary element, so child tags that follow
                            // add only to this one; bSkip is cleared with it, so a skipped
                            // adversary does not affect the next.
                            adv = new Adversary();
                            bSkip = false;
                            adv.Name = myParser.getAttributeValue(null, "Name");
                            // Integer.valueOf throws NumberFormatException for a missing attribute
                            // (null) or non-numeric text; the catch then marks this adversary to
                            // be skipped.
                            adv.Type = Integer.valueOf(myParser.getAttributeValue(null, "Type"));
                            adv.Faction = Integer.valueOf(myParser.getAttributeValue(null, "Faction"));
                            // Any field assigned before a failing one keeps its value in the
                            // object, but the object is dropped at the closing tag because bSkip
                            // is set.
                            adv.Brawn = Byte.valueOf(myParser.getAttributeValue(null, "Brawn"));
                            adv.Agility = Byte.valueOf(myParser.getAttributeValue(null, "Agility"));
                            adv.Intellect = Byte.valueOf(myParser.getAttributeValue(null, "Intellect"));
                            adv.Cunning = Byte.valueOf(myParser.getAttributeValue(null, "Cunning"));
                            adv.Willpower = Byte.valueOf(myParser.getAttributeValue(null, "Willpower"));
                            adv.Presence = Byte.valueOf(myParser.getAttributeValue(null, "Presence"));
                            adv.Soak = Byte.valueOf(myParser.getAttributeValue(null, "Soak"));
                            adv.WoundThreshold = Byte.valueOf(myParser.getAttributeValue(null, "WoundThreshold"));
                            adv.StrainThreshold = Byte.valueOf(myParser.getAttributeValue(null, "StrainThreshold"));
                            adv.MeleeDefense = Byte.valueOf(myParser.getAttributeValue(null, "MeleeDefense"));
                            adv.RangedDefense = Byte.valueOf(myParser.getAttributeValue(null, "RangedDefense"));
                        } break;
                    // End Tag. ****
                    case XmlPullParser.END_TAG:
                        // All child data is added at the closing tags of the children, so by this
                        // point the adversary and its children are complete.
                        if (name.equalsIgnoreCase("adversary")){
                            if (!bSkip)
                                retList.add(adv);
                        }
                        else if (name.equalsIgnoreCase("skill")) {
                            // SkillKeys.valueOf throws for an ID that is not a constant name, and
                            // the adversary is then skipped. The writer maps array
                            // index i back to SkillKeys.values()[i], so ranks round-trip only
                            // while each key's ArrPos() equals its ordinal.
                            Integer arrPos = SkillKeys.valueOf(myParser.getAttributeValue(null, "ID")).ArrPos();

                            // An arrPos outside the Skills array throws
                            // ArrayIndexOutOfBoundsException, a RuntimeException, which also marks
                            // the adversary to be skipped.
                            adv.Skills[arrPos] = Byte.valueOf(myParser.getAttributeValue(null, "Rank"));
                        }
                        else if (name.equalsIgnoreCase("ability")) {
                            // Ability references are stored as ID and rank pairs; the IDs are not
                            // checked against Abilities here.
                            adv.AbilityIDs.add(new Pair<>(myParser.getAttributeValue(null, "ID"),
                                    Byte.valueOf(myParser.getAttributeValue(null, "Rank"))));
                        }
                        else if (name.equalsIgnoreCase("weapon")) {
                            // Weapon references are kept as ID strings only, with no lookup in
                            // Weapons during parsing.
                            adv.WeaponIDs.add(myParser.getAttributeValue(null, "ID"));
                        }
                        else if (name.equalsIgnoreCase("source")) {
                            // PageRef must be an integer; a missing or non-numeric value makes the
                            // whole adversary be skipped.
                            adv.Sources.add(new Pair<>(myParser.getAttributeValue(null, "Name"),
                                    Integer.valueOf(myParser.getAttributeValue(null, "PageRef"))));
                        } break;
                } } catch (RuntimeException e) {
                    // A child tag that fails also sets this, so one bad skill, ability or source
                    // drops its whole adversary.
                    bSkip = true;
                }
                // next() can throw for malformed XML; that escapes to the outer catch and ends the
                // parse.
                event = myParser.next();
            }
        }
        catch(Exception e) {
            // N.B. Exception 0: Mismatch of things and such....
        }
        finally {
            // Closing is attempted in every case, and any error from close is ignored so it cannot
            // replace the list being returned.
            try { fileStream.close(); } catch (Exception e) {}
        }

        // Holds every adversary whose closing tag was reached without a failure, in document
        // order; it is empty if parsing failed before the first one completed.
        return retList;
    }

    // **** Abilities.
    void sLoadAbilities(Context context, Boolean bReset) {
        InputStreamReader fileStream;

        // Read and fill in ability list.
        fileStream = fGetFile(context, R.raw.abilities, "abilities_personal.xml", bReset);
        // As with adversaries, a null stream leaves Abilities unchanged.
        if (fileStream != null)
            Abilities = _LoadAbilities(fileStream);
    }
    /**
     * Parses one abilities document into a map keyed by ID; an entry without an ID attribute goes
     * in under a null key, which HashMap allows.
     */
    private HashMap<String, Ability> _LoadAbilities(InputStreamReader fileStream) {
        HashMap<String, Ability> retList = new HashMap<>();

        try {
            // Pull Parser Factory.
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            XmlPullParser myParser = xmlFactoryObject.newPullParser();

            // Get the XML response stream in the parser as input.
            myParser.setInput(new BufferedReader(fileStream));

            // Event - get event types from the XML portal and continue till the end.
            int event = myParser.getEventType();

            // Temp ability. One with a missing or bad Type is skipped.
            Ability ability = new Ability();
            // Same per-entry skip flag as the adversary parser: set by a failing tag, cleared when
            // the next ability opens.
            Boolean bSkip = false;

            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myParser.getName();

                try { switch(event) {
                    // Starting Tag. ****
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("ability")){
                            ability = new Ability();
                            bSkip = false;
                            ability.ID = myParser.getAttributeValue(null, "ID");
                            // Only Type is converted, so it is the only attribute that can make an
                            // ability be skipped; missing ID, Title or Description attributes
                            // simply leave null in those fields.
                            ability.Type = Byte.valueOf(myParser.getAttributeValue(null, "Type"));
                            ability.Title = myParser.getAttributeValue(null, "Title");
                            ability.Description =  myParser.getAttributeValue(null, "Description");
                        } break;
                    // End Tag. ****
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("ability")){
                            // A duplicate ID later in the document replaces the earlier ability.
                            if (!bSkip)
                                retList.put(ability.ID, ability);
                        } break;
                } } catch (RuntimeException e) {
                    // Any runtime exception while handling this event drops the current ability
                    // only; errors from next() or the factory still reach the outer catch and end
                    // the parse with the abilities completed so far.
                    bSkip = true;
                }
                event = myParser.next();
            }
        }
        catch(Exception e) {
            // N.B. Exception 0: Mismatch of things and such....
        }
        finally {
            try { fileStream.close(); } catch (Exception e) {}
        }

        return retList;
    }

    // **** Weapons.
    void sLoadWeapons(Context context, Boolean bReset) {
        InputStreamReader fileStream;

        // Read and fill in weapon list.
        fileStream = fGetFile(context, R.raw.weapons, "weapons_personal.xml", bReset);
        // A null stream leaves Weapons unchanged.
        if (fileStream != null)
            Weapons = _LoadWeapons(fileStream);
    }
    /**
     * Parses one weapons document into a map keyed by ID; quality child elements are attached to
     * the weapon most recently opened.
     */
    private HashMap<String, Weapon> _LoadWeapons(InputStreamReader fileStream) {
        HashMap<String, Weapon> retList = new HashMap<>();

        try {
            // Pull Parser Factory.
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            XmlPullParser myParser = xmlFactoryObject.newPullParser();

            // Get the XML response stream in the parser as input.
            myParser.setInput(new BufferedReader(fileStream));

            // Event - get event types from the XML portal and continue till the end.
            int event = myParser.getEventType();

            // Temp weapon. One with a missing or bad number, its qualities' included, is skipped.
            Weapon weapon = new Weapon();
            // Set when the weapon's attributes or any of its quality tags fail, and checked at the
            // weapon's closing tag.
            Boolean bSkip = false;

            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myParser.getName();

                try { switch(event) {
                    // Starting Tag. ****
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("weapon")){
                            weapon = new Weapon();
                            bSkip = false;
                            weapon.ID = myParser.getAttributeValue(null, "ID");
                            weapon.Title = myParser.getAttributeValue(null, "Title");
                            // parseBoolean gives false for a missing attribute and for any text
                            // other than "true" in any letter case, so AddBrawn never causes a
                            // skip.
                            weapon.AddBrawn = Boolean.parseBoolean(myParser.getAttributeValue(null, "AddBrawn"));
                            weapon.Skill = Byte.valueOf(myParser.getAttributeValue(null, "Skill"));
                            weapon.Range = Byte.valueOf(myParser.getAttributeValue(null, "Range"));
                            weapon.Damage = Byte.valueOf(myParser.getAttributeValue(null, "Damage"));
                            weapon.Critical = Byte.valueOf(myParser.getAttributeValue(null, "Critical"));
                        } break;
                    // End Tag. ****
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("weapon")){
                            if (!bSkip)
                                retList.put(weapon.ID, weapon);
                        }
                        else if (name.equalsIgnoreCase("quality")) {
                            // getAttributeValue returns null when Rank is absent; rank.equals
                            // below then throws NullPointerException and the weapon is skipped. An
                            // empty Rank is allowed.
                            String rank = myParser.getAttributeValue(null, "Rank");

                            // An empty Rank is stored as 0, and the writer then writes Rank="0",
                            // so Rank="" becomes Rank="0" after one load and save.
                            if (rank.equals(""))
                                weapon.Qualities.add(new Pair<>(myParser.getAttributeValue(null, "ID"), 0));
                            else
                                weapon.Qualities.add(new Pair<>(myParser.getAttributeValue(null, "ID"), Integer.valueOf(rank)));
                        } break;
                } } catch (RuntimeException e) {
                    // One failing quality drops the whole weapon, not just that quality.
                    bSkip = true;
                }
                event = myParser.next();
            }
        }
        catch(Exception e) {
            // N.B. Exception 0: Mismatch of things and such....
        }
        finally {
            try { fileStream.close(); } catch (Exception e) {}
        }

        return retList;
    }

    // **** Qualities.
    void sLoadQualities(Context context, Boolean bReset) {
        InputStreamReader fileStream;

        // Read and fill in quality list.
        fileStream = fGetFile(context, R.raw.qualities, "qualities_personal.xml", bReset);
        // A null stream leaves Qualities unchanged.
        if (fileStream != null)
            Qualities = _LoadQualities(fileStream);
    }
    /**
     * Parses one qualities document into a map keyed by ID. No attribute is converted, so entries
     * are never skipped; missing attributes just leave null fields.
     */
    private HashMap<String, Quality> _LoadQualities(InputStreamReader fileStream) {
        HashMap<String, Quality> retList = new HashMap<>();

        try {
            // Pull Parser Factory.
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            XmlPullParser myParser = xmlFactoryObject.newPullParser();

            // Get the XML response stream in the parser as input.
            myParser.setInput(new BufferedReader(fileStream));

            // Event - get event types from the XML portal and continue till the end.
            int event = myParser.getEventType();

            // Temp quality.
            Quality quality = new Quality();

            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myParser.getName();

                // There is no try around each event here; any exception goes to the outer catch,
                // and the qualities completed before it are returned.
                switch(event) {
                    // Starting Tag. ****
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("quality")){
                            quality = new Quality();
                            quality.ID = myParser.getAttributeValue(null, "ID");
                            quality.Title = myParser.getAttributeValue(null, "Title");
                            quality.Description =  myParser.getAttributeValue(null, "Description");
                        } break;
                    // End Tag. ****
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("quality")){
                            // A duplicate ID replaces the earlier quality.
                            retList.put(quality.ID, quality);
                        } break;
                }
                event = myParser.next();
            }
        }
        catch(Exception e) {
            // N.B. Exception 0: Mismatch of things and such....
        }
        finally {
            try { fileStream.close(); } catch (Exception e) {}
        }

        return retList;
    }

    // **** Import adversaries from a custom XML file.
    void sImportCustom_AdversariesXML(Context context, String sFileUri) {
        // Stays empty if the URI cannot be opened, in which case nothing is merged but the
        // personal file is still rewritten from memory.
        ArrayList<Adversary> fileAdversaries = new ArrayList<>();

        try {
            // The file is parsed with the same rules as the personal copy, so bad entries are
            // skipped and malformed XML keeps only the adversaries completed before the error.
            fileAdversaries = _LoadAdversaries(new InputStreamReader(context.getContentResolver().openInputStream(Uri.parse(sFileUri))));
        } catch (Exception e) {
        }

        // Needs Adversaries already loaded. Example: with [A, B] in memory and [B2 named B, C] in
        // the file, the result is [A, B2, C], with B2 in B's old place and C appended.
        for (int fileIndex = 0; fileIndex < fileAdversaries.size(); fileIndex++) {
            Boolean bFound = false;

            for (int i = 0; i < Adversaries.size(); i++) {
                // The loop does not stop at the first match, so every existing adversary with this
                // name is replaced by the same imported object.
                if (Adversaries.get(i).Name.equals(fileAdversaries.get(fileIndex).Name)) {
                    bFound = true;

                    Adversaries.set(i, fileAdversaries.get(fileIndex));
                }
            }

            // Names not found in memory are appended in the order they appear in the imported
            // file.
            if (!bFound) {
                Adversaries.add(fileAdversaries.get(fileIndex));
            }
        }

        // Saves the merged list so the next load of the personal copy includes the import.
        sWriteAdversariesFile(context);
    }
    // **** Import abilities from a custom XML file.
    void sImportCustom_AbilitiesXML(Context context, String sFileUri) {
        HashMap<String, Ability> fileAbilities = new HashMap<>();

        try {
            // If opening or parsing fails, the empty map makes the merge a no-op.
            fileAbilities = _LoadAbilities(new InputStreamReader(context.getContentResolver().openInputStream(Uri.parse(sFileUri))));
        } catch (Exception e) {
        }

        // Imported abilities replace existing ones with the same ID and add the rest; the
        // in-memory map must already be loaded.
        for (String key : fileAbilities.keySet()) {
            Abilities.put(key, fileAbilities.get(key));
        }

        // Persists the merged map to the personal abilities file.
        sWriteAbilitiesFile(context);
    }
    // **** Import weapons from a custom XML file.
    void sImportCustom_WeaponsXML(Context context, String sFileUri) {
        HashMap<String, Weapon> fileWeapons = new HashMap<>();

        try {
            // Parsed with the weapon rules, so a weapon with a bad number or quality is left out
            // of the import.
            fileWeapons = _LoadWeapons(new InputStreamReader(context.getContentResolver().openInputStream(Uri.parse(sFileUri))));
        } catch (Exception e) {
        }

        // Same-ID weapons are replaced whole, qualities included, rather than merged.
        for (String key : fileWeapons.keySet()) {
            Weapons.put(key, fileWeapons.get(key));
        }

        // Persists the merged weapons to the personal file.
        sWriteWeaponsFile(context);
    }
    // **** Import qualities from a custom XML file.
    void sImportCustom_QualitiesXML(Context context, String sFileUri) {
        HashMap<String, Quality> fileQualities = new HashMap<>();

        try {
            // Qualities are parsed with no per-entry skip, so an error stops the import at the
            // last completed quality.
            fileQualities = _LoadQualities(new InputStreamReader(context.getContentResolver().openInputStream(Uri.parse(sFileUri))));
        } catch (Exception e) {
        }

        // Overwrites existing qualities by ID and adds new ones.
        for (String key : fileQualities.keySet()) {
            Qualities.put(key, fileQualities.get(key));
        }

        // Persists the merged qualities to the personal file.
        sWriteQualitiesFile(context);
    }

    // **** Escape a value for use inside an XML attribute.
    private static String sEscapeXml(Object value) {
        // The ampersand must be replaced first; otherwise the "&lt;" made from "<" would be turned
        // into "&amp;lt;". Example: a<b&c becomes a&lt;b&amp;c. Apostrophes are left alone because
        // every attribute written here is delimited by double quotes.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }

    // **** Write an adversaries XML file.
    private void sWriteAdversariesFile(Context context) {
        int i;
        BufferedWriter output;

        try {
            // MODE_PRIVATE truncates the personal file, so it is rebuilt from the in-memory list;
            // an exception partway leaves it cut short, and the empty catch below means the caller
            // is not told.
            output = new BufferedWriter(new OutputStreamWriter(context.openFileOutput("adversaries_personal.xml", Context.MODE_PRIVATE)));

            // Create a full file.
            output.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            output.newLine();
            output.write("<adversaries>");
            output.newLine();

            // Loop through and create nodes from each adversary.
            for (int adv = 0; adv < Adversaries.size(); adv++) {
                // Open node.
                output.write("\t<adversary Name=\"" + sEscapeXml(Adversaries.get(adv).Name) + "\" " +
                        "Type=\"" + Adversaries.get(adv).Type.toString() + "\" " +
                        "Faction=\"" + Adversaries.get(adv).Faction.toString() + "\" " +
                        "Brawn=\"" + Adversaries.get(adv).Brawn.toString() + "\" " +
                        "Agility=\"" + Adversaries.get(adv).Agility.toString() + "\" " +
                        "Intellect=\"" + Adversaries.get(adv).Intellect.toString() + "\" " +
                        "Cunning=\"" + Adversaries.get(adv).Cunning.toString() + "\" " +
                        "Willpower=\"" + Adversaries.get(adv).Willpower.toString() + "\" " +
                        "Presence=\"" + Adversaries.get(adv).Presence.toString() + "\" " +
                        "Soak=\"" + Adversaries.get(adv).Soak.toString() + "\" " +
                        "WoundThreshold=\"" + Adversaries.get(adv).WoundThreshold.toString() + "\" " +
                        "StrainThreshold=\"" + Adversaries.get(adv).StrainThreshold.toString() + "\" " +
                        "MeleeDefense=\"" + Adversaries.get(adv).MeleeDefense.toString() + "\" " +
                        "RangedDefense=\"" + Adversaries.get(adv).RangedDefense.toString() + "\">");

                // Sourcebook references.
                for (i = 0; i < Adversaries.get(adv).Sources.size(); i++) {
                    output.newLine();
                    // Children are written in the order sources, skills, abilities, weapons; the
                    // parser handles each child by its tag name, so the order does not matter when
                    // reading back.
                    output.write("\t\t<source Name=\"" + sEscapeXml(Adversaries.get(adv).Sources.get(i).first) +
                            "\" PageRef=\"" + String.valueOf(Adversaries.get(adv).Sources.get(i).second) +
                            "\" />");
                }

                // Skills.
                for (i = 0; i < Adversaries.get(adv).Skills.length; i++) {
                    // Only skills with a rank are written, so unset skills stay unset after a
                    // reload.
                    if (Adversaries.get(adv).Skills[i] != null) {
                        output.newLine();
                        // The skill ID is the enum constant's name for position i;
                        // SkillKeys.valueOf in the parser turns that name back into a key.
                        output.write("\t\t<skill ID=\"" + SkillKeys.values()[i].name() + "\" " +
                                "Rank=\"" + Adversaries.get(adv).Skills[i] + "\" />");
                    }
                }

                // Abilities.
                for (i = 0; i < Adversaries.get(adv).AbilityIDs.size(); i++) {
                    output.newLine();
                    // Ability ranks are Bytes and are written as plain decimal text, which
                    // Byte.valueOf reads back.
                    output.write("\t\t<ability ID=\"" + sEscapeXml(Adversaries.get(adv).AbilityIDs.get(i).first) + "\" " +
                            "Rank=\"" + Adversaries.get(adv).AbilityIDs.get(i).second + "\" />");
                }

                // Weapons.
                for (i = 0; i < Adversaries.get(adv).WeaponIDs.size(); i++) {
                    output.newLine();
                    output.write("\t\t<weapon ID=\"" + sEscapeXml(Adversaries.get(adv).WeaponIDs.get(i)) + "\" />");
                }

                // Close node.
                output.newLine();
                // No line break follows, so the next adversary starts on the same line; the parser
                // ignores this whitespace.
                output.write("\t</adversary>");
            }

            // The flush is followed by close, which also flushes, so the file is complete once
            // close returns.
            output.write("</adversaries>");
            output.flush();

            output.close();
        } catch (Exception e) {
        }
    }
    // **** Write an abilities XML file.
    private void sWriteAbilitiesFile(Context context) {
        BufferedWriter output;

        try {
            // Rebuilds the abilities file from the map, in HashMap iteration order rather than the
            // order of the source document.
            output = new BufferedWriter(new OutputStreamWriter(context.openFileOutput("abilities_personal.xml", Context.MODE_PRIVATE)));

            // Create a full file.
            output.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            output.newLine();
            output.write("<abilities>");
            output.newLine();

            // Loop through and create nodes from each ability.
            for (String key : Abilities.keySet()) {
                // Node text.
                output.write("\t<ability ID=\"" + sEscapeXml(Abilities.get(key).ID) + "\" " +
                        "Type=\"" + Abilities.get(key).Type + "\" " +
                        "Title=\"" + sEscapeXml(Abilities.get(key).Title) + "\" " +
                        "Description=\"" + sEscapeXml(Abilities.get(key).Description) + "\" />");

                // New line.
                output.newLine();
            }

            // Reached only if every ability was written; an exception above skips the closing root
            // tag and leaves the file unparseable up to that point.
            output.write("</abilities>");
            output.flush();

            output.close();
        } catch (Exception e) {
        }
    }
    // **** Write a weapons XML file.
    private void sWriteWeaponsFile(Context context) {
        int i;
        BufferedWriter output;

        try {
            // Rebuilds the weapons file from the map, in HashMap iteration order; the same
            // truncate-then-write rule as the adversary writer applies.
            output = new BufferedWriter(new OutputStreamWriter(context.openFileOutput("weapons_personal.xml", Context.MODE_PRIVATE)));

            // Create a full file.
            output.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            output.newLine();
            output.write("<weapons>");
            output.newLine();

            // Loop through and create nodes from each weapon.
            for (String key : Weapons.keySet()) {
                // Node text.
                output.write("\t<weapon ID=\"" + sEscapeXml(Weapons.get(key).ID) + "\" " +
                        "Title=\"" + sEscapeXml(Weapons.get(key).Title) + "\" " +
                        "AddBrawn=\"" + Weapons.get(key).AddBrawn.toString() + "\" " +
                        "Skill=\"" + Weapons.get(key).Skill.toString() + "\" " +
                        "Range=\"" + Weapons.get(key).Range.toString() + "\" " +
                        "Damage=\"" + Weapons.get(key).Damage.toString() + "\" " +
                        "Critical=\"" + Weapons.get(key).Critical.toString() + "\">");

                // Qualities.
                for (i = 0; i < Weapons.get(key).Qualities.size(); i++) {
                    output.newLine();
                    // An empty Rank read from a file has become 0, so it is written here as
                    // Rank="0".
                    output.write("\t\t<quality ID=\"" + sEscapeXml(Weapons.get(key).Qualities.get(i).first) + "\" " +
                            "Rank=\"" + String.valueOf(Weapons.get(key).Qualities.get(i).second) + "\" />");
                }

                // New line.
                output.newLine();
                output.write("\t</weapon>");
            }

            output.write("</weapons>");
            output.flush();

            output.close();
        } catch (Exception e) {
        }
    }
    // **** Write a qualities XML file.
    private void sWriteQualitiesFile(Context context) {
        BufferedWriter output;

        try {
            // Rebuilds the qualities file; with attributes only and no children, each quality fits
            // on one self-closing element.
            output = new BufferedWriter(new OutputStreamWriter(context.openFileOutput("qualities_personal.xml", Context.MODE_PRIVATE)));

            // Create a full file.
            output.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            output.newLine();
            output.write("<qualities>");
            output.newLine();

            // Loop through and create nodes from each quality.
            for (String key : Qualities.keySet()) {
                // Node text.
                output.write("<quality ID=\"" + sEscapeXml(Qualities.get(key).ID) + "\" " +
                        "Title=\"" + sEscapeXml(Qualities.get(key).Title) + "\" " +
                        "Description=\"" + sEscapeXml(Qualities.get(key).Description) + "\" />");

                // New line.
                output.newLine();
            }

            // Closes the root element so _LoadQualities can read the whole document back.
            output.write("</qualities>");
            output.flush();

            output.close();
        } catch (Exception e) {
        }
    }
}
