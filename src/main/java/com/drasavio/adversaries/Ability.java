/*
 * Holds an ability's ID, type, title and description, and joins them into one comma-separated
 * string.
 */
package com.drasavio.adversaries;

public class Ability {

    public String ID;
    public byte Type;
    public String Title;
    public String Description;

    public Ability(String ID, byte Type, String Title, String Description) {

        this.ID = ID;
        this.Type = Type;
        this.Title = Title;
        this.Description = Description;
    }
    public Ability() {

    }

    @Override
    public String toString() {
        // Every field, the last included, is followed by a comma.
        return ID + "," + Type + "," + Title + "," + Description + ",";
    }

}
