/*
 * Fills a stat-block layout for one adversary taken from the shared Globals singleton, whose
 * position is fixed when the fragment is built. onCreateView inflates the layout and, when an
 * arguments bundle is attached, hands it to sCreateView. That method runs the header,
 * characteristics, skills, talents and abilities, and weapons builders in that order, then wires
 * the favourite checkbox and minion buttons. Every builder re-reads the adversary through the
 * stored index and uses the Globals lookup maps for abilities, weapons and qualities. Bracket and
 * bold markup in skill rolls, talents and abilities becomes styled spans through fGetEotEText,
 * while the header and weapon text go through Html.fromHtml. User actions are not handled here but
 * forwarded to the host MainActivity.
 */
package com.drasavio.adversaries;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class AdversaryFragment extends Fragment {

    /**
     * Position of the shown adversary in Globals.Adversaries; each builder looks the adversary up
     * through it on every access instead of holding a reference.
     */
    private int _AdversaryArrPos;
    /**
     * Stores the position straight on the field and sets no arguments bundle, so onCreateView
     * fills the view only when the caller has also set arguments.
     */
    public static AdversaryFragment newInstance(int adversaryArrPos) {
        AdversaryFragment fragment = new AdversaryFragment();
        fragment._AdversaryArrPos = adversaryArrPos;
        return fragment;
    }

    /**
     * The framework can recreate fragments through this constructor; an instance built that way
     * keeps the field default position of 0.
     */
    public AdversaryFragment() {
        /* Required empty public constructor */
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Expects view to be the inflated fragment_adversary layout, since every builder looks its
     * widgets up by id and casts them. Nothing is filled or wired when the entry at the stored
     * position is null.
     */
    public void sCreateView(Bundle bundle, View view) {
        if (Globals.getInstance().Adversaries.get(_AdversaryArrPos) != null) {
            fSetStartOfStatBlock(view);
            fSetCharacteristicText(view);
            fSetSkillText(bundle, view);
            fSetTalentsAndAbilities(view);
            fSetWeaponText(view);

            CheckBox chk = (CheckBox)view.findViewById(R.id.chk_Favourited);
            chk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox chk = (CheckBox) v;
                    sFavouriteCurrent(chk.isChecked());
                }
            });
            // The listener is attached before setChecked, and a programmatic setChecked does not
            // fire an OnClickListener, so only a user tap reaches sFavouriteCurrent.
            chk.setChecked(Globals.getInstance().Adversaries.get(_AdversaryArrPos).Favourited);
            chk.setVisibility(View.VISIBLE);

            // Both minion buttons get listeners for every type, but fSetStartOfStatBlock has
            // already hidden them unless the adversary is a minion group.
            Button addMinionButton = (Button) view.findViewById(R.id.button_addMinion);
            addMinionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sAddMinion();
                }
            });
            Button removeMinionButton = (Button) view.findViewById(R.id.button_removeMinion);
            removeMinionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sRemoveMinion();
                }
            });
        }
    }

    /**
     * Turns markup into styled text in three passes over one SpannableStringBuilder: each dice
     * token such as [B] gets a colour and the EOTE.TTF asset font on its letter, text from <b> to
     * </b> becomes bold, and then the brackets and tags are deleted. Span offsets come from the
     * untouched _Text, which matches the builder until the third pass; from then on the builder
     * shifts existing spans as characters are removed.
     */
    private SpannableStringBuilder fGetEotEText(String _Text) {
        //Setup font string
        Typeface EotEFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/EOTE.TTF");

        //Create spannable string
        SpannableStringBuilder builder = new SpannableStringBuilder(_Text);
        // Only [B], [C], [D], [c] and [d] get a colour of their own; every other listed token
        // falls to the default of black but still gets the font.
        String[] arrList = {"[B]","[C]","[D]","[b]","[c]","[d]", "[s]", "[f]", "[a]", "[t]", "[x]", "[y]", "[Z]", "[z]", "[F]"};
        for (String sVal: arrList) {
            int index = _Text.indexOf(sVal);
            while (index >= 0) {
                int color;
                switch (sVal) {
                    case "[B]":
                        color = Color.rgb(0,204,204);    //turquoise-ish
                        break;
                    case "[C]":
                        color = Color.rgb(230, 230, 0);    //yellow
                        break;
                    case "[D]":
                        color = Color.rgb(0, 204, 0);      //green
                        break;
                    case "[c]":
                        color = Color.rgb(204, 0, 0);     //red
                        break;
                    case "[d]":
                        color = Color.rgb(102, 0, 204);     //purple
                        break;
                    default:
                        color = Color.rgb(0, 0, 0);
                        break;
                }
                // index+1 is the letter inside the brackets, so only that one character is styled;
                // in "[B] x" the span covers offset 1 to 2.
                builder.setSpan(new ForegroundColorSpan(color), index+1, index+2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new CustomTypeFaceSpan("", EotEFont), index + 1, index + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // Searching from index + 1 finds the next occurrence of the same token; the loop
                // ends when indexOf returns -1.
                index = _Text.indexOf(sVal, index + 1);
            }
        }

        //Bold spans between <b> and </b>
        int index = _Text.indexOf("<b>");
        // Expects every <b> to be followed by a </b>. The bold span runs from the opening tag's
        // offset to the closing tag's offset, so it starts on the opening tag itself, which the
        // next pass deletes.
        while (index >= 0){
            int index2 = _Text.indexOf("</b>", index + 1);
            builder.setSpan(new StyleSpan(Typeface.BOLD), index, index2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            index = _Text.indexOf("<b>", index + 1);
        }

        //Strip the brackets and bold tags
        int i = 0;
        // Worked example: "[B]" with a span on offset 1 to 2; deleting '[' shifts the span to 0 to
        // 1, and deleting ']' leaves "B" with the colour and font still on it.
        while (i < builder.length()) {
            boolean bTest = true;
            if (builder.charAt(i) == '[') {
                builder.replace(i, i+1, "");
                // i is not advanced after a deletion because the following character has moved
                // into position i.
                bTest = false;
            } else if (builder.charAt(i) == ']') {
                    builder.replace(i,i+1,"");
                bTest = false;
            } else if (builder.charAt(i) == '<') {
                if (builder.charAt(i+1) == '/') {
                    builder.replace(i,i+4,"");
                } else {
                    builder.replace(i,i+3,"");
                }
            }

            if (bTest) {
                i++;
            }
        }

        return builder;
    }

    /**
     * Abbreviates a name to its first character plus the character after each space, so "Core Rule
     * Book" gives "CRB". The name must be non-empty and must not end in a space, since charAt is
     * read one past each space found.
     */
    private String fGetSourceIndex(String sName) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(sName.charAt(0));
        int index = sName.indexOf(" ");
        while (index >= 0){
            builder.append(sName.charAt(index+1));

            index = sName.indexOf(" ", index+1);
        }
        return builder.toString();
    }

    private void fSetStartOfStatBlock(View view) {
        //Short source book names with page numbers
        TextView t = (TextView) view.findViewById(R.id.textView_PageIndex);
        String sIndex = "<b>Index:</b> ";
        // Each source adds "abbreviation (pg. N) ", so two sources read like "Index: CRB (pg. 12)
        // AB (pg. 40) ".
        for (int i = 0; i < Globals.getInstance().Adversaries.get(_AdversaryArrPos).Sources.size(); i++) {
            sIndex += fGetSourceIndex(Globals.getInstance().Adversaries.get(_AdversaryArrPos).Sources.get(i).first) + " (pg. " + String.valueOf(Globals.getInstance().Adversaries.get(_AdversaryArrPos).Sources.get(i).second) + ") ";
        }
        t.setText(Html.fromHtml(sIndex));

        t = (TextView) view.findViewById(R.id.textView_AdversarySoak);
        t.setText(
                Html.fromHtml(String.format("%-20s %-10s", "<b>Soak:</b>",
                        Globals.getInstance().Adversaries.get(_AdversaryArrPos).Soak.toString()) ));

        t = (TextView) view.findViewById(R.id.textView_AdversaryWoundsThreshold);
        // Type 1 is a minion group: the shown wound threshold is the per-minion value times the
        // group size, e.g. 5 × 3 minions = 15. The add and remove buttons and the minion count
        // become visible.
        if (Globals.getInstance().Adversaries.get(_AdversaryArrPos).Type == 1) {    //Minion type
            Integer woundThreshold = Globals.getInstance().Adversaries.get(_AdversaryArrPos).WoundThreshold * Globals.getInstance().Adversaries.get(_AdversaryArrPos).NoOfMinions;
            t.setText(
                    Html.fromHtml(String.format("%-20s %-10s", "<b>Wound Threshold:</b>",
                            woundThreshold.toString())));

            TextView textView = (TextView) view.findViewById(R.id.textView_AdversaryName);
            textView.setText(Html.fromHtml("<b>" + Globals.getInstance().Adversaries.get(_AdversaryArrPos).Name.toUpperCase() + "</b>"));
            textView.setTextColor(Color.WHITE);
            view.findViewById(R.id.button_addMinion).setVisibility(View.VISIBLE);
            view.findViewById(R.id.button_removeMinion).setVisibility(View.VISIBLE);

            t = (TextView) view.findViewById(R.id.textView_NoOfMinions);
            t.setText(Html.fromHtml("<b>" + Globals.getInstance().Adversaries.get(_AdversaryArrPos).NoOfMinions + "</b>"));
            t.setVisibility(View.VISIBLE);
            t.setTextColor(Color.WHITE);
        } else {
            // Any other type shows the stored threshold unchanged and hides both minion buttons.
            t.setText(
                    Html.fromHtml(String.format("%-20s %-10s", "<b>Wound Threshold:</b>",
                            Globals.getInstance().Adversaries.get(_AdversaryArrPos).WoundThreshold.toString())));
            TextView textView = (TextView) view.findViewById(R.id.textView_AdversaryName);
            textView.setText(Html.fromHtml("<b>" + Globals.getInstance().Adversaries.get(_AdversaryArrPos).Name.toUpperCase() + "</b>"));
            textView.setTextColor(Color.WHITE);
            view.findViewById(R.id.button_addMinion).setVisibility(View.GONE);
            view.findViewById(R.id.button_removeMinion).setVisibility(View.GONE);
        }

        // Only type 3 shows a numeric strain threshold and forces the row visible; other types
        // write N/A without changing the row's visibility.
        if (Globals.getInstance().Adversaries.get(_AdversaryArrPos).Type == 3) {
            //strain_threshold
            t = (TextView) view.findViewById(R.id.textView_AdversaryStrainThreshold);
            t.setVisibility(View.VISIBLE);
            t.setText(
                    Html.fromHtml(String.format("%-20s %-10s", "<b>Strain Threshold:</b>",
                            Globals.getInstance().Adversaries.get(_AdversaryArrPos).StrainThreshold.toString())));
        } else {
            t = (TextView)view.findViewById(R.id.textView_AdversaryStrainThreshold);
            t.setText(
                    Html.fromHtml(String.format("%-20s %-10s", "<b>Strain Threshold:</b>",
                            "N/A")));
        }

        // Defense rows are filled and shown only for values above zero; at zero their text and
        // visibility stay as the layout defines them.
        if (Globals.getInstance().Adversaries.get(_AdversaryArrPos).MeleeDefense > 0) {
            t = (TextView) view.findViewById(R.id.textView_AdversaryDefenceMelee);
            t.setText(
                    Html.fromHtml(String.format("%-20s %-10s", "<b>Melee Defense:</b>",
                            Globals.getInstance().Adversaries.get(_AdversaryArrPos).MeleeDefense.toString())));
            t.setVisibility(View.VISIBLE);
        }
        if (Globals.getInstance().Adversaries.get(_AdversaryArrPos).RangedDefense > 0) {
            t = (TextView) view.findViewById(R.id.textView_AdversaryDefenceRanged);
            t.setText(
                    Html.fromHtml(String.format("%-20s %-10s", "<b>Ranged Defense:</b>",
                            Globals.getInstance().Adversaries.get(_AdversaryArrPos).RangedDefense.toString())));
            t.setVisibility(View.VISIBLE);
        }

        LinearLayout linear = (LinearLayout)view.findViewById(R.id.linear_NameBlock);
        linear.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }


    /**
     * Labels are made bold through Html.fromHtml, while the six value fields show the
     * characteristics as plain numbers.
     */
    private void fSetCharacteristicText(View view) {
        TextView label = (TextView)view.findViewById(R.id.label_Brawn);
        label.setText(Html.fromHtml("<b>Brawn</b>"));
        label = (TextView)view.findViewById(R.id.label_Agility);
        label.setText(Html.fromHtml("<b>Agility</b>"));
        label = (TextView)view.findViewById(R.id.label_Intellect);
        label.setText(Html.fromHtml("<b>Intellect</b>"));
        label = (TextView)view.findViewById(R.id.label_Cunning);
        label.setText(Html.fromHtml("<b>Cunning</b>"));
        label = (TextView)view.findViewById(R.id.label_Willpower);
        label.setText(Html.fromHtml("<b>Willpower</b>"));
        label = (TextView)view.findViewById(R.id.label_Presence);
        label.setText(Html.fromHtml("<b>Presence</b>"));

        label = (TextView)view.findViewById(R.id.label_BrawnValue);
        label.setText(Globals.getInstance().Adversaries.get(_AdversaryArrPos).Brawn.toString());
        label = (TextView)view.findViewById(R.id.label_AgilityValue);
        label.setText(Globals.getInstance().Adversaries.get(_AdversaryArrPos).Agility.toString());
        label = (TextView)view.findViewById(R.id.label_IntellectValue);
        label.setText(Globals.getInstance().Adversaries.get(_AdversaryArrPos).Intellect.toString());
        label = (TextView)view.findViewById(R.id.label_CunningValue);
        label.setText(Globals.getInstance().Adversaries.get(_AdversaryArrPos).Cunning.toString());
        label = (TextView)view.findViewById(R.id.label_WillpowerValue);
        label.setText(Globals.getInstance().Adversaries.get(_AdversaryArrPos).Willpower.toString());
        label = (TextView)view.findViewById(R.id.label_PresenceValue);
        label.setText(Globals.getInstance().Adversaries.get(_AdversaryArrPos).Presence.toString());
    }


    /**
     * Collects the listed skills into three parallel newline-joined strings (name, characteristic,
     * roll) and then splits them to build one table row per skill. Each appended entry must add
     * exactly one line to all three strings, or the split arrays no longer line up by index.
     */
    private void fSetSkillText(Bundle bundle, View view) {
        TextView title = (TextView)view.findViewById(R.id.StatBlockSkillsHeading);
        title.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        title.setTextColor(Color.WHITE);
        title.setText(Html.fromHtml("&nbsp;&nbsp;<b>SKILLS</b>"));
        if (Globals.getInstance().Adversaries.get(_AdversaryArrPos).Type == 1) {    //1 = Minion Type
            title.setText(Html.fromHtml("&nbsp;&nbsp;<b>SKILLS (GROUP ONLY)</b>"));
        }

        String _NameText = "";
        String _CharacteristicText = "";
        String _SkillRollText = "";
        for (SkillKeys item : SkillKeys.values()) {
            // A null entry means the adversary has no value for that skill, so it is skipped for
            // every type.
            if (Globals.getInstance().Adversaries.get(_AdversaryArrPos).Skills[item.ArrPos()] != null) {
                if (Globals.getInstance().Adversaries.get(_AdversaryArrPos).Type == 1) {  //Minion Type
                    // For a minion group a skill counts only when its value is 1, and the roll is
                    // computed with NoOfMinions - 1, so 3 minions pass 2.
                    if (Globals.getInstance().Adversaries.get(_AdversaryArrPos).Skills[item.ArrPos()] == 1) {
                        _NameText += String.format("%-20s\n", item.SkillName());
                        _CharacteristicText += item.Characteristic() + "   \n";
                        _SkillRollText += Globals.getInstance().Adversaries.get(_AdversaryArrPos).fGetSkillRoll(item.ArrPos(), Globals.getInstance().Adversaries.get(_AdversaryArrPos).NoOfMinions - 1) + "\n";
                    }
                } else if (Globals.getInstance().Adversaries.get(_AdversaryArrPos).Type > 1) {    //All other types
                    if (Globals.getInstance().Adversaries.get(_AdversaryArrPos).Skills[item.ArrPos()] > 0) {
                        _NameText += String.format("%-20s\n", item.SkillName());
                        _CharacteristicText += item.Characteristic() + "   \n";
                        _SkillRollText += Globals.getInstance().Adversaries.get(_AdversaryArrPos).fGetSkillRoll(item.ArrPos(), -1) + "\n";
                    }
                }
            }
        }

        TableLayout table = (TableLayout) view.findViewById(R.id.table_Skills);
        // With no skill listed, the table gets a single row reading NONE. in the name column.
        if (_NameText.equals("")) {
            TableRow newRow = (TableRow)getLayoutInflater(bundle).inflate(R.layout.tablerow, null);
            _NameText = "NONE.";
            SpannableStringBuilder _SpanText = new SpannableStringBuilder(_NameText);
            _SpanText.setSpan(new TextAppearanceSpan(getContext(), R.style.Adversaries_SmallText), 0, _NameText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            TextView textView = (TextView)newRow.findViewById(R.id.StatBlockSkillName);
            textView.setText(_SpanText);

            table.addView(newRow);
        } else {
            String[] sNames = _NameText.split("\n");
            String[] sCharacteristics = _CharacteristicText.split("\n");
            String[] sRolls = _SkillRollText.split("\n");
            int i = 0;
            while (i < sNames.length) {
                TableRow newRow = (TableRow)getLayoutInflater(bundle).inflate(R.layout.tablerow, null);
                TextView textView = (TextView)newRow.findViewById(R.id.StatBlockSkillName);
                SpannableStringBuilder _SpanText = new SpannableStringBuilder(sNames[i]);
                _SpanText.setSpan(new TextAppearanceSpan(getContext(), R.style.Adversaries_SmallText), 0, sNames[i].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                textView.setText(_SpanText);
                textView = (TextView)newRow.findViewById(R.id.StatBlockSkillCharacteristic);
                _SpanText = new SpannableStringBuilder(sCharacteristics[i]);
                _SpanText.setSpan(new TextAppearanceSpan(getContext(), R.style.Adversaries_SmallText), 0, sCharacteristics[i].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                textView.setText(_SpanText);
                textView = (TextView)newRow.findViewById(R.id.StatBlockSkillRoll);
                // Rolls go through fGetEotEText, so any bracket tokens in a roll show as coloured
                // font symbols.
                _SpanText = fGetEotEText(sRolls[i]);
                textView.setText(_SpanText);

                table.addView(newRow);
                i++;
            }
        }
    }


    /**
     * Sorts the adversary's ability IDs into talents (type 1) and abilities (type 2) by looking
     * each one up in Globals.Abilities; IDs missing from the map and entries of any other type are
     * skipped.
     */
    private void fSetTalentsAndAbilities(View view) {
        TextView title = (TextView)view.findViewById(R.id.StatBlockTalentsHeading);
        title.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        title.setTextColor(Color.WHITE);
        title.setText(Html.fromHtml("&nbsp;&nbsp;<b>TALENTS</b>"));
        title = (TextView)view.findViewById(R.id.StatBlockAbilitiesHeading);
        title.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        title.setTextColor(Color.WHITE);
        title.setText(Html.fromHtml("&nbsp;&nbsp;<b>ABILITIES</b>"));

        String _TalentText = "";
        String _AbilityText = "";
        for (Pair<String, Byte> item : Globals.getInstance().Adversaries.get(_AdversaryArrPos).AbilityIDs) {
            // Rank 0 shows no suffix, while rank 2 gives " (2 Ranks)".
            String ranks = " (" + item.second.toString() + " Ranks)";
            if (item.second == 0) ranks = "";

            if (Globals.getInstance().Abilities.containsKey(item.first)) {
                if (Globals.getInstance().Abilities.get(item.first).Type == 1) {    //Talent
                    // Entries are marked up with <b> and separated by a blank line. The text goes
                    // through fGetEotEText rather than Html.fromHtml, so the \n breaks stay as
                    // typed and descriptions may carry dice tokens.
                    _TalentText += "<b>" + Globals.getInstance().Abilities.get(item.first).Title + "</b>" + ranks;
                    if (!Globals.getInstance().Abilities.get(item.first).Description.equals("")) {
                        _TalentText += ": " + Globals.getInstance().Abilities.get(item.first).Description + "\n\n";
                    } else {
                        _TalentText += "\n\n";
                    }
                } else if (Globals.getInstance().Abilities.get(item.first).Type == 2) {  //Ability
                    _AbilityText += "<b>" + Globals.getInstance().Abilities.get(item.first).Title + "</b>" + ranks;
                    if (!Globals.getInstance().Abilities.get(item.first).Description.equals("")) {
                        _AbilityText += ": " + Globals.getInstance().Abilities.get(item.first).Description + "\n\n";
                    } else {
                        _AbilityText += "\n\n";
                    }
                }
            }
        }
        if (_TalentText.equals("")) {
            _TalentText = "NONE.";
        } else {
            // Drops the last separator so the block does not end in a blank line; an empty list
            // shows NONE. instead.
            _TalentText = _TalentText.substring(0, _TalentText.length() - "\n\n".length());
        }
        TextView t = (TextView)view.findViewById(R.id.StatBlockTalents);
        t.setText(fGetEotEText(_TalentText));
        if (_AbilityText.equals("")) {
            _AbilityText = "NONE.";
        } else {
            _AbilityText = _AbilityText.substring(0, _AbilityText.length() - "\n\n".length());
        }
        t = (TextView)view.findViewById(R.id.StatBlockAbilities);
        t.setText(fGetEotEText(_AbilityText));
    }


    /**
     * Builds HTML for each weapon ID found in Globals.Weapons and skips IDs that are missing.
     * Breaks are written as <br> because Html.fromHtml treats \n as plain whitespace.
     */
    private void fSetWeaponText(View view) {
        TextView title = (TextView)view.findViewById(R.id.StatBlockWeaponsHeading);
        title.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        title.setTextColor(Color.WHITE);
        title.setText(Html.fromHtml("&nbsp;&nbsp;<b>WEAPONS</b>"));

        String _WeaponText = "";
        byte dam = 0;
        for (String item : Globals.getInstance().Adversaries.get(_AdversaryArrPos).WeaponIDs) {
            if (Globals.getInstance().Weapons.containsKey(item)) {
                dam = Globals.getInstance().Weapons.get(item).Damage;
                // When AddBrawn is set, the adversary's Brawn is added to the weapon damage, so
                // damage 2 with Brawn 3 shows 5; the compound add keeps the result as a byte.
                if (Globals.getInstance().Weapons.get(item).AddBrawn){
                    dam += Globals.getInstance().Adversaries.get(_AdversaryArrPos).Brawn;
                }
                String sCritical = "";
                Byte crit = Globals.getInstance().Weapons.get(item).Critical;
                // A negative critical value is shown as "-", while zero and above print as the
                // number.
                if (crit >= 0) {
                    sCritical = crit.toString();
                } else {
                    sCritical = "-";
                }
                // Skill and Range are ordinals into SkillKeys and RangeKeys, so they must lie
                // inside those enums' ranges.
                _WeaponText += "<b>" + Globals.getInstance().Weapons.get(item).Title + "</b>"
                        + " (" + SkillKeys.values()[Globals.getInstance().Weapons.get(item).Skill].SkillName() + ")<br>"
                        + "<b>Damage:</b> " + dam + " <b>Critical:</b> " + sCritical + "<b> Range:</b> " + RangeKeys.values()[Globals.getInstance().Weapons.get(item).Range].RangeName() + "<br>"
                        + "<b>Qualities & Mods:</b> ";
                String _QualityString = "";
                if (Globals.getInstance().Weapons.get(item).Qualities.size() > 0) {
                    // Each known quality adds its title and, when its rating is above zero, the
                    // rating, e.g. "Title 2 "; quality IDs absent from Globals.Qualities add
                    // nothing.
                    for (Pair<String, Integer> quality : Globals.getInstance().Weapons.get(item).Qualities) {
                        if (Globals.getInstance().Qualities.containsKey(quality.first)) {
                            _QualityString += Globals.getInstance().Qualities.get(quality.first).Title + " ";
                            if (quality.second > 0) {
                                _QualityString += quality.second.toString() + " ";
                            }
                        }
                    }
                } else {
                    _QualityString = "NONE.";
                }
                _WeaponText += _QualityString + "<br><br>";
            }
        }
        if (_WeaponText.equals("")) {
            _WeaponText = "NONE.";
        } else {
            // Trims the trailing "<br><br>" of the last weapon; no matching weapon leaves NONE.
            _WeaponText = _WeaponText.substring(0, _WeaponText.length() - "<br><br>".length());
        }
        TextView t = (TextView)view.findViewById(R.id.StatBlockWeapons);
        t.setText(Html.fromHtml(_WeaponText));
    }


    /**
     * The three action forwarders do nothing when the host is not a MainActivity, including when
     * getActivity returns null because the fragment is detached.
     */
    private void sAddMinion() {
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity)activity;
            mainActivity.sAddMinion();
        }
    }
    private void sRemoveMinion() {
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity)activity;
            mainActivity.sRemoveMinion();
        }
    }
    private void sFavouriteCurrent(Boolean bChecked) {
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity)activity;
            mainActivity.sFavouriteCurrent(bChecked);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_adversary, container, false);
        // The bundle only gates filling and is passed on to getLayoutInflater in fSetSkillText;
        // the adversary index itself comes from the field.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            sCreateView(bundle, view);
        }
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
