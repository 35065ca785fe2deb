/*
 * Lists the skills, each with a display name, the name of the characteristic paired with it, and
 * an array slot. ArrPos runs 0 to 35 in declaration order, so it equals the constant's ordinal and
 * gives each skill a distinct slot in a 36-entry array. A new constant needs the next number to
 * keep that.
 */
package com.drasavio.adversaries;

enum SkillKeys {
    ASTROGATION("Astrogation","Intellect", 0),
    ATHLETICS("Athletics","Brawn",1),
    CHARM("Charm","Presence",2),
    COERCION("Coercion","Willpower",3),
    COMPUTERS("Computers","Intellect",4),
    COOL("Cool","Presence",5),
    COORDINATION("Coordination","Agility",6),
    DECEPTION("Deception","Cunning",7),
    DISCIPLINE("Discipline","Willpower",8),
    LEADERSHIP("Leadership","Presence",9),
    MECHANICS("Mechanics","Intellect",10),
    MEDICINE("Medicine","Intellect",11),
    NEGOTIATION("Negotiation","Presence",12),
    PERCEPTION("Perception","Cunning",13),
    PILOTING_PLANETARY("Piloting: Planetary","Agility",14),
    PILOTING_SPACE("Piloting: Space","Agility",15),
    RESILIENCE("Resilience","Brawn",16),
    SKULDUGGERY("Skulduggery","Cunning",17),
    STEALTH("Stealth","Agility",18),
    STREETWISE("Streetwise","Cunning",19),
    SURVIVAL("Survival","Cunning",20),
    VIGILANCE("Vigilance","Willpower",21),
    BRAWL("Brawl","Brawn",22),
    GUNNERY("Gunnery","Agility",23),
    MELEE("Melee","Brawn",24),
    LIGHTSABER("Lightsaber","Agility",25),
    RANGED_LIGHT("Ranged: Light","Agility",26),
    RANGED_HEAVY("Ranged: Heavy","Agility",27),
    /**
     * The knowledge skills share the 'Kn:' prefix in their display names and all pair with
     * Intellect.
     */
    KNOWLEDGE_CORE_WORLDS("Kn: Core Worlds","Intellect", 28),
    KNOWLEDGE_EDUCATION("Kn: Education","Intellect", 29),
    KNOWLEDGE_LORE("Kn: Lore","Intellect", 30),
    KNOWLEDGE_TACTICS("Kn: Tactics","Intellect", 31),
    KNOWLEDGE_OUTER_RIM("Kn: Outer Rim","Intellect", 32),
    KNOWLEDGE_UNDERWORLD("Kn: Underworld","Intellect", 33),
    KNOWLEDGE_WARFARE("Kn: Warfare","Intellect", 34),
    KNOWLEDGE_XENOLOGY("Kn: Xenology", "Intellect", 35);


    private String _skillName;
    /**
     * Held as display text such as 'Brawn' or 'Intellect', so anything matching on it must use
     * this exact spelling.
     */
    private String _characteristic;
    private int _arrPos;

    SkillKeys(String skillName, String characteristic, int arrPos) {
        this._skillName = skillName;
        this._characteristic = characteristic;
        this._arrPos = arrPos;
    }

    int ArrPos() {
        return _arrPos;
    }

    String Characteristic() {
        return _characteristic;
    }

    /**
     * Returns the display form, e.g. 'Piloting: Space' for PILOTING_SPACE, which differs from the
     * constant's name().
     */
    String SkillName() {
        return _skillName;
    }
}
