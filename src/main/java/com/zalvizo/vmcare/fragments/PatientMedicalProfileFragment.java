/*
 * Shows and edits a patient's medical history in six parallel sections: allergies, current
 * medication, past medication, chronic diseases, injuries and surgeries. Each section pairs a
 * yes/no field that opens a Yes/No dialog when touched, a free-text entry box whose submitted
 * items build up a list, and a horizontal RecyclerView that shows that list. The touch handler
 * stores the section in nav_index, and notifySpinnerData reads it to decide which section the
 * chosen answer updates. setData fills every section from the PatientProfile under the "DATA"
 * argument and, when that profile has data, makes all fields read-only; enableFields makes them
 * editable again. validate requires at least one item in every section answered yes, and
 * setMedicalData packs the current answers and lists into a Medical object.
 */
package com.zalvizo.vmcare.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.adapters.GridAdapter;
import com.zalvizo.vmcare.adapters.MultiSelectSpinnerAdapter;
import com.zalvizo.vmcare.models.PatientProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields come in groups of six, one per section: sp_* holds the yes/no answer, et_* is the entry
 * box, grid_* shows the items, *gridList holds the entered items, *List holds the dialog choices,
 * and input_entry_* is a TextInputLayout that is shown and hidden together with the entry box.
 */
public class PatientMedicalProfileFragment extends Fragment {

    RelativeLayout rl_main;
    /**
     * Static, so it outlives any one view or fragment. initViews sets it, and onDestroy clears it
     * only from the fragment it still points to.
     */
    private static PatientMedicalProfileFragment instance;
    EditText et_past_medic,et_disease,et_injuries,et_surgeries;
    EditText et_medic,et_allergies;
    /**
     * Choice lists for the yes/no dialogs. Each Load* method replaces its list with a fresh Yes,
     * No list just before the dialog opens, so nothing stored here carries over between openings.
     */
    List<String> allergiesList = new ArrayList<>();
    List<String> medicList= new ArrayList<>();
    List<String> diseaseList = new ArrayList<>();
    List<String> pastmedicList = new ArrayList<>();
    List<String> injuriesList = new ArrayList<>();
    List<String> surgeriesList = new ArrayList<>();
    /**
     * Section of the dialog most recently opened, from 1 to 6 in the order allergies, current
     * medication, past medication, diseases, injuries, surgeries. It starts at 0, and a value
     * outside 1 to 6 makes notifySpinnerData only dismiss the dialog.
     */
    int nav_index;
    MultiSelectSpinnerAdapter multiSelectSpinnerAdapter;
    /**
     * Holds the latest selection dialog. Each showSelectionDialog call overwrites it, and
     * notifySpinnerData dismisses whichever dialog it holds at that moment.
     */
    Dialog dialog ;
    /**
     * One horizontal list view per section. Each one gets a new adapter and a new layout manager
     * whenever its items are redrawn, rather than being notified of changes.
     */
    RecyclerView grid_allergies,grid_medic,grid_disease,grid_injuries,grid_surgeries,grid_past_medic;
    GridAdapter allergiesgridAdpater,medicGridApdater,pasmedicGridAdapter,diseaseGridAdapter,injuriesGridAdapter,surgeriesGridAdapter;
    /**
     * Items entered per section, in entry order. validate checks these lists and setMedicalData
     * sends them. setData and notifySpinnerData assign new lists instead of clearing the old ones,
     * so an adapter built over an earlier list does not see the new one until its grid gets a new
     * adapter.
     */
    List<String> allergiesgridList = new ArrayList<>();
    List<String> medicgridList = new ArrayList<>();
    List<String> pastmedicgridList = new ArrayList<>();
    List<String> diseasegridList = new ArrayList<>();
    List<String> injuriesgridList = new ArrayList<>();
    List<String> surgeriessgridList = new ArrayList<>();

    /**
     * Yes/no answer fields. They are EditTexts, but their touch listeners consume every event, so
     * their text changes only through setData and notifySpinnerData.
     */
    EditText sp_past_medic,sp_allergies,sp_disease,sp_injuries,sp_surgeries;
    EditText sp_medic;
    /**
     * Shown and hidden with each section's entry box: visible for a yes answer and gone otherwise,
     * both in setData and in notifySpinnerData.
     */
    TextInputLayout input_entry_disease , input_entry_injuries,input_entry_surgeries , input_entry_allergies,input_entry_medic,input_entry_past_medic;

