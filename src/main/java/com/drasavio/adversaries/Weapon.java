/*
 * Holds a weapon's stats and a list of string and number pairs for its qualities, and flattens
 * them into one comma-separated line.
 */
package com.drasavio.adversaries;

import android.util.Pair;

import java.util.ArrayList;

public class Weapon {
    Boolean AddBrawn;
    Byte    Skill;
    Byte    Range;
    Byte    Damage;
    Byte    Critical;
    String  ID;
    String  Title;

    ArrayList<Pair<String, Integer>> Qualities;

    public Weapon()
    {
        // Both constructors create the list, so Qualities is never null after construction; this
        // one leaves every other field null.
        this.Qualities = new ArrayList<Pair<String, Integer>>();
    }

    public Weapon(String ID, String Title, Boolean AddBrawn, Byte Skill, Byte Range, Byte Damage, Byte Critical)
    {
        this.ID = ID;
        this.Title = Title;
        this.AddBrawn = AddBrawn;
        this.Skill = Skill;
        this.Range = Range;
        this.Damage = Damage;
        this.Critical = Critical;
        this.Qualities = new ArrayList<Pair<String, Integer>>();
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // ID w1, Title Knife, AddBrawn true, Skill 24, Range 1, Damage 1, Critical 3 and one
        // quality give 'w1,Knife,true,24,1,1,3,1,' followed by that Pair's text and a comma; every
        // item ends with a comma and null fields print as null.
        sb.append(ID + "," + Title + "," + AddBrawn + "," + Skill + "," + Range + "," + Damage + "," + Critical + ",");

        sb.append(Qualities.size() + ",");

        for (int i = 0; i < Qualities.size(); i++)
        {
            sb.append(Qualities.get(i)  + ",");
        }

        return sb.toString();
    }
}
