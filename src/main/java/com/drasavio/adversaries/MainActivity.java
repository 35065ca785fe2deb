/*
 * Shows a filterable list of adversaries held in the Globals singleton. Where the layout has a
 * detail container, it also shows an AdversaryFragment for the adversary picked. onCreate wires
 * the type, faction and source spinners and the filter box so that any change rebuilds the list
 * through sShowAdversaries, then loads every data set into Globals and fills the source spinner. A
 * list click turns the row text back into a name, loads the fragment and records that adversary's
 * index in prevAdversaryArrPos, which the minion and favourite actions then act on. Settings are
 * saved in onPause and reloaded, with a fresh list, in onResume.
 */
package com.drasavio.adversaries;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements AdversaryFragment.OnFragmentInteractionListener {

    /**
     * Index in Globals Adversaries of the adversary last loaded into the fragment; it stays -1
     * until one is loaded, and sAddMinion, sRemoveMinion and sFavouriteCurrent do nothing while it
     * is -1.
     */
    private int     prevAdversaryArrPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.actionBar);
        myToolbar.setLogo(R.mipmap.ic_launcher);
        myToolbar.setTitle("   " + getResources().getString(R.string.app_name));
        setSupportActionBar(myToolbar);

        //Event Listeners
        Spinner spinType = (Spinner)findViewById(R.id.spin_Type);
        // Each spinner change rebuilds the whole list with every filter reapplied, not just this
        // one.
        spinType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                sShowAdversaries();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        Spinner spinFaction = (Spinner)findViewById(R.id.spin_Faction);
        spinFaction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                sShowAdversaries();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        Spinner spinSource = (Spinner)findViewById(R.id.spin_Source);
        spinSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                sShowAdversaries();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        TextWatcher tw = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {       }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {      }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the list on every keystroke, so the filter applies as the user types.
                sShowAdversaries();
            }
        };

        EditText editTextFilterText = (EditText)findViewById(R.id.editText_FilterText);
        editTextFilterText.addTextChangedListener(tw);

        //Load data once, on load of activity
        Globals.getInstance().Adversaries = new ArrayList<Adversary>();
        // Each collection is swapped for an empty one before the loaders below fill it, so a
        // recreated activity does not add to old data; the loaders get false here, while
        // SettingsActivity calls the same ones with true when resetting.
        Globals.getInstance().Abilities = new HashMap<String, Ability>();
        Globals.getInstance().Weapons = new HashMap<String, Weapon>();
        Globals.getInstance().Qualities = new HashMap<String, Quality>();

        Globals.getInstance().sLoadAbilities(this, false);
        Globals.getInstance().sLoadWeapons(this, false);
        Globals.getInstance().sLoadQualities(this, false);
        Globals.getInstance().sLoadAdversaries(this, false);

        // Settings are loaded once the adversaries exist; onResume loads them again before it
        // builds the first list.
        Globals.getInstance().sLoadAdversarySettings(this);

        //Adversary List
        ListView listAdversary = (ListView) findViewById(R.id.list_Adversary);
        listAdversary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                // Row text is the name, a '*' if favourited, then \r\n and the type label, e.g.
                // 'Guard*\r\nMinion'; removing '*' and taking the first line gives back 'Guard'.
                String adversaryName = parent.getItemAtPosition(position).toString();

                adversaryName = adversaryName.replace("*", "");
                sLoadAdversaryFragment(adversaryName);

                //Update favourite button based on adversary
                int index = fGetAdversaryIndex(adversaryName.split("\r\n")[0]);

                // With no adversary of that name index is -1 and the favourite checkbox keeps its
                // previous state.
                if(index > -1)
                {
                    CheckBox chk = (CheckBox) MainActivity.this.findViewById(R.id.chk_Favourited);
                    chk.setChecked(Globals.getInstance().Adversaries.get(index).Favourited);
                }
            }
        });

        // Source Spinner
        ArrayList<String> sSources = new ArrayList<String>();
        sSources.add("All Sources");
        sSources.add("Edge of the Empire");
        sSources.add("Age of Rebellion");
        sSources.add("Force and Destiny");

        // Appends each distinct source name found on the adversaries after the four fixed entries,
        // in first-seen order; this check is case-sensitive, while the filter in sShowAdversaries
        // compares ignoring case.
        for(int i = 0; i < Globals.getInstance().Adversaries.size(); i++)
        {
            for(int j = 0; j < Globals.getInstance().Adversaries.get(i).Sources.size(); j++)
            {
                if(!sSources.contains(Globals.getInstance().Adversaries.get(i).Sources.get(j).first))
                {
                    sSources.add(Globals.getInstance().Adversaries.get(i).Sources.get(j).first);
                }
            }
        }

        // The source adapter is set last; sShowAdversaries reads the selected source item, and
        // onResume, which builds the first list, runs after onCreate.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sSources.toArray(new String[sSources.size()]));
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinSource.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists adversary settings whenever the activity leaves the foreground, including when
        // SettingsActivity is opened.
        Globals.getInstance().sSaveAdversarySettings(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads what onPause saved and rebuilds the list so changes made to Globals while away,
        // such as imports in SettingsActivity, are shown.
        Globals.getInstance().sLoadAdversarySettings(this);
        sShowAdversaries();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Linear scan by exact, case-sensitive name that keeps going after a hit, so with duplicate
     * names it returns the last index, and -1 when none match.
     */
    private int fGetAdversaryIndex(String AdversaryName)
    {
        int index = -1;
        for (int i = 0; i < Globals.getInstance().Adversaries.size(); i++)
        {
            if(Globals.getInstance().Adversaries.get(i).Name.equals(AdversaryName))
            {
                index = i;
            }
        }
        return index;
    }

    public void sAddMinion()
    {
        if(prevAdversaryArrPos > -1) {
            // Caps the minion count at 8: at 8 the tap is ignored, otherwise the fragment is
            // reloaded to show the new count.
            if (Globals.getInstance().Adversaries.get(prevAdversaryArrPos).NoOfMinions + 1 <= 8) {
                Globals.getInstance().Adversaries.get(prevAdversaryArrPos).NoOfMinions++;
                sLoadAdversaryFragment(Globals.getInstance().Adversaries.get(prevAdversaryArrPos).Name);
            }
        }
    }

    public void sRemoveMinion()
    {
        if(prevAdversaryArrPos > -1) {
            // Keeps at least one minion: from 2 it drops to 1, and at 1 nothing changes.
            if (Globals.getInstance().Adversaries.get(prevAdversaryArrPos).NoOfMinions - 1 > 0) {
                Globals.getInstance().Adversaries.get(prevAdversaryArrPos).NoOfMinions--;
                sLoadAdversaryFragment(Globals.getInstance().Adversaries.get(prevAdversaryArrPos).Name);
            }
        }
    }

    public void sFavouriteCurrent(Boolean bChecked)
    {
        if(prevAdversaryArrPos > -1) {
            Globals.getInstance().Adversaries.get(prevAdversaryArrPos).Favourited = bChecked;
            // Rebuilding the list moves the entry into or out of the starred group at the top
            // before the toast shows.
            sShowAdversaries();

            if (bChecked) {
                Context context = getApplicationContext();
                CharSequence text = "Added " + Globals.getInstance().Adversaries.get(prevAdversaryArrPos).Name + " to Favourites";
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }
            else
            {
                Context context = getApplicationContext();
                CharSequence text = "Removed " + Globals.getInstance().Adversaries.get(prevAdversaryArrPos).Name + " from Favourites";
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }
        }
    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    private void sLoadAdversaryFragment(String AdversaryName)
    {
        // Only layouts with a fragment_AdversaryBase container show details; in others nothing is
        // loaded and prevAdversaryArrPos is left as it was.
        if(findViewById(R.id.fragment_AdversaryBase) != null)
        {
            AdversaryName = AdversaryName.replace("*","");
            String[] arrSplitOutput = AdversaryName.split("\r\n");
            AdversaryName = arrSplitOutput[0];

            // Same last-match rule as fGetAdversaryIndex; if no name matches, the previous index
            // stays and that adversary is shown again.
            for (int i = 0; i < Globals.getInstance().Adversaries.size(); i++)
            {
                if(Globals.getInstance().Adversaries.get(i).Name.equals(AdversaryName))
                {
                    prevAdversaryArrPos = i;
                }
            }

            AdversaryFragment newFragment = AdversaryFragment.newInstance(prevAdversaryArrPos);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            newFragment.setArguments(new Bundle());

            transaction.replace(R.id.fragment_AdversaryBase, newFragment);
            // Each selection goes on the back stack, so Back steps through previously shown
            // adversaries.
            transaction.addToBackStack(null);

            transaction.commit();
            // Runs the replace at once instead of later on the main thread's queue, so the new
            // fragment is in place before the caller continues, e.g. the click handler updating
            // the favourite checkbox.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    private Integer fGetFilterFromSpinner(Integer SpinnerID)
    {
        Spinner spinner = (Spinner)findViewById(SpinnerID);
        // Returns the spinner position, not its text; Spinner gives -1 when nothing is selected,
        // which the > 0 checks treat as no filter.
        return spinner.getSelectedItemPosition();
    }

    private void sShowAdversaries()
    {
        ArrayList<String> adversaryList = new ArrayList<String>();
        ArrayList<String> favouritedList = new ArrayList<String>();
        for(int i = 0; i < Globals.getInstance().Adversaries.size(); i++) {
            Boolean bPass = true;

            //Get Filter Values
            Integer Type = fGetFilterFromSpinner(R.id.spin_Type);
            // Position 0 means any type; a higher position must equal the adversary's Type, e.g.
            // position 2 keeps only entries whose Type is 2, labelled Rival below.
            if (Type > 0 && !Globals.getInstance().Adversaries.get(i).Type.equals(Type))
            {
                bPass = false;
            }

            Spinner spinSource = (Spinner) findViewById(R.id.spin_Source);
            String Source = spinSource.getSelectedItem().toString();
            // One listed source must equal the selection, ignoring case; an adversary with no
            // sources always passes.
            if (!Source.equals("") && !Source.equals("All Sources"))
            {
                Boolean bSource = Globals.getInstance().Adversaries.get(i).Sources.isEmpty();
                for(int j = 0; j < Globals.getInstance().Adversaries.get(i).Sources.size(); j++) {
                    if(Globals.getInstance().Adversaries.get(i).Sources.get(j).first.equalsIgnoreCase(Source)) {
                        bSource = true;
                    }
                }
                if (!bSource) {
                    bPass = false;
                }
            }

            Integer Faction = fGetFilterFromSpinner(R.id.spin_Faction);
            // Faction works like type: position 0 passes all, any other position must equal
            // Faction.
            if (Faction > 0 && !Globals.getInstance().Adversaries.get(i).Faction.equals(Faction))
            {
                bPass = false;
            }

            EditText editText = (EditText) findViewById(R.id.editText_FilterText);
            // Uppercasing both sides makes the name test case-insensitive; the Tags test receives
            // the uppercased text as is, and passing either test is enough.
            String filterText = editText.getText().toString().toUpperCase();
            if(!filterText.equals(""))
            {
                if(!Globals.getInstance().Adversaries.get(i).Name.toUpperCase().contains(filterText)) {
                    if(!Globals.getInstance().Adversaries.get(i).Tags.contains(filterText)) {
                        bPass = false;
                    }
                }
            }

            if(bPass) {
                String adversaryType = "";

                // Types 1 to 3 get a label; any other value leaves it empty, so the row ends with
                // \r\n and nothing after.
                switch (Globals.getInstance().Adversaries.get(i).Type) {
                    case 1:
                        adversaryType = "Minion";
                        break;
                    case 2:
                        adversaryType = "Rival";
                        break;
                    case 3:
                        adversaryType = "Nemesis";
                        break;
                }

                if(Globals.getInstance().Adversaries.get(i).Favourited)
                {
                    // The '*' goes right after the name so the click handler can strip it before
                    // splitting off the type line.
                    favouritedList.add(Globals.getInstance().Adversaries.get(i).Name + "*\r\n" + adversaryType);
                }
                else
                {
                    adversaryList.add(Globals.getInstance().Adversaries.get(i).Name + "\r\n" + adversaryType);
                }
            }
        }

        // Each group is sorted as whole strings, so by name and then type label.
        Collections.sort(adversaryList);
        Collections.sort(favouritedList);

        // favouritedList becomes the adapter's backing list: favourites first, then the rest.
        favouritedList.addAll(adversaryList);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, favouritedList)
        {
            @NonNull
            @SuppressWarnings("ConstantConditions")
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent)
            {
                // Restyles each row the adapter hands back, recycled or new: small text style,
                // then the part from \r\n to the end, the type label, in italics at 90% size.
                TextView textView = (TextView)super.getView(position, convertView, parent);
                textView = setTextAppearance(textView, R.style.Adversaries_SmallText);

                String _Text = textView.getText().toString();

                Spannable _spannable = new SpannableStringBuilder(_Text);
                // Spans start at the \r\n itself, and the spannable is rebuilt from the plain text
                // on every call, so recycled rows never stack spans.
                _spannable.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC),
                        _Text.indexOf("\r\n"),
                        _Text.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                _spannable.setSpan(new RelativeSizeSpan(0.9f),
                        _Text.indexOf("\r\n"),
                        _Text.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                textView.setText(_spannable);

                return textView;
            }
        };
        ListView listAdversary = (ListView) findViewById(R.id.list_Adversary);
        listAdversary.setAdapter(arrayAdapter);
    }

    /**
     * Wraps the context-taking setTextAppearance and hands back the same view so the call can be
     * chained.
     */
    private TextView setTextAppearance(TextView textView, int ResID) {
        textView.setTextAppearance(this, ResID);
        return textView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // Opens SettingsActivity; on return onResume reloads settings and rebuilds the list.
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);

        // Returning true makes the inflated menu visible.
        return true;
    }
}