    /**
     * Copies every entry of b into a new Bundle, so keys that the caller later adds to or removes
     * from b do not reach the fragment's arguments. A null b gives an empty Bundle. setData later
     * reads a PatientProfile under "DATA", so a caller that wants the form filled puts it in b
     * under that key.
     */
    public static Fragment newInstance(Bundle b) {
        Bundle args = new Bundle();
        if (b != null) {
            args.putAll(b);
        }

        PatientMedicalProfileFragment fragment = new PatientMedicalProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, because the fragment manager adds the
        // returned view itself. ButterKnife binds this fragment to the view before it is returned,
        // so the binding is done by the time onViewCreated calls initViews.
        View view = inflater.inflate(R.layout.fragment_patient_medical_profile, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Returns the last fragment whose views were initialised. It is null until initViews has run
     * once, and again after that fragment is destroyed.
     */
    public static PatientMedicalProfileFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment keeps this instance, including its lists and nav_index, across
        // configuration changes, and only the view is rebuilt. onViewCreated then runs initViews
        // again, and its setData call rebuilds the lists from the arguments, so items entered
        // since the fragment was created do not survive the rebuild.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs for every new view, so the listeners are attached to the fresh views each time and
        // the form is filled from the arguments again.
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check means that when an older fragment is destroyed after a newer one has
        // run initViews, the newer reference stays in place.
        if (instance == this) {
            instance = null;
        }
    }


    /**
     * Publishes this fragment as the static instance first, then attaches a touch listener, a text
     * watcher and an editor-action listener for each of the six sections, and calls setData last.
     * Because the watchers are attached before setData runs, its setText("") calls pass through
     * them, and empty text leaves any error as it is.
     */
    public void initViews() {
        instance = this;

        // Each yes/no field works as a button. On finger lift it records its section in nav_index,
        // reloads the Yes/No choices and opens the dialog. Returning true for every event,
        // including down and move, means the EditText itself never handles the touch, so it does
        // not take focus or raise the keyboard from a tap.
        sp_allergies.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(view == sp_allergies){
                    // Only ACTION_UP opens the dialog, so a single tap opens one dialog; down and
                    // move events are swallowed without any action.
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // nav_index has to be set before the dialog opens, because
                        // notifySpinnerData reads it to send the answer to the right section; 1
                        // selects allergies.
                        nav_index = 1;
                        LoadAllergies();
                        showSelectionDialog("Having Allergies?", allergiesList, nav_index);
                    }

                }
                return true;
            }

        });
        // Same pattern with nav_index 2, so an answer chosen from this dialog goes to the
        // current-medication section.
        sp_medic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(view == sp_medic){
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        nav_index = 2;
                        LoadMedication();

                        showSelectionDialog("Having Medication?", medicList, nav_index);
                    }

                }
                return true;
            }

        });
        sp_past_medic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(view == sp_past_medic){
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // 3 sends the answer to the past-medication section.
                        nav_index = 3;
                        LoadPastMedication();
                        showSelectionDialog("Having Past Medication?", pastmedicList, nav_index);
                    }

                }
                return true;
            }

        });
        sp_disease.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(view == sp_disease){
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // 4 sends the answer to the chronic-disease section.
                        nav_index = 4;
                        LoadDiseases();
                        showSelectionDialog("Having Diseases?", diseaseList, nav_index);
                    }

                }
                return true;
            }

        });
        sp_injuries.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(view == sp_injuries){
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // 5 sends the answer to the injuries section.
                        nav_index = 5;
                        LoadInjuries();
                        showSelectionDialog("Having Injuries?", injuriesList, nav_index);
                    }

                }
                return true;
            }

        });
        sp_surgeries.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(view == sp_surgeries){
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {

                        // 6 sends the answer to the surgeries section, the last branch
                        // notifySpinnerData checks.
                        nav_index = 6;
                        LoadSurgeries();
                        showSelectionDialog("Having Surgeries?", surgeriesList,nav_index);
                    }

                }
                return true;
            }

        });
        // Clears the error that validate puts on this box as soon as it holds any text, even
        // whitespace only. Empty text, such as the setText("") that follows an added item, leaves
        // an existing error in place.
        et_allergies.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                if ( et_allergies.getText().toString().length() > 0) {
                    et_allergies.setError(null);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Turns the keyboard's next or done action into an add. The typed text becomes a new item
        // when its trimmed form is non-empty and the exact text is not already in the list.
        // Example: entering "Dust" twice adds one item, but "Dust" followed by "dust" adds two,
        // because contains compares case-sensitively and without trimming.
        et_allergies.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Any other action id returns false, which leaves the event to the default editor
                // handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {

                   if(et_allergies.getText().toString().trim().length() > 0 &&!allergiesgridList.contains(et_allergies.getText().toString())){

                       // The untrimmed text is stored, so leading or trailing spaces stay part of
                       // the item: "Dust " and "Dust" are both kept.
                       allergiesgridList.add(et_allergies.getText().toString());
                       // Empties the box for the next item. The watcher ignores this change
                       // because the new text has length 0.
                       et_allergies.setText("");
                       if(!allergiesgridList.isEmpty()){


                           // A new reversed horizontal layout manager and a new adapter are built
                           // on every add, so the grid redraws from the whole list. Reverse layout
                           // places the first item in the list at the end edge.
                           LinearLayoutManager layoutManager
                                   = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                           layoutManager.setReverseLayout(true);              //Sets layout to be reversed
                           layoutManager.setStackFromEnd(true);
                           grid_allergies.setVisibility(View.VISIBLE);
                           // Built with 1 as the third argument, as enableFields does; setData
                           // builds its adapters with 3.
                           allergiesgridAdpater = new GridAdapter(getActivity(), allergiesgridList,1);
                           grid_allergies.setAdapter(allergiesgridAdpater);
                           grid_allergies.setLayoutManager(layoutManager);
                       }else {
                           grid_allergies.setVisibility(View.GONE);

                       }
                   }

                    // Hides the soft keyboard and then focuses this box again so another item can
                    // be typed. The action is reported as handled even when nothing was added, for
                    // example on blank text or a duplicate.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_allergies.getWindowToken(), 0);
                    et_allergies.requestFocus();
                    et_allergies.requestFocusFromTouch();

                    handled = true;
                }
                return handled;
            }
        });
        // Clears the current-medication error that validate sets, once the box holds at least one
        // character.
        et_medic.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                if ( et_medic.getText().toString().length() > 0) {
                    et_medic.setError(null);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Adds current-medication items by the same rule: the trimmed text must be non-empty, an
        // exact-text duplicate is skipped, the box is cleared and the grid is rebuilt over
        // medicgridList.
        et_medic.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {

                    // Example: "Aspirin" followed by " Aspirin" adds both, because the duplicate
                    // test uses the untrimmed text.
                    if(et_medic.getText().toString().trim().length() > 0 &&!medicgridList.contains(et_medic.getText().toString())){

                        medicgridList.add(et_medic.getText().toString());
                        et_medic.setText("");
                        if(!medicgridList.isEmpty()){


                            LinearLayoutManager layoutManager
                                    = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                            layoutManager.setReverseLayout(true);              //Sets layout to be reversed
                            layoutManager.setStackFromEnd(true);
                            // The grid is made visible here, on the first add, even if
                            // notifySpinnerData left it visible with no adapter after a yes.
                            grid_medic.setVisibility(View.VISIBLE);
                            medicGridApdater = new GridAdapter(getActivity(), medicgridList,1);
                            grid_medic.setAdapter(medicGridApdater);
                            grid_medic.setLayoutManager(layoutManager);
                        }else {
                            grid_medic.setVisibility(View.GONE);

                        }
                    }

                    // The keyboard closes and focus returns to the box whether or not an item was
                    // added.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_medic.getWindowToken(), 0);
                    et_medic.requestFocus();
                    et_medic.requestFocusFromTouch();

                    handled = true;
                }
                return handled;
            }
        });
        // Clears the past-medication error that validate sets, once any text is present.
        et_past_medic.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                if ( et_past_medic.getText().toString().length() > 0) {
                    et_past_medic.setError(null);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Adds past-medication items into pastmedicGridList, skipping text that is blank after
        // trimming and exact repeats.
        et_past_medic.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {

                    if(et_past_medic.getText().toString().trim().length() > 0 &&!pastmedicgridList.contains(et_past_medic.getText().toString())){

                        // The item order follows entry order; reverse layout only changes where
                        // each item is drawn.
                        pastmedicgridList.add(et_past_medic.getText().toString());
                        et_past_medic.setText("");
                        if(!pastmedicgridList.isEmpty()){


                            LinearLayoutManager layoutManager
                                    = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                            layoutManager.setReverseLayout(true);              //Sets layout to be reversed
                            layoutManager.setStackFromEnd(true);
                            grid_past_medic.setVisibility(View.VISIBLE);
                            // Adapter built with 1 as the third argument, the value used on every
                            // add.
                            pasmedicGridAdapter = new GridAdapter(getActivity(), pastmedicgridList,1);
                            grid_past_medic.setAdapter(pasmedicGridAdapter);
                            grid_past_medic.setLayoutManager(layoutManager);
                        }else {
                            grid_past_medic.setVisibility(View.GONE);

                        }
                    }

                    // Consumes the next or done action after hiding the keyboard, so focus stays
                    // in this box instead of moving to the next field.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_past_medic.getWindowToken(), 0);
                    et_past_medic.requestFocus();
                    et_past_medic.requestFocusFromTouch();

                    handled = true;
                }
                return handled;
            }
        });
        // Clears the chronic-disease error set by validate once the box is non-empty.
        et_disease.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                if ( et_disease.getText().toString().length() > 0) {
                    et_disease.setError(null);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Adds chronic-disease items into diseasegridList, with the same trim and exact-duplicate
        // checks as the other sections.
        et_disease.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {

                    if(et_disease.getText().toString().trim().length() > 0 &&!diseasegridList.contains(et_disease.getText().toString())){

                        diseasegridList.add(et_disease.getText().toString());
                        et_disease.setText("");
                        if(!diseasegridList.isEmpty()){


                            LinearLayoutManager layoutManager
                                    = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                            layoutManager.setReverseLayout(true);              //Sets layout to be reversed
                            layoutManager.setStackFromEnd(true);
                            grid_disease.setVisibility(View.VISIBLE);
                            // A fresh adapter over the whole diseasegridList replaces whatever
                            // adapter setData or an earlier add installed.
                            diseaseGridAdapter = new GridAdapter(getActivity(), diseasegridList,1);
                            grid_disease.setAdapter(diseaseGridAdapter);
                            grid_disease.setLayoutManager(layoutManager);
                        }else {
                            grid_disease.setVisibility(View.GONE);

                        }
                    }

                    // The keyboard is hidden and the focus request keeps the box ready for the
                    // next disease entry.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_disease.getWindowToken(), 0);
                    et_disease.requestFocus();
                    et_disease.requestFocusFromTouch();

                    handled = true;
                }
                return handled;
            }
        });
        // Clears the injuries error set by validate once the box is non-empty.
        et_injuries.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                if ( et_injuries.getText().toString().length() > 0) {
                    et_injuries.setError(null);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Adds injury items into injuriesgridList; blank text and an exact repeat of a listed item
        // leave the list unchanged but still close the keyboard.
        et_injuries.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {

                    if(et_injuries.getText().toString().trim().length() > 0 &&!injuriesgridList.contains(et_injuries.getText().toString())){

                        injuriesgridList.add(et_injuries.getText().toString());
                        et_injuries.setText("");
                        if(!injuriesgridList.isEmpty()){


                            LinearLayoutManager layoutManager
                                    = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                            layoutManager.setReverseLayout(true);              //Sets layout to be reversed
                            layoutManager.setStackFromEnd(true);
                            // The grid becomes visible as soon as it has an item to show.
                            grid_injuries.setVisibility(View.VISIBLE);
                            injuriesGridAdapter = new GridAdapter(getActivity(), injuriesgridList,1);
                            grid_injuries.setAdapter(injuriesGridAdapter);
                            grid_injuries.setLayoutManager(layoutManager);
                        }else {
                            grid_injuries.setVisibility(View.GONE);

                        }
                    }

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_injuries.getWindowToken(), 0);
                    et_injuries.requestFocus();
                    et_injuries.requestFocusFromTouch();

                    handled = true;
                }
                return handled;
            }
        });
        // Clears the surgeries error set by validate once the box is non-empty.
        et_surgeries.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                if ( et_surgeries.getText().toString().length() > 0) {
                    et_surgeries.setError(null);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Adds surgery items into surgeriessgridList by the same trim and exact-duplicate rule as
        // the other five sections.
        et_surgeries.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {

                    if(et_surgeries.getText().toString().trim().length() > 0 &&!surgeriessgridList.contains(et_surgeries.getText().toString())){

                        surgeriessgridList.add(et_surgeries.getText().toString());
                        et_surgeries.setText("");
                        if(!surgeriessgridList.isEmpty()){


                            LinearLayoutManager layoutManager
                                    = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                            layoutManager.setReverseLayout(true);              //Sets layout to be reversed
                            layoutManager.setStackFromEnd(true);
                            // The surgeries grid is shown and given a new adapter over
                            // surgeriessgridList after every add.
                            grid_surgeries.setVisibility(View.VISIBLE);
                            injuriesGridAdapter = new GridAdapter(getActivity(), surgeriessgridList,1);
                            grid_surgeries.setAdapter(injuriesGridAdapter);
                            grid_surgeries.setLayoutManager(layoutManager);
                        }else {
                            grid_surgeries.setVisibility(View.GONE);

                        }
                    }

                    // Hides the keyboard and keeps focus in the surgeries box; the action is
                    // reported as handled either way.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_surgeries.getWindowToken(), 0);
                    et_surgeries.requestFocus();
                    et_surgeries.requestFocusFromTouch();

                    handled = true;
                }
                return handled;
            }
        });
        // Runs last, so every listener is already attached when the fields are filled.
        setData();

    }

    /**
     * Re-enables the twelve answer and entry fields that setData disables. For each section with
     * at least one item, it rebuilds the grid with a new reversed horizontal layout manager and a
     * GridAdapter built with 1 instead of the 3 that setData uses. Visibility is left as it is, so
     * sections answered no stay hidden, and sections with empty lists keep whatever adapter they
     * already have.
     */
    public void enableFields(){

        sp_allergies.setEnabled(true);
        et_allergies.setEnabled(true);

        // Empty lists are skipped, so no adapter is attached over a section with no items.
        if(allergiesgridList.size() > 0){
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
            layoutManager.setReverseLayout(true);              //Sets layout to be reversed
            layoutManager.setStackFromEnd(true);
            allergiesgridAdpater = new GridAdapter(getActivity(), allergiesgridList,1);
            grid_allergies.setAdapter(allergiesgridAdpater);
            grid_allergies.setLayoutManager(layoutManager);
        }

        sp_medic.setEnabled(true);
        et_medic.setEnabled(true);

        // Current medication is rebuilt only when items exist, matching the allergies step above.
        if(medicgridList.size() > 0){
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
            layoutManager.setReverseLayout(true);              //Sets layout to be reversed
            layoutManager.setStackFromEnd(true);
            medicGridApdater = new GridAdapter(getActivity(), medicgridList,1);
            grid_medic.setAdapter(medicGridApdater);
            grid_medic.setLayoutManager(layoutManager);
        }
        sp_past_medic.setEnabled(true);
        et_past_medic.setEnabled(true);

        // Past medication gets a new adapter over pastmedicgridList when that list is non-empty.
        if(pastmedicgridList.size() > 0){
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
            layoutManager.setReverseLayout(true);              //Sets layout to be reversed
            layoutManager.setStackFromEnd(true);
            pasmedicGridAdapter = new GridAdapter(getActivity(), pastmedicgridList,1);
            grid_past_medic.setAdapter(pasmedicGridAdapter);
            grid_past_medic.setLayoutManager(layoutManager);
        }
        sp_disease.setEnabled(true);
        et_disease.setEnabled(true);

        // Chronic diseases get a new adapter over diseasegridList when that list is non-empty.
        if(diseasegridList.size() > 0){
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
            layoutManager.setReverseLayout(true);              //Sets layout to be reversed
            layoutManager.setStackFromEnd(true);
            diseaseGridAdapter = new GridAdapter(getActivity(), diseasegridList,1);
            grid_disease.setAdapter(diseaseGridAdapter);
            grid_disease.setLayoutManager(layoutManager);
        }

        sp_injuries.setEnabled(true);
        et_injuries.setEnabled(true);

        // Injuries get a new adapter over injuriesgridList when that list is non-empty.
        if(injuriesgridList.size() > 0){
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
            layoutManager.setReverseLayout(true);              //Sets layout to be reversed
            layoutManager.setStackFromEnd(true);
            injuriesGridAdapter = new GridAdapter(getActivity(), injuriesgridList,1);
            grid_injuries.setAdapter(injuriesGridAdapter);
            grid_injuries.setLayoutManager(layoutManager);
        }

        sp_surgeries.setEnabled(true);
        et_surgeries.setEnabled(true);

        // Surgeries get a new adapter over surgeriessgridList when that list is non-empty; this is
        // the last section.
        if(surgeriessgridList.size() > 0){
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
            layoutManager.setReverseLayout(true);              //Sets layout to be reversed
            layoutManager.setStackFromEnd(true);
            surgeriesGridAdapter = new GridAdapter(getActivity(), surgeriessgridList,1);
            grid_surgeries.setAdapter(surgeriesGridAdapter);
            grid_surgeries.setLayoutManager(layoutManager);
        }


    }

    /**
     * Fills the form from the PatientProfile stored under "DATA". For each section with a non-null
     * answer, it shows the answer and empties the entry box. A yes answer (trimmed, any case)
     * shows the grid and entry layout and copies the profile's items into the new list; any other
     * answer hides them. A null answer blanks the field and hides the section. A missing profile,
     * data or medical part, or a missing section object, leaves those views as they were; only the
     * lists are emptied.
     */
    public void setData(){
        // Arguments are never null when the fragment was created through newInstance.
        // getSerializable returns null for a missing "DATA" key, and the cast keeps that null, so
        // the whole fill is skipped and the fields stay enabled.
        PatientProfile patientProfile = (PatientProfile) getArguments().getSerializable("DATA");
        // The fragment is retained, so a rebuilt view (rotation) starts again from the stored lists.
        allergiesgridList = new ArrayList<>();
        medicgridList = new ArrayList<>();
        pastmedicgridList = new ArrayList<>();
        diseasegridList = new ArrayList<>();
        injuriesgridList = new ArrayList<>();
        surgeriessgridList = new ArrayList<>();

        // Everything below, including the final disabling, runs only when both the profile and its
        // data are present. A profile without data just ends with empty lists.
        if(patientProfile != null ) {
            if(patientProfile.getData() != null) {
                PatientProfile.Data.Medical medical = patientProfile.getData().getMedical();
                // A null medical part skips all six sections but still reaches the disabling at
                // the end.
                if (medical != null) {
                    PatientProfile.Data.Medical.Allergies allergies = medical.getAllergies();
                    if (allergies != null) {

                        // A null answer goes to the else branch, which blanks the field and hides
                        // the section.
                        if(allergies.getIsAllergies() != null){
                            sp_allergies.setText(allergies.getIsAllergies());
                            et_allergies.setText("");
                            // Example: an answer of " YES " is shown as given, spaces included,
                            // and counts as yes; "No" or any other text hides the grid and the
                            // entry layout and adds no items.
                            if(allergies.getIsAllergies().trim().equalsIgnoreCase("yes")) {

                                grid_allergies.setVisibility(View.VISIBLE);
                                input_entry_allergies.setVisibility(View.VISIBLE);
                                // A yes answer with a null item list leaves the grid visible
                                // without giving it a new adapter.
                                List<String> gridList = allergies.getAllergies();
                                if (gridList != null) {
                                    // Items from the profile are appended to the grid list, which
                                    // setData has just emptied.
                                    for (int i = 0; i < gridList.size(); i++) {
                                        allergiesgridList.add(gridList.get(i));
                                    }
                                    LinearLayoutManager layoutManager
                                            = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                                    layoutManager.setReverseLayout(true);              //Sets layout to be reversed
                                    layoutManager.setStackFromEnd(true);
                                    // Built with 3 as the third argument; adds and enableFields
                                    // use 1.
                                    allergiesgridAdpater = new GridAdapter(getActivity(), allergiesgridList,3);
                                    grid_allergies.setAdapter(allergiesgridAdpater);
                                    grid_allergies.setLayoutManager(layoutManager);

                                }
                            }else{
                                grid_allergies.setVisibility(View.GONE);
                                input_entry_allergies.setVisibility(View.GONE);
                            }
                        }else{
                            // With no answer, the section shows blank text and stays hidden until
                            // a yes is chosen in the dialog.
                            sp_allergies.setText("");
                            et_allergies.setText("");
                            grid_allergies.setVisibility(View.GONE);
                            input_entry_allergies.setVisibility(View.GONE);
                        }
                    }
                    // Current medications follow the allergies rule: a non-null answer is shown,
                    // yes copies the items into medicgridList, and anything else hides the
                    // section.
                    PatientProfile.Data.Medical.CurrentMedications currentMedications = medical.getCurrentMedications();

                    if(currentMedications != null) {

                        if(currentMedications.getIsCurrentMedications() != null){

                            sp_medic.setText(currentMedications.getIsCurrentMedications());
                            et_medic.setText("");
                            // The comparison trims and ignores case, so "Yes", "yes" and " YES"
                            // all open the section.
                            if(currentMedications.getIsCurrentMedications().trim().equalsIgnoreCase("yes")){

                                grid_medic.setVisibility(View.VISIBLE);
                                input_entry_medic.setVisibility(View.VISIBLE);
                                List<String> current_medics = currentMedications.getCurrentMedications();
                                // Items are appended to medicgridList, which was replaced with an
                                // empty list at the top of this method, so a rebuilt view does not
                                // add them twice.
                                if(current_medics != null){

                                    for(int i = 0 ;i < current_medics.size(); i++){
                                        medicgridList.add(current_medics.get(i));
                                    }
                                    LinearLayoutManager layoutManager
                                            = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                                    layoutManager.setReverseLayout(true);              //Sets layout to be reversed
                                    layoutManager.setStackFromEnd(true);
                                    // New adapter built with 3 over the copied medication items.
                                    medicGridApdater = new GridAdapter(getActivity(), medicgridList,3);
                                    grid_medic.setAdapter(medicGridApdater);
                                    grid_medic.setLayoutManager(layoutManager);
                                }
                            }else{
                                grid_medic.setVisibility(View.GONE);
                                input_entry_medic.setVisibility(View.GONE);

                            }
                        }else{
                            // A null answer blanks both the answer and entry fields and hides the
                            // medication section.
                            sp_medic.setText("");
                            et_medic.setText("");
                            grid_medic.setVisibility(View.GONE);
                            input_entry_medic.setVisibility(View.GONE);
                        }
                    }
                    // Past medications: the answer is shown, and a yes copies the items into
                    // pastmedicgridList; any other answer hides the section.
                    PatientProfile.Data.Medical.PastMedications pastMedications = medical.getPastMedications();
                    if(pastMedications != null) {

                        if(pastMedications.getIsPastMedications() != null){
                            sp_past_medic.setText(pastMedications.getIsPastMedications());
                            et_past_medic.setText("");
                            if(pastMedications.getIsPastMedications().trim().equalsIgnoreCase("yes")){
                                grid_past_medic.setVisibility(View.VISIBLE);
                                input_entry_past_medic.setVisibility(View.VISIBLE);
                                List<String> past_medics = pastMedications.getPastMedications();
                                // A null item list with a yes answer leaves the past-medication
                                // grid visible but without a new adapter.
                                if(past_medics != null){

                                    for(int i = 0 ;i < past_medics.size(); i++){
                                        pastmedicgridList.add(past_medics.get(i));
                                    }
                                    LinearLayoutManager layoutManager
                                            = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                                    layoutManager.setReverseLayout(true);              //Sets layout to be reversed
                                    layoutManager.setStackFromEnd(true);
                                    // New adapter built with 3 over the copied past-medication
                                    // items.
                                    pasmedicGridAdapter = new GridAdapter(getActivity(), pastmedicgridList,3);
                                    grid_past_medic.setAdapter(pasmedicGridAdapter);
                                    grid_past_medic.setLayoutManager(layoutManager);
                                }
                            }else{
                                grid_past_medic.setVisibility(View.GONE);
                                input_entry_past_medic.setVisibility(View.GONE);

                            }
                        }
                        else{
                            // A null answer blanks the past-medication fields and hides the
                            // section.
                            sp_past_medic.setText("");
                            et_past_medic.setText("");
                            grid_past_medic.setVisibility(View.GONE);
                            input_entry_past_medic.setVisibility(View.GONE);
                        }
                        }
                    // Chronic diseases: the answer is shown, and a yes copies the items into
                    // diseasegridList; any other answer hides the section.
                    PatientProfile.Data.Medical.ChronicDiseases chronicDiseases = medical.getChronicDiseases();
                    if(chronicDiseases != null) {

                        if(chronicDiseases.getIsChronicDiseases() != null){
                            sp_disease.setText(chronicDiseases.getIsChronicDiseases());
                            et_disease.setText("");
                            if(chronicDiseases.getIsChronicDiseases().trim().equalsIgnoreCase("yes")){
                                grid_disease.setVisibility(View.VISIBLE);
                                input_entry_disease.setVisibility(View.VISIBLE);
                                List<String> disease = chronicDiseases.getChronicDiseases();
                                // A null item list with a yes answer leaves the disease grid
                                // visible but without a new adapter.
                                if(disease!= null){

                                    for(int i = 0 ;i < disease.size(); i++){
                                        diseasegridList.add(disease.get(i));
                                    }
                                    LinearLayoutManager layoutManager
                                            = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                                    layoutManager.setReverseLayout(true);              //Sets layout to be reversed
                                    layoutManager.setStackFromEnd(true);
                                    // New adapter built with 3 over the copied disease items.
                                    diseaseGridAdapter = new GridAdapter(getActivity(), diseasegridList,3);
                                    grid_disease.setAdapter(diseaseGridAdapter);
                                    grid_disease.setLayoutManager(layoutManager);
                                }
                            }else{
                                grid_disease.setVisibility(View.GONE);
                                input_entry_disease.setVisibility(View.GONE);

                            }
                        }

                        else{
                            // A null answer blanks the disease fields and hides the section.
                            sp_disease.setText("");
                            et_disease.setText("");
                            grid_disease.setVisibility(View.GONE);
                            input_entry_disease.setVisibility(View.GONE);
                        }
                     }
                    // Injuries: the answer is shown, and a yes copies the items into
                    // injuriesgridList; any other answer hides the section.
                    PatientProfile.Data.Medical.Injuries injuries = medical.getInjuries();
                    if(injuries != null) {

                        if(injuries.getIsInjuries() != null){
                            sp_injuries.setText(injuries.getIsInjuries());
                            et_injuries.setText("");

                            if(injuries.getIsInjuries().trim().equalsIgnoreCase("yes")){
                                grid_injuries.setVisibility(View.VISIBLE);
                                input_entry_injuries.setVisibility(View.VISIBLE);
                                List<String> injuries_list = injuries.getInjuries();
                                // A null item list with a yes answer leaves the injuries grid
                                // visible but without a new adapter.
                                if(injuries_list != null){

                                    for(int i = 0 ;i < injuries_list.size(); i++){
                                        injuriesgridList.add(injuries_list.get(i));
                                    }
                                    LinearLayoutManager layoutManager
                                            = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                                    layoutManager.setReverseLayout(true);              //Sets layout to be reversed
                                    layoutManager.setStackFromEnd(true);
                                    // New adapter built with 3 over the copied injury items.
                                    injuriesGridAdapter = new GridAdapter(getActivity(), injuriesgridList,3);
                                    grid_injuries.setAdapter(injuriesGridAdapter);
                                    grid_injuries.setLayoutManager(layoutManager);
                                }
                            }else{
                                grid_injuries.setVisibility(View.GONE);
                                input_entry_injuries.setVisibility(View.GONE);

                            }
                        }else{
                            // A null answer blanks the injury fields and hides the section.
                            sp_injuries.setText("");
                            et_injuries.setText("");
                            grid_injuries.setVisibility(View.GONE);
                            input_entry_injuries.setVisibility(View.GONE);
                        }
                    }
                    // Surgeries, the last section: the answer is shown, and a yes copies the items
                    // into surgeriessgridList; any other answer hides the section.
                    PatientProfile.Data.Medical.Surgeries surgeries = medical.getSurgeries();
                    if(surgeries != null) {
                        if(surgeries.getIsSurgeries() != null){
                            sp_surgeries.setText(surgeries.getIsSurgeries());
                            et_surgeries.setText("");
                            if(surgeries.getIsSurgeries().trim().equalsIgnoreCase("yes")){
                                grid_surgeries.setVisibility(View.VISIBLE);
                                input_entry_surgeries.setVisibility(View.VISIBLE);
                                List<String> surgeries_list = surgeries.getSurgeries();
                                // A null item list with a yes answer leaves the surgeries grid
                                // visible but without a new adapter.
                                if(surgeries_list != null){

                                    for(int i = 0 ;i < surgeries_list.size(); i++){
                                        surgeriessgridList.add(surgeries_list.get(i));
                                    }
                                    LinearLayoutManager layoutManager
                                            = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                                    layoutManager.setReverseLayout(true);              //Sets layout to be reversed
                                    layoutManager.setStackFromEnd(true);
                                    // New adapter built with 3 over the copied surgery items.
                                    surgeriesGridAdapter = new GridAdapter(getActivity(), surgeriessgridList,3);
                                    grid_surgeries.setAdapter(surgeriesGridAdapter);
                                    grid_surgeries.setLayoutManager(layoutManager);
                                }
                            }else{
                                grid_surgeries.setVisibility(View.GONE);
                                input_entry_surgeries.setVisibility(View.GONE);

                            }
                        }
                        else{
                            // A null answer blanks the surgery fields and hides the section.
                            sp_surgeries.setText("");
                            et_surgeries.setText("");
                            grid_surgeries.setVisibility(View.GONE);
                            input_entry_surgeries.setVisibility(View.GONE);
                        }
                     }
                 }
            // Disables all twelve answer and entry fields, so a loaded profile is read-only until
            // enableFields runs. A disabled view does not pass touches to its OnTouchListener, so
            // the yes/no dialogs cannot open in this state.
            sp_allergies.setEnabled(false);
            et_allergies.setEnabled(false);

            sp_medic.setEnabled(false);
            et_medic.setEnabled(false);

            sp_past_medic.setEnabled(false);
            et_past_medic.setEnabled(false);

            sp_disease.setEnabled(false);
            et_disease.setEnabled(false);

            sp_injuries.setEnabled(false);
            et_injuries.setEnabled(false);

            sp_surgeries.setEnabled(false);
            et_surgeries.setEnabled(false);

            }
        }
    }
    /**
     * Replaces the choice list with a new two-item list, Yes then No, on every call, so the dialog
     * always offers exactly these two in this order. notifySpinnerData compares against "Yes"
     * ignoring case, so the first choice is the one that opens a section.
     */
    public void LoadAllergies(){
        allergiesList = new ArrayList<>();
        allergiesList.add("Yes");
        allergiesList.add("No");

    }
    /**
     * Same two choices for current medication, rebuilt before each opening.
     */
    public void LoadMedication(){
        medicList = new ArrayList<>();
        medicList.add("Yes");
        medicList.add("No");

    }
    /**
     * Same two choices for surgeries.
     */
    public void LoadSurgeries(){
        surgeriesList = new ArrayList<>();
        surgeriesList.add("Yes");
        surgeriesList.add("No");
    }
    /**
     * Same two choices for past medication.
     */
    public void LoadPastMedication(){
        pastmedicList = new ArrayList<>();
        pastmedicList.add("Yes");
        pastmedicList.add("No");
    }
    /**
     * Same two choices for chronic diseases.
     */
    public void LoadDiseases(){
        diseaseList = new ArrayList<>();
        diseaseList.add("Yes");
        diseaseList.add("No");
    }
    /**
     * Same two choices for injuries.
     */
    public void LoadInjuries(){
        injuriesList = new ArrayList<>();
        injuriesList.add("Yes");
        injuriesList.add("No");
    }
    /**
     * Builds a new untitled dialog over itemList on every call and stores it and its
     * MultiSelectSpinnerAdapter in fields, replacing the previous ones. Confirm, cancel and a
     * touch outside only dismiss it and write no answer; within this class, only notifySpinnerData
     * puts an answer into a section, using the nav_index set before this call.
     */
    public void showSelectionDialog(String header,List<?> itemList,int dialog_index) {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window background is transparent, so only the inflated layout shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The animation style is set on the window attributes before show, so it applies when the
        // dialog opens and closes.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        View dialoglayout = LayoutInflater.from(getActivity()).inflate(R.layout.show_selection_alert,null);
        dialog.setContentView(dialoglayout);
        TextView tv_header = (TextView) dialog.findViewById(R.id.tv_logout_header);
        tv_header.setText(header);
        ListView lv_spinner2 = (ListView) dialog.findViewById(R.id.listView);
        LinearLayout footer = (LinearLayout) dialog.findViewById(R.id.footer);
        // The footer is hidden in this dialog, and its confirm and cancel views only dismiss.
        footer.setVisibility(View.GONE);
        final TextView logout = (TextView) dialog.findViewById(R.id.tv_confirm);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Touching outside the dialog or pressing back dismisses it, leaving the answer unchanged.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        multiSelectSpinnerAdapter = new MultiSelectSpinnerAdapter(getActivity(),itemList);
        lv_spinner2.setAdapter(multiSelectSpinnerAdapter);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        dialog.show();
    }
    /**
     * Applies the chosen answer msg to the section recorded in nav_index and dismisses the current
     * dialog, so a dialog must have been opened first. The field shows msg exactly as given. "Yes"
     * (trimmed, any case) opens the section: the grid, entry box and layout become visible, the
     * box is emptied and focused, and items entered earlier stay in the list. Example: with
     * nav_index 4, "yes" opens the disease section, and "No" empties and hides it.
     */
    public void notifySpinnerData(String msg) {

        dialog.dismiss();
        if (nav_index == 1) {
            sp_allergies.setText(msg);

            if(msg.trim().equalsIgnoreCase("Yes")) {
                grid_allergies.setVisibility(View.VISIBLE);
                input_entry_allergies.setVisibility(View.VISIBLE);
                et_allergies.setVisibility(View.VISIBLE);
                et_allergies.setText("");
                et_allergies.requestFocus();
                et_allergies.requestFocusFromTouch();

            }else{
                // Any answer other than yes replaces the list with a new empty one, so
                // setMedicalData sends no items for this section. The list view drops its adapter
                // too, so a later yes shows no chips of the old list.
                allergiesgridList = new ArrayList<>();
                grid_allergies.setAdapter(null);
                grid_allergies.setVisibility(View.GONE);
                input_entry_allergies.setVisibility(View.GONE);
                et_allergies.setVisibility(View.GONE);
            }
        }
        else  if (nav_index == 2){
            // Current medication: a yes opens and focuses the entry box; any other answer drops
            // the items.
            sp_medic.setText(msg);
            if(msg.trim().equalsIgnoreCase("Yes")) {

                grid_medic.setVisibility(View.VISIBLE);
                et_medic.setVisibility(View.VISIBLE);
                input_entry_medic.setVisibility(View.VISIBLE);
                et_medic.setText("");
                et_medic.requestFocus();
                et_medic.requestFocusFromTouch();


            }else{
                // A new empty list and a null adapter mean that a later yes shows no old
                // medication items and setMedicalData sends none.
                medicgridList = new ArrayList<>();
                grid_medic.setAdapter(null);
                grid_medic.setVisibility(View.GONE);
                et_medic.setVisibility(View.GONE);
                input_entry_medic.setVisibility(View.GONE);


            }
        } else if (nav_index == 3){
            // Past medication: a yes opens and focuses the entry box, and existing items stay.
            sp_past_medic.setText(msg);

            if(msg.trim().equalsIgnoreCase("Yes")) {
                grid_past_medic.setVisibility(View.VISIBLE);
                et_past_medic.setVisibility(View.VISIBLE);
                input_entry_past_medic.setVisibility(View.VISIBLE);
                et_past_medic.setText("");
                et_past_medic.requestFocus();
                et_past_medic.requestFocusFromTouch();

            }else{
                // Any answer other than yes drops all past-medication items and hides the section.
                pastmedicgridList = new ArrayList<>();
                grid_past_medic.setAdapter(null);
                grid_past_medic.setVisibility(View.GONE);
                et_past_medic.setVisibility(View.GONE);
                input_entry_past_medic.setVisibility(View.GONE);

            }
        } else  if (nav_index == 4){
            // Chronic diseases: a yes opens and focuses the entry box, and existing items stay.
            sp_disease.setText(msg);

            if(msg.trim().equalsIgnoreCase("Yes")) {
                grid_disease.setVisibility(View.VISIBLE);
                et_disease.setVisibility(View.VISIBLE);
                input_entry_disease.setVisibility(View.VISIBLE);
                et_disease.setText("");
                et_disease.requestFocus();
                et_disease.requestFocusFromTouch();

            }else{
                // Any answer other than yes drops all disease items and hides the section.
                diseasegridList = new ArrayList<>();
                grid_disease.setAdapter(null);
                grid_disease.setVisibility(View.GONE);
                input_entry_disease.setVisibility(View.GONE);
                et_disease.setVisibility(View.GONE);
            }
        }else  if (nav_index == 5){
            // Injuries: a yes opens and focuses the entry box, and existing items stay.
            sp_injuries.setText(msg);

            if(msg.trim().equalsIgnoreCase("Yes")) {
                grid_injuries.setVisibility(View.VISIBLE);
                et_injuries.setVisibility(View.VISIBLE);
                input_entry_injuries.setVisibility(View.VISIBLE);
                et_injuries.setText("");
                et_injuries.requestFocus();
                et_injuries.requestFocusFromTouch();
            }
            else{
                // Any answer other than yes drops all injury items and hides the section.
                injuriesgridList = new ArrayList<>();
                grid_injuries.setAdapter(null);
                grid_injuries.setVisibility(View.GONE);
                et_injuries.setVisibility(View.GONE);
                input_entry_injuries.setVisibility(View.GONE);
            }
        } else  if (nav_index ==6){

            // Surgeries, nav_index 6: a yes opens and focuses the entry box, and existing items
            // stay.
            sp_surgeries.setText(msg);
            if(msg.trim().equalsIgnoreCase("Yes")) {
                grid_surgeries.setVisibility(View.VISIBLE);
                et_surgeries.setVisibility(View.VISIBLE);
                input_entry_surgeries.setVisibility(View.VISIBLE);
                et_surgeries.setText("");
                et_surgeries.requestFocus();
                et_surgeries.requestFocusFromTouch();

            }else{
                // Any answer other than yes drops all surgery items and hides the section.
                surgeriessgridList = new ArrayList<>();
                grid_surgeries.setAdapter(null);
                grid_surgeries.setVisibility(View.GONE);
                et_surgeries.setVisibility(View.GONE);
                input_entry_surgeries.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Builds a new Medical object from the form as it stands. Each section's answer is the current
     * text of its yes/no field, and its items are the fragment's current list for that section.
     * Medical and its parts are inner classes, so each one is created through its enclosing
     * instance. Answers are not checked against the lists here; validate does that.
     */
    public PatientProfile.Data.Medical setMedicalData() {
        // Only the Medical part is returned. The PatientProfile and Data objects exist only so
        // that the inner classes can be instantiated.
        PatientProfile patientProfile = new PatientProfile();

        PatientProfile.Data data = patientProfile.new Data();
        final PatientProfile.Data.Medical medical = data.new Medical();

        PatientProfile.Data.Medical.Allergies patientAllergies = medical.new Allergies();
        // The answer is the field's raw text, so a section never answered gives "" and a loaded
        // answer keeps its original spacing and case.
        patientAllergies.setIsAllergies(sp_allergies.getText().toString());
        // After a no chosen in the dialog, this list is the new empty one from notifySpinnerData,
        // so no items go out for a no.
        patientAllergies.setAllergies(allergiesgridList);
        medical.setAllergies(patientAllergies);

        PatientProfile.Data.Medical.CurrentMedications patientCurrentMedications = medical.new CurrentMedications();
        // Current medication: the answer text and medicgridList are passed in entry order.
        patientCurrentMedications.setIsCurrentMedications(sp_medic.getText().toString());
        patientCurrentMedications.setCurrentMedications(medicgridList);
        medical.setCurrentMedications(patientCurrentMedications);

        PatientProfile.Data.Medical.PastMedications patientPastMedications = medical.new PastMedications();
        // Past medication: the answer text and pastmedicgridList.
        patientPastMedications.setIsPastMedications(sp_past_medic.getText().toString());
        patientPastMedications.setPastMedications(pastmedicgridList);
        medical.setPastMedications(patientPastMedications);

        PatientProfile.Data.Medical.ChronicDiseases patientChronicDiseases = medical.new ChronicDiseases();
        // Chronic diseases: the answer text and diseasegridList.
        patientChronicDiseases.setIsChronicDiseases(sp_disease.getText().toString());
        patientChronicDiseases.setChronicDiseases(diseasegridList);
        medical.setChronicDiseases(patientChronicDiseases);

        PatientProfile.Data.Medical.Injuries injuries = medical.new Injuries();
        // Injuries: the answer text and injuriesgridList.
        injuries.setIsInjuries(sp_injuries.getText().toString());
        injuries.setInjuries(injuriesgridList);
        medical.setInjuries(injuries);

        PatientProfile.Data.Medical.Surgeries surgeries = medical.new Surgeries();
        // Surgeries: the answer text and surgeriessgridList, the last part set before the object
        // is returned.
        surgeries.setIsSurgeries(sp_surgeries.getText().toString());
        surgeries.setSurgeries(surgeriessgridList);
        medical.setSurgeries(surgeries);

        return medical;

    }
    /**
     * Checks the sections in a fixed order and stops at the first one answered yes (trimmed, any
     * case) that has no items. It sets an error on that section's entry box, focuses it and
     * returns false. Sections answered no or left blank pass whatever their lists hold. Example:
     * allergies "No", medication "Yes" with no items and surgeries "Yes" with no items produce
     * only the medication error; surgeries is reported on a later call, once medication has an
     * item.
     */
    public boolean validate() {

        if (sp_allergies.getText().toString().trim().length() > 0 && sp_allergies.getText().toString().trim().equalsIgnoreCase("yes") && allergiesgridList.size() == 0) {
            // The error stays on the box until the text watcher sees at least one character typed.
            et_allergies.setError("Please enter allergies");
            et_allergies.requestFocusFromTouch();
            et_allergies.requestFocus();
            return false;
        } else if (sp_medic.getText().toString().trim().length() > 0 && sp_medic.getText().toString().trim().equalsIgnoreCase("yes")&& medicgridList.size() == 0) {
            // Reached only when allergies passed, so at most one error is shown per call.
            et_medic.setError("Please enter current medication");
            et_medic.requestFocusFromTouch();
            et_medic.requestFocus();
            return false;
        }
        else if (sp_past_medic.getText().toString().trim().length() > 0 && sp_past_medic.getText().toString().trim().equalsIgnoreCase("yes") && pastmedicgridList.size() == 0) {
            // Past medication is checked third, after allergies and current medication.
            et_past_medic.setError("Please enter past medication");
            et_past_medic.requestFocusFromTouch();
            et_past_medic.requestFocus();
            return false;
        } else if (sp_disease.getText().toString().trim().length() > 0 && sp_disease.getText().toString().trim().equalsIgnoreCase("yes")&& diseasegridList.size() == 0) {
            // Chronic diseases are checked fourth.
            et_disease.setError("Please enter chronic diseases");
            et_disease.requestFocusFromTouch();
            et_disease.requestFocus();
            return false;
        } else if (sp_injuries.getText().toString().trim().length() > 0 && sp_injuries.getText().toString().trim().equalsIgnoreCase("yes") && injuriesgridList.size() == 0) {
            // Injuries are checked fifth.
            et_injuries.setError("Please enter injuries");
            et_injuries.requestFocusFromTouch();
            et_injuries.requestFocus();
            return false;
        }else if (sp_surgeries.getText().toString().trim().length() > 0 && sp_surgeries.getText().toString().trim().equalsIgnoreCase("yes") && surgeriessgridList.size() == 0) {
            // Surgeries are checked last.
            et_surgeries.setError("Please enter surgeries");
            et_surgeries.requestFocusFromTouch();
            et_surgeries.requestFocus();
            return false;
        }else {
            // True when no yes section is missing items, which includes a form where every answer
            // is blank.
            return true;
        }
    }
}
