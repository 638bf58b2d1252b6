/*
 * Shows a swipeable intro pager with a logo and a button, and the button starts a three-step
 * outlet picker. getOutlet fetches the outlet JSON with Ion and turns it into a tree of
 * StateModel, CityModel and AreaModel objects in arrayList_states, keeping states whose raw city
 * array is non-empty and cities whose area array is non-empty. show_states_dialog,
 * show_cities_Dialog and show_areas_Dialog then open in that order. Each lists one level as radio
 * buttons whose view ids are their list indexes, and saves the pick to the "loginPrefs"
 * preferences. Each confirm button passes the chosen index to the next dialog through its own view
 * id, and proceeds only when its flag (state_clicked, city_clicked or area_clicked) is set. The
 * area confirm starts MenuActivity and finishes this activity.
 */
package jbit.lazizpizza;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import jbit.lazizpizza.AllAdepters.CustomAdapter;
import jbit.lazizpizza.outlet_model.AreaModel;
import jbit.lazizpizza.outlet_model.CityModel;
import jbit.lazizpizza.outlet_model.StateModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed outlet tree and the current picks in fields shared by the network callback and
 * the three dialogs, all of which run on the main thread.
 */
public class MainOrderNow extends Activity {
    LinearLayout llo;
    String name;
    ViewPager viewPager;
    int height;
    String area_id;
    String tblcity_id;
    ProgressDialog dialog;
    String status;
    int number_of_outlets;
    SharedPreferences preferences;
    int width;
    String outlet_id;
    /**
     * Scratch reference reused by every dialog loop and listener; it points at whichever radio
     * button was last created or looked up, so its value means nothing between calls.
     */
    AppCompatRadioButton radioButton=null;
    /**
     * Replaced on each successful fetch; the state, city and area indexes passed between the
     * dialogs are positions in this list and its nested lists.
     */
    ArrayList<StateModel> arrayList_states;
    /**
     * postion_Select and selected_state are overwritten by both the state and the city dialogs,
     * and selected_area by the area dialog.
     */
    int l, postion_Select,selected_state, selected_city, selected_area;
    /**
     * Each flag lets its dialog's confirm button proceed. It is set by a saved preselection or by
     * a pick, and cleared each time the state dialog starts a new round.
     */
    Boolean state_clicked = false, city_clicked = false,area_clicked = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager);
        // Both branches play the same slide transition, so it runs whether the activity is new or
        // restored.
        if (savedInstanceState == null) {
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        } else {
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        }

        // This store holds state_id, city_id, outlet_id, latitude and longitude written by the
        // dialogs; the saved ids preselect rows the next time the dialogs open.
        preferences = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        // One progress dialog is reused for every fetch; it is not cancelable, so only the request
        // callback closes it.
        dialog = new ProgressDialog(this, R.style.CustomDialogTheme);
        dialog.setCancelable(false);


        // Sizes below are percentages of the screen in pixels with integer division; on a
        // 1080x1920 screen the logo is 648 px tall with a 96 px top margin.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

        ImageView logo = (ImageView) findViewById(R.id.logo);
        RelativeLayout.LayoutParams LogoParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, width*60/100);
        LogoParam.setMargins(0, (height*5/100), 0, 0);
        logo.setLayoutParams(LogoParam);




        Button btn = (Button) findViewById(R.id.btn);
        RelativeLayout.LayoutParams btn_Param = new RelativeLayout.LayoutParams(
                (width*40/100), RelativeLayout.LayoutParams.WRAP_CONTENT);
        btn.setPadding(20,0,20,0);
        btn_Param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btn_Param.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // The bottom margin of 36% of the height (691 px on a 1920 px tall screen) lifts the
        // bottom-aligned button well above the screen edge.
        btn_Param.setMargins(0, 0, 0, (height*36/100));
        btn.setLayoutParams(btn_Param);


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each click sends a new request and rebuilds the whole state list, so the dialogs
                // always show freshly fetched data.
                getOutlet();

            }
        });


        viewPager = (ViewPager) findViewById(R.id.viewPager);
        //*******setting Custom adepters with view Pager *****//
        PagerAdapter adapter = new CustomAdapter(this);
        viewPager.setAdapter(adapter);

        //*******enabling the Swipe animations for view Pager *****//
        viewPager.setPageTransformer(false, (new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Rotation is -30 degrees per page width of offset, e.g. position 0.5 gives -15
                // degrees and position -1 gives 30 degrees.
                page.setRotationY(position * -30);
                // Alpha is 1 at position 0, 0.5 at position 0.5 and 0 at position 1 or -1, so
                // pages fade out as they slide away.
                float normalizedposition2 = Math.abs(Math.abs(position) - 1);
                page.setAlpha(normalizedposition2);
            }
        }));




        // All three callbacks are empty, so page changes trigger nothing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }



    /**
     * Fetches the outlet data asynchronously; the callback runs after the request ends, and on
     * success it parses the JSON and opens the state dialog.
     */
    private void getOutlet() {

        //********showing dialog Progress bar*******//
        dialog.show();
        // The custom layout is set after show(), since show() builds the progress dialog's default
        // view and would replace a layout set earlier.
        dialog.setContentView(R.layout.progressbar_layout);

        //********making json requst to get data from server "Bean Model" *******//
         Ion.with(this)
                .load(getResources().getString(R.string.outlet_url))
                .asString()

                .setCallback(new FutureCallback<String>() {

                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Dismissed before the branches so the spinner goes away on failure and
                        // success alike.
                        dialog.dismiss();
                        //******checking the for exception*********//
                        if (e != null)
                        {
                            //*******alerting the connection time out*******//
                            new AlertDialog.Builder(MainOrderNow.this)
                                    .setTitle("Ooops...")
                                    .setMessage("Connection Time out...!")
                                    .setNegativeButton("Try again", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogg, int which) {
                                            dialogg.dismiss();

                                            // Retrying calls getOutlet again, which shows the
                                            // spinner and sends a new request; retries are not
                                            // limited.
                                            getOutlet();
                                        }
                                    })
                                      .show();
                            Log.d("neterror", e.toString());
                        }


                        //*****checking the result is not null**********//
                        if (result != null) {


                            // Any missing key or wrong type throws JSONException, which stops the
                            // parse: no dialog opens and arrayList_states keeps only the states
                            // added before the failure.
                            try
                            {
                                Log.d("resul",result);
                                //*******initializing obj of array list "bean model"******//
                                arrayList_states = new ArrayList<>();

                                //******getting the main object *******//
                                JSONObject mainObj = new JSONObject(result);


                                //*****getting the state array*********//
                                JSONArray stateArray = mainObj.getJSONArray("state");

                                //******strting buldier txt like Jsn**********//
                                StringBuilder stringBuilder = new StringBuilder();

                                //*******looping through states*****//
                                for (int i = 0; i < stateArray.length(); i++)
                                {

                                    JSONObject state = stateArray.getJSONObject(i);
                                    // States with an empty city array are skipped, so a state's
                                    // index in arrayList_states can differ from its index in the
                                    // JSON; with states [A without cities, B], B ends up at index
                                    // 0.
                                    if(state.getJSONArray("city").length()!=0)
                                    {

                                        //******creating the instance of bean Model******(StatemOdel)*****//
                                        StateModel stateModel = new StateModel();


                                        //******settings values to bean Model*******//
                                        stateModel.setId(state.getString("id"));
                                        // The string builder collects a readable dump for the log
                                        // at the end; it does not feed the models.
                                        stringBuilder.append("id-" + state.getString("id") + ",");

                                        stateModel.setName(state.getString("statename"));
                                        stringBuilder.append("state_name-" + state.getString("statename") + ",");

                                        stateModel.setStatus(state.getString("status"));
                                        stringBuilder.append("state_status" + state.getString("status") + ";\n");
                                        Log.d("stat", state + "");

                                        JSONArray cityArray = state.getJSONArray("city");
                                        Log.d("cityArra", cityArray.length() + "");

                                        //*******initialize array list for state "CityModel*******//

                                        ArrayList<CityModel> arrayList_cities = new ArrayList<>();

                                        //*********looping through cities**********//
                                        for (int j = 0; j < cityArray.length(); j++)
                                        {
                                            JSONObject city = cityArray.getJSONObject(j);
                                            // Cities without areas are skipped; a state whose
                                            // cities all lack areas is still added, with an empty
                                            // city list, because the state check counts the raw
                                            // city array.
                                            if(city.getJSONArray("area").length()!=0)
                                            {
                                                //*****creating instance of class "CityModel"******//
                                                CityModel cityModel = new CityModel();


                                                //*******setting values to city model(Bean Mosel)*******//
                                                cityModel.setId(city.getString("id"));
                                                stringBuilder.append("city_id-" + city.getString("id") + ",");


                                                cityModel.setCityname(city.getString("cityname"));
                                                stringBuilder.append("city_name-" + city.getString("cityname") + ",");

                                                cityModel.setStatus(city.getString("status"));
                                                stringBuilder.append("city_status-" + city.getString("status") + ";\n\n");


                                                //*****getting of array of area*****//
                                                JSONArray area_array = city.getJSONArray("area");

                                                //******creating the array of  bean Model (AreaModel)******//
                                                ArrayList<AreaModel> arrayList_areas = new ArrayList<>();

                                                for (int k = 0; k < area_array.length(); k++)
                                                {
                                                    JSONObject jsonObject = area_array.getJSONObject(k);

                                                    //******crating instance of bean Model "Area_Model***********//
                                                    AreaModel areaModel = new AreaModel();


                                                    //*******setting values to area model********//


                                                    stringBuilder.append("area_id-" + jsonObject.getString("id") + ",");


                                                    // Each area needs tblcity_id, name, latitude,
                                                    // longitude and status as well as an id; getString
                                                    // throws JSONException if any is missing.
                                                    areaModel.setTblcityId(jsonObject.getString("tblcity_id"));
                                                    stringBuilder.append("tblcity_id-" + jsonObject.getString("tblcity_id") + ",");


                                                    areaModel.setName(jsonObject.getString("name"));
                                                    stringBuilder.append("area_name-" + jsonObject.getString("name") + ",");


                                                    areaModel.setLatitude(jsonObject.getString("latitude"));
                                                    stringBuilder.append("area_latitude-" + jsonObject.getString("latitude") + ",");


                                                    areaModel.setLongitude(jsonObject.getString("longitude"));
                                                    stringBuilder.append("area_longitude-" + jsonObject.getString("longitude") + ",");


                                                    areaModel.setStatus(jsonObject.getString("status"));
                                                    stringBuilder.append("area_status-" + jsonObject.getString("status") + ";\n");

                                                    // Each area must carry a nested "outlet" object, or
                                                    // getJSONObject throws and the whole parse stops.
                                                    JSONObject jsonObject1 = jsonObject.getJSONObject("outlet");

                                                    // The model's id is the nested outlet's id, while
                                                    // outlet_id takes the area's own id; the area dialog
                                                    // uses getId both to preselect and to save
                                                    // "outlet_id".
                                                    areaModel.setId(jsonObject1.getString("id"));
                                                    areaModel.setOutlet_id(jsonObject.getString("id"));
                                                    //**********adding the area model to arraylist**********////

                                                    arrayList_areas.add(areaModel);
                                                }

                                                //*****adding area array to city model********//
                                                cityModel.setArea(arrayList_areas);

                                                //*********adding city model to islist**********//
                                                arrayList_cities.add(cityModel);
                                            }
                                        }


                                        //******setting city array list to state model**********//
                                        stateModel.setCityModelArrayList(arrayList_cities);

                                        //*******adding state model to list******/
                                        arrayList_states.add(stateModel);
                                    }
                                }


                                //*****printig Json Rsult *********//
                                Log.e("Whole_data",stringBuilder+"");


                                //********clling the method to show dialog for States*******//

                                show_states_dialog();


                        } catch (JSONException e1)
                          {
                                // Parse errors are only logged, so the user sees the spinner close
                                // and nothing else.
                                e1.printStackTrace();

                                Log.e("error",e1.getMessage());
                          }
                        }
                    }


                });
    }


    /**
     * Opens the first step: one radio row per state, with a saved state_id preselected. Confirming
     * passes the state's list index to show_cities_Dialog.
     */
    private void show_states_dialog()
    {
        // Clearing all three flags stops a pick from an earlier round from letting a confirm
        // button through.
        state_clicked = city_clicked = area_clicked = false;

        // This local dialog shadows the progress dialog field; the listeners below use this local
        // one.
        Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.outlet_layout);
        // Sized to 80% by 85% of the activity window, e.g. 864x1632 px for a 1080x1920 window.
        dialog.getWindow().setLayout((int) (getWindow().peekDecorView().getWidth() * 0.8f),
                (int) (getWindow().peekDecorView().getHeight() * 0.85f));

        LinearLayout button = (LinearLayout) dialog.findViewById(R.id.ll_button_order_now);
        LinearLayout BallTrianglePath = (LinearLayout) dialog.findViewById(R.id.BallTrianglePath);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.ll_radio_btn);
        final RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setPadding(12, 12, 12, 12);

        for (int i = 0; i < arrayList_states.size(); i++) {
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            radioButton = new AppCompatRadioButton(this);
            radioButton.setText(arrayList_states.get(i).getName());
            radioButton.setTextColor(getResources().getColor(R.color.black));
            radioButton.setLayoutParams(layoutParams1);
            radioButton.setTextSize(20);
            // Integer.parseInt throws NumberFormatException if a state id is not numeric; the id
            // set here is replaced by the row index before the button is added.
            radioButton.setId(Integer.parseInt(arrayList_states.get(i).getId()));
            // The row index is kept as text in the content description so the listener can read it
            // back into postion_Select.
            radioButton.setContentDescription(String.valueOf(i));

            radioButton.setTypeface(Typeface.SERIF);

            // A saved state_id that matches (ignoring case) marks the row with the selected
            // drawable only; the RadioGroup itself has no checked button. It also sets
            // state_clicked and puts the index into the confirm button's id, so confirm works
            // without a tap.
            if(arrayList_states.get(i).getId().equalsIgnoreCase(preferences.getString("state_id","")))
              {
                  Log.e("arrayList_id",arrayList_states.get(i).getId());
                radioButton.setButtonDrawable(R.drawable.select_radio);
                state_clicked = true;
                postion_Select = i;
                  button.setId(i);

            }
            else
            {
                radioButton.setButtonDrawable(R.drawable.unselect_radio);



            }
            radioButton.setPadding(15, 15, 15, 15);
            // The final id equals the row index, which lets the listener use checkedId as a child
            // position and a list index.
            radioButton.setId(i);

            radioGroup.addView(radioButton);

        }

        // On a tap, checkedId is the row index. The listener sets the flag, records the index,
        // colours the BallTrianglePath strip, redraws every row's drawable and saves the state's
        // id.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                state_clicked =true;



                selected_state = (group.getChildAt(checkedId).getId());
                postion_Select = Integer.parseInt(group.getChildAt(checkedId).getContentDescription().toString());
                BallTrianglePath.setBackgroundColor(Color.parseColor("#1d569b"));

                for (int i = 0; i < group.getChildCount(); i++)
                {

                    // Finds row i by view id, which equals its index, so this is the same view as
                    // group.getChildAt(i).
                    MainOrderNow.this.radioButton = (AppCompatRadioButton) dialog.findViewById(i);
                    if(group.getChildAt(i).getId()==checkedId)
                   {
                    radioButton.setButtonDrawable(R.drawable.select_radio);
                    // The confirm button's view id now carries the checked row's index to the
                    // click handler.
                    button.setId(group.getChildAt(i).getId());

                   }
                  else
                   {

                       radioButton.setButtonDrawable(R.drawable.unselect_radio);
                   }



                }


                        SharedPreferences.Editor editor = preferences.edit();
                        // apply() writes the preference asynchronously; the saved id preselects
                        // this state the next time the dialog opens.
                        editor.putString("state_id", arrayList_states.get(checkedId).getId());
                        editor.apply();

                        }
        });


        // The RadioGroup is built in code and added to the layout's radio container.
        linearLayout.addView(radioGroup);

        dialog.show();


        // Confirming without a preselection or a tap shows a toast and leaves the dialog open.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (state_clicked)
                {
                    dialog.dismiss();
                    // v.getId() is the state index stored in the button's id by the preselection
                    // or by the listener.
                    show_cities_Dialog(v.getId());
                } else
                {

                    Toast.makeText(MainOrderNow.this, "Please select your State", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * postion is the index of the chosen state in arrayList_states. It builds one row per city of
     * that state in the same way as the state dialog. The flags were cleared by the state dialog,
     * so only a saved city_id match or a tap sets city_clicked.
     */
    private void show_cities_Dialog(final int postion) {
        Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.outlet_layout);
        dialog.getWindow().setLayout((int) (getWindow().peekDecorView().getWidth() * 0.8f),
                (int) (getWindow().peekDecorView().getHeight() * 0.85f));


        LinearLayout button = (LinearLayout) dialog.findViewById(R.id.ll_button_order_now);
        final LinearLayout BallTrianglePath = (LinearLayout) dialog.findViewById(R.id.BallTrianglePath);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.ll_radio_btn);
        final RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setPadding(12, 12, 12, 12);
        for (int i = 0; i < arrayList_states.get(postion).getCityModelArrayList().size(); i++)
        {
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            radioButton = new AppCompatRadioButton(this);
            radioButton.setText(arrayList_states.get(postion).getCityModelArrayList().get(i).getCityname());
            radioButton.setTextColor(getResources().getColor(R.color.black));
            radioButton.setLayoutParams(layoutParams1);
            radioButton.setTextSize(20);
            radioButton.setContentDescription(String.valueOf(i));
            // parseInt needs a numeric city id; as with states, the final id is the row index.
            radioButton.setId(Integer.parseInt(arrayList_states.get(postion).getCityModelArrayList().get(i).getId()));

            radioButton.setTypeface(Typeface.SERIF);
            // Preselects the city whose id matches the saved city_id, storing its index in the
            // confirm button's id.
            if(arrayList_states.get(postion).getCityModelArrayList().get(i).getId().equalsIgnoreCase(preferences.getString("city_id","")))
              {
                  Log.e("arrayList_id",arrayList_states.get(postion).getCityModelArrayList().get(i).getId());

                  radioButton.setButtonDrawable(R.drawable.select_radio);
                button.setId(i);
                city_clicked =true;
                postion_Select = i;

            }
            else
            {
                radioButton.setButtonDrawable(R.drawable.unselect_radio);

            }
            radioButton.setPadding(15, 15, 15, 15);
            radioButton.setId(i);
            radioGroup.addView(radioButton);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                city_clicked =true;

                BallTrianglePath.setBackgroundColor(Color.parseColor("#1d569b"));
                // Read before the redraw loop so the checked row can be marked again after every
                // row is redrawn.
                int selectedId = radioGroup.getCheckedRadioButtonId();

                // selected_state receives the checked city row's id, which is its index.
                selected_state = (group.getChildAt(checkedId).getId());
                postion_Select = Integer.parseInt(group.getChildAt(checkedId).getContentDescription().toString());

                for (int i = 0; i < arrayList_states.get(postion).getCityModelArrayList().size(); i++) {
                    MainOrderNow.this.radioButton =(AppCompatRadioButton)  dialog.findViewById(i);
                    if (group.getChildAt(i).getId() == checkedId) {
                        radioButton.setButtonDrawable(R.drawable.select_radio);
                        button.setId(group.getChildAt(i).getId());
                    } else {

                        radioButton.setButtonDrawable(R.drawable.unselect_radio);
                    }


                }


                SharedPreferences.Editor editor = preferences.edit();
                // checkedId is used as an index into this state's city list, which matches because
                // row ids are indexes.
                editor.putString("city_id", arrayList_states.get(postion).getCityModelArrayList().get(checkedId).getId());
                editor.apply();


                // Re-marks the checked row after the loop, which leaves the same result as the
                // loop's own match.
                radioButton = (AppCompatRadioButton) dialog.findViewById(selectedId);
                radioButton.setButtonDrawable(R.drawable.select_radio);


            }
        });


        linearLayout.addView(radioGroup);

        dialog.show();


        // Confirming opens the area dialog with the city index from the button's id and the state
        // index, then closes this dialog.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (city_clicked)
                {
                    show_areas_Dialog(v.getId(),postion);
                    dialog.dismiss();
                } else
                {

                    Toast.makeText(MainOrderNow.this, "Please select Your city", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * city_postion and state_pos index into the parsed tree; it builds one row per area of that
     * city and confirms straight into MenuActivity.
     */
    private void show_areas_Dialog(final int city_postion, final int state_pos) {
        Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.outlet_layout);
        dialog.getWindow().setLayout((int) (getWindow().peekDecorView().getWidth() * 0.8f),
                (int) (getWindow().peekDecorView().getHeight() * 0.85f));


        LinearLayout button = (LinearLayout) dialog.findViewById(R.id.ll_button_order_now);
        final LinearLayout BallTrianglePath = (LinearLayout) dialog.findViewById(R.id.BallTrianglePath);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.ll_radio_btn);
        final RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setPadding(12, 12, 12, 12);
        for (int i = 0; i < arrayList_states.get(state_pos).getCityModelArrayList().get(city_postion).getArea().size(); i++) {
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            radioButton = new AppCompatRadioButton(this);
            radioButton.setText(arrayList_states.get(state_pos).getCityModelArrayList().get(city_postion).getArea().get(i).getName());
            radioButton.setTextColor(getResources().getColor(R.color.black));
            radioButton.setLayoutParams(layoutParams1);
            radioButton.setTextSize(20);

            radioButton.setTypeface(Typeface.SERIF);

            // getId here is the nested outlet's id, which is also what a tap saves as "outlet_id",
            // so a previous pick is preselected.
            if(arrayList_states.get(state_pos).getCityModelArrayList().get(city_postion).getArea().get(i).getId().equalsIgnoreCase(preferences.getString("outlet_id","")))
              {
                  // Only the preselection writes the confirm button's id in this dialog; the area
                  // confirm never reads it.
                  button.setId(i);
                radioButton.setButtonDrawable(R.drawable.select_radio);
                area_clicked =true;

            }
            else
            {
                radioButton.setButtonDrawable(R.drawable.unselect_radio);

            }

            radioButton.setPadding(15, 15, 15, 15);
            // Row ids are indexes, so checkedId doubles as the position in the area list.
            radioButton.setId(i);
            radioGroup.addView(radioButton);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // selected_area holds the index of the tapped area within the chosen city.
                selected_area = checkedId;
                area_clicked =true;

                BallTrianglePath.setBackgroundColor(Color.parseColor("#1d569b"));
                int selectedId = radioGroup.getCheckedRadioButtonId();
                // Every row is reset to unselected here; the checked row is marked again after the
                // preferences are written.
                for (int i = 0; i < arrayList_states.get(state_pos).getCityModelArrayList().get(city_postion).getArea().size(); i++) {
                    MainOrderNow.this.radioButton =(AppCompatRadioButton)  dialog.findViewById(i);
                     radioButton.setButtonDrawable(R.drawable.unselect_radio);
                }

                SharedPreferences.Editor editor = preferences.edit();
                // Latitude, longitude and outlet id of the tapped area are saved together in one
                // apply().
                editor.putString("latitude", arrayList_states.get(state_pos).getCityModelArrayList().get(city_postion).getArea().get(checkedId).getLatitude());
                editor.putString("longitude", arrayList_states.get(state_pos).getCityModelArrayList().get(city_postion).getArea().get(checkedId).getLongitude());

                editor.putString("outlet_id", arrayList_states.get(state_pos).getCityModelArrayList().get(city_postion).getArea().get(checkedId).getId());

                editor.apply();

                radioButton = (AppCompatRadioButton) dialog.findViewById(selectedId);
                radioButton.setButtonDrawable(R.drawable.select_radio);



            }
        });


        linearLayout.addView(radioGroup);

        dialog.show();


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {




                // area_clicked comes from a saved outlet match or a tap; without either, a toast
                // asks for an area.
                if (area_clicked)
                {


                    Intent intent = new Intent(MainOrderNow.this, MenuActivity.class);
                    startActivity(intent);
                   // finish() removes this activity from the back stack, so pressing back in
                   // MenuActivity does not return here.
                   finish();
                    dialog.dismiss();
                } else
                {

                    Toast.makeText(MainOrderNow.this, "Please select your Area!", Toast.LENGTH_SHORT).show();

                }

            }
        });

    }

}
