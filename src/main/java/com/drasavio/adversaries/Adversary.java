/*
 * Holds an adversary's stat block: characteristics, defenses, thresholds, per-skill values indexed
 * in SkillKeys order, and lists of sources, abilities, weapons and tags. Both constructors start
 * the lists empty, set one minion and leave the adversary unfavourited. fGetSkillRoll combines a
 * skill's value with its governing characteristic into a dice-pool string of counts.
 */
package com.drasavio.adversaries;

import android.util.Pair;

import java.util.ArrayList;

public class Adversary {

    public String Name;
    public ArrayList<Pair<String, Integer>> Sources; //Source ID, PageRef
    public Integer Type;
    public Integer Faction;
    public Byte Brawn;
    public Byte Agility;
    public Byte Intellect;
    public Byte Cunning;
    public Byte Willpower;
    public Byte Presence;
    public Byte Soak;
    public Byte WoundThreshold;
    public Byte StrainThreshold;
    public Byte MeleeDefense;
    public Byte RangedDefense;

    public Byte[] Skills;
    public ArrayList<Pair<String, Byte>> AbilityIDs; //Ability ID, Level
    public ArrayList<String> WeaponIDs;
    public ArrayList<String> Tags;
    public Byte NoOfMinions;

    public boolean Favourited;

    public Adversary(String name, Integer type, Integer faction, byte brawn, byte agility, byte intellect, byte cunning, byte willpower, byte presence,
                     byte soak, byte woundThresh, byte strainThresh, byte meleeDef, byte rangedDef, Byte[] skillValues) {

        Name = name;
        Type = type;
        Sources = new ArrayList<>();
        Faction = faction;
        Brawn = brawn;
        Agility = agility;
        Intellect = intellect;
        Cunning = cunning;
        Willpower = willpower;
        Presence = presence;
        Soak = soak;
        WoundThreshold = woundThresh;
        StrainThreshold = strainThresh;
        MeleeDefense = meleeDef;
        RangedDefense = rangedDef;
        // The array is kept as passed in, so fGetSkillRoll expects its positions to match
        // SkillKeys order.
        Skills = skillValues;
        AbilityIDs = new ArrayList<>();
        WeaponIDs = new ArrayList<>();
        Tags = new ArrayList<>();
        NoOfMinions = 1;

        Favourited = false;
    }
    public Adversary() {

        Sources = new ArrayList<>();
        // Entries start null, so reading an unset entry through fGetSkillRoll's negative-value
        // path throws when it is unboxed.
        Skills = new Byte[SkillKeys.values().length];
        AbilityIDs = new ArrayList<>();
        WeaponIDs = new ArrayList<>();
        Tags = new ArrayList<>();
        NoOfMinions = 1;
        Favourited = false;
    }


    /**
     * Returns a pool string such as "2[C]1[D]", where the smaller of the skill and characteristic
     * values gives the [C] count and their difference gives the [D] count.
     */
    public String fGetSkillRoll(int skillArrPos, int skillValue) {
        String skillRoll = "";
        //A negative skillValue means the stored value is used
        if(skillValue < 0)
            skillValue = Skills[skillArrPos];

        int greenDice = 0;
        // The skill's characteristic supplies the other count. An unmatched name leaves it at 0,
        // so a skill of 2 then yields "2[D]" after the swap below.
        switch (SkillKeys.values()[skillArrPos].Characteristic()) {
            case "Brawn" : greenDice = Brawn; break;
            case "Agility" : greenDice = Agility; break;
            case "Intellect" : greenDice = Intellect; break;
            case "Cunning" : greenDice = Cunning; break;
            case "Willpower" : greenDice = Willpower; break;
            case "Presence" : greenDice = Presence; break;
            default: break;
        }
        int yellowDice = skillValue;
        if(greenDice == yellowDice){
            for(int no = 0; no < greenDice; no++)
                skillRoll += "[C]";
        } else {
            //We now know they aren't equal! Set min and max...
            if (greenDice < yellowDice) {
                // The swap leaves greenDice as the larger count and yellowDice as the smaller,
                // e.g. skill 3 with Agility 2 becomes yellow 2 and green 3.
                int temp = yellowDice;
                yellowDice = greenDice;
                greenDice = temp;
            }
            for (int no = 0; no < yellowDice; no++)
                skillRoll += "[C]";
            skillRoll += " ";
            for (int no = 0; no < (greenDice - yellowDice); no++)
                skillRoll += "[D]";
        }

        // This rebuilds skillRoll from the counts, e.g. Agility 3 with skill 1 gives "1[C]2[D]", 2
        // and 2 give "2[C]", and 0 and 0 give an empty string.
        if (greenDice > 0 && yellowDice > 0) {
            if (greenDice == yellowDice)
                skillRoll = yellowDice + "[C]";
            else
                skillRoll = yellowDice + "[C]" + (greenDice - yellowDice) + "[D]";
        } else if (greenDice > 0)
            skillRoll = greenDice + "[D]";
        else if (yellowDice > 0)
            skillRoll = yellowDice + "[C]";
        else
            skillRoll = ""; //Empty pool

        return skillRoll;

    }

}
