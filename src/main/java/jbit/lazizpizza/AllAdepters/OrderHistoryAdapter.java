/*
 * Shows a user's past orders as list rows, each holding a nested list of its products, and lets a
 * pending order be cancelled. getView reads one JSON order per position, turns its status code
 * into a label, fills the amount, tax and shipping fields, and attaches an inner adapter over the
 * order's "product" array before stretching that inner list to its full height. The cancel button
 * carries the order number in its content description. Tapping it opens a reason dialog whose
 * choice is kept in adapter fields, and submitting posts the order number, stored user id and
 * reason to a server script through Ion. On success a new MyOrder activity is started and the
 * current one finished; failures offer a retry that calls cancelOrder again.
 */
package jbit.lazizpizza.AllAdepters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import jbit.lazizpizza.R;
import jbit.lazizpizza.SideMenuClasses.MyOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Orders to display, one JSON object per row, indexed by list position.
     */
    private JSONArray result;
    int selected_item;
    /**
     * Static, so it is shared by every instance and reassigned by each constructor call.
     */
    private static LayoutInflater inflater = null;
    RadioButton btn1, btn2, btn3;
    RadioGroup radioGroup;
    /**
     * Reassigned each time the cancel dialog opens, and read by that dialog's submit handler.
     */
    EditText edt_other;
    LinearLayout btn_submit;
    Animation fadein_animation, fadeout_animation;
    /**
     * Overwritten by every getView call, so it only holds the order of the row built last.
     */
    JSONObject data_obj;
    /**
     * The "loginPrefs" store that cancelOrder reads User_id from.
     */
    SharedPreferences preferences;
    /**
     * 0 means no reason chosen yet; 1 to 3 match the dialog's three radio buttons.
     */
    int selected_radio_btn = 0;
    /**
     * Cancellation reason text, set by the radio listener and set again on submit.
     */
    String reason;
    AppCompatRadioButton radioButton = null;

    Boolean reason_selected = false;

    /**
     * data_array must not be null, since it is logged at once. The context must be an Activity,
     * because the cancel dialog and the success handler cast it to one.
     */
    public OrderHistoryAdapter(Context mainActivity, JSONArray data_array) {
        this.result = data_array;
        context = mainActivity;
        Log.d("data_array", data_array.toString());
        inflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preferences = context.getSharedPreferences("loginPrefs",
                Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return result.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the order object; callers who need the order must read
        // result themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row and holder are built on every call; convertView is not reused.
        Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.child_order_history, null);
        holder.child_list = rowView.findViewById(R.id.child_list);
        holder.txt_delivered_status=rowView.findViewById(R.id.txt_delivered_status);
        holder.txt_price=rowView.findViewById(R.id.txt_price);
        holder.delivered_time=rowView.findViewById(R.id.delivered_time);
        holder.txt_order_id=rowView.findViewById(R.id.txt_order_id);
        holder.cancle_button=rowView.findViewById(R.id.cancle_button);
        holder.shipping_vcharge_amt=rowView.findViewById(R.id.shipping_vcharge_amt);
        holder.relative_service = rowView.findViewById(R.id.relative_service);
        holder.relative_vat = rowView.findViewById(R.id.relative_vat);
        holder.service_tax_amt = rowView.findViewById(R.id.service_tax_amt);
        holder.vat_tax_amt = rowView.findViewById(R.id.vat_tax_amt);
        // A missing key or a wrong type throws here and is caught below. The row is still
        // returned, with the fields set before the failure filled in and the rest left at layout
        // defaults.
        try {

            data_obj = result.getJSONObject(position);
            JSONArray product;
            // Each element of this array is one product object, rendered by the inner adapter.
            product  = data_obj.getJSONArray("product");



            Log.d("Status",data_obj.getString("status"));
            // Only status "505" (Pending) shows the cancel button. 606, 303 and 404 map to
            // Dispatched, Canceled and Accepted. Any other value, including an unknown code, is
            // shown as Delivered.
            if(data_obj.getString("status").equals("505")){
                holder.txt_delivered_status.setText("Pending");
                holder.cancle_button.setVisibility(View.VISIBLE);
                // The order number is stored on the button so the click handler can read it back
                // from the view; data_obj cannot be used, because later getView calls overwrite
                // it.
                holder.cancle_button.setContentDescription( data_obj.getString("orderno"));
            } else if(data_obj.getString("status").equalsIgnoreCase("606")){
                holder.txt_delivered_status.setText("Dispatched");
                holder.cancle_button.setVisibility(View.GONE);
            }else if(data_obj.getString("status").equalsIgnoreCase("303")){
                holder.txt_delivered_status.setText("Canceled");
                holder.cancle_button.setVisibility(View.GONE);
            }else if(data_obj.getString("status").equalsIgnoreCase("404")){
                holder.txt_delivered_status.setText("Accepted");
                holder.cancle_button.setVisibility(View.GONE);
            }else {
                holder.txt_delivered_status.setText("Delivered");
                holder.cancle_button.setVisibility(View.GONE);
            }

            holder.delivered_time.setText("Order on "+data_obj.getString("orderdate"));
            holder.txt_price.setText(context.getResources().getString(R.string.rs)+data_obj.getString("orderamount"));
            holder.txt_order_id.setText("Order Id: "+data_obj.getString("orderno"));
            // An empty total_vat hides the VAT row, while a missing key throws instead. For
            // example, "12.50" shows as the rs string followed by 12.50.
            if(data_obj.getString("total_vat").equals("")){
                holder.relative_vat.setVisibility(View.GONE);
            }else {
                holder.relative_vat.setVisibility(View.VISIBLE);
                holder.vat_tax_amt.setText(context.getResources().getString(R.string.rs) + data_obj.getString("total_vat"));
            }

            // Same rule as VAT: an empty service-tax value hides its row.
            if(data_obj.getString("total_stax").equals("")){
                holder.relative_service.setVisibility(View.GONE);
            }else {
                holder.relative_service.setVisibility(View.VISIBLE);
                holder.service_tax_amt.setText(context.getResources().getString(R.string.rs) + data_obj.getString("total_stax"));
            }

            // "free" in any letter case shows the word Free; any other value is prefixed with the
            // currency string.
            if(data_obj.getString("shippingamount").equalsIgnoreCase("free")){
                holder.shipping_vcharge_amt.setText("Free");
            }else {
                holder.shipping_vcharge_amt.setText(context.getResources().getString(R.string.rs) + data_obj.getString("shippingamount"));

            }




            holder.child_list.setAdapter(new OrderchildHistoryAdapter(context, product));
            // Must come after setAdapter, because the helper returns early when the list has no
            // adapter.
            setListViewHeightBasedOnChildren(holder.child_list);


            holder.cancle_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recovers the order number that was stored on this row's button.
                    String order_no = v.getContentDescription().toString();


                    show_Cancel_Dialog(order_no);

                }
            });

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return rowView;
    }


    /**
     * View references for one order row. Each getView call creates a new one, and it is not kept
     * as a view tag.
     */
    public class Holder
    {
       ListView child_list;
       TextView txt_delivered_status;
       TextView delivered_time;
       TextView txt_price;
       TextView txt_order_id;
       TextView shipping_vcharge_amt;
       TextView service_tax_amt;
       TextView vat_tax_amt;
       RelativeLayout relative_service;
       RelativeLayout relative_vat;
       Button cancle_button;

    }



    /**
     * Renders one product of an order per row, as the nested list inside an order row.
     */
    class OrderchildHistoryAdapter extends BaseAdapter
    {

        private Context context;
        private JSONArray result;
        /**
         * Per instance, unlike the outer adapter's static inflater.
         */
        private LayoutInflater inflater = null;

        public OrderchildHistoryAdapter(Context mainActivity, JSONArray product) {
            this.result = product;
            context = mainActivity;
            inflater = ( LayoutInflater )context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return result.length();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = new Holder();
            View rowView;
            // As in the outer adapter, each call inflates a new row.
            rowView = inflater.inflate(R.layout.child_my_order, null);
            holder.child_list = rowView.findViewById(R.id.child_list);
            holder.product_name = rowView.findViewById(R.id.product_name);
            holder.txt_product_price = rowView.findViewById(R.id.txt_product_price);
            holder.txt_product_quantity = rowView.findViewById(R.id.txt_product_quantity);

            try {

                // Each product needs productname, price and quantity. If any is missing, the
                // exception is caught and the row keeps its layout defaults.
                JSONObject obj = result.getJSONObject(position);
                String productname = obj.getString("productname");
                String  price= obj.getString("price");
                String  quantity= obj.getString("quantity");

                holder.product_name.setText(productname);
                holder.txt_product_price.setText(context.getResources().getString(R.string.rs)+price);
                // For example, quantity "2" is shown as "Qty: 2".
                holder.txt_product_quantity.setText("Qty: "+quantity);


            } catch (Exception e) {
                e.printStackTrace();
            }

            return rowView;
        }

        public class Holder
        {
            TextView product_name;
            TextView txt_product_price;
            TextView txt_product_quantity;
            ListView child_list;
            TextView kg_order_qty;
        }
    }



    /**
     * Builds and shows the reason dialog for one order. It does not cancel anything itself: only a
     * valid submit calls cancelOrder with the chosen reason.
     */
    private void show_Cancel_Dialog(final String order_no) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialogTheme);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.cancel_layout);
        // Sizes the dialog to 80% of the activity's width and 85% of its height; for example, a
        // 1080×1920 window gives 864×1632.
        dialog.getWindow().setLayout((int)(((Activity)context).getWindow().peekDecorView().getWidth() * 0.8f),
                (int)(((Activity)context).getWindow().peekDecorView().getHeight() * 0.85f));
        final LinearLayout BallTrianglePath = dialog.findViewById(R.id.BallTrianglePath);
        radioGroup = dialog.findViewById(R.id.radio_group);
        // These locals shadow the adapter fields of the same names; the listeners below capture
        // the locals.
        final RadioButton btn1 = dialog.findViewById(R.id.radio_btn1);
        final RadioButton btn2 = dialog.findViewById(R.id.radio_btn2);
        final RadioButton btn3 = dialog.findViewById(R.id.radio_btn3);
        edt_other = dialog.findViewById(R.id.edt_other_reason);
        LinearLayout btn_submit = dialog.findViewById(R.id.ll_button_order_now);
        // All three start with the unselected image. The listener swaps images by hand to show
        // which button is chosen.
        btn1.setButtonDrawable(R.drawable.unselect_radio);
        btn2.setButtonDrawable(R.drawable.unselect_radio);
        btn3.setButtonDrawable(R.drawable.unselect_radio);
        dialog.show();

        // reason_selected and selected_radio_btn are adapter fields, reset here so that a choice
        // made in an earlier dialog does not carry over.
        reason_selected = false;
        selected_radio_btn = 0;
        // Each change of choice updates the button images, the visibility of the free-text box,
        // the reason and the selected index together.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any choice colours this layout, whichever button was picked.
                BallTrianglePath.setBackgroundColor(Color.parseColor("#1d569b"));
                switch (checkedId){
                    case R.id.radio_btn1:
                        btn1.setButtonDrawable(R.drawable.radio_select);
                        btn2.setButtonDrawable(R.drawable.unselect_radio);
                        btn3.setButtonDrawable(R.drawable.unselect_radio);
                        reason_selected = true;
                        edt_other.setVisibility(View.GONE);
                        selected_radio_btn = 1;
                        reason = "Want to reorder with more products";


                        break;
                    case R.id.radio_btn2:
                        Log.d("selectedId", "" + checkedId);
                        btn1.setButtonDrawable(R.drawable.unselect_radio);
                        btn2.setButtonDrawable(R.drawable.radio_select);
                        btn3.setButtonDrawable(R.drawable.unselect_radio);
                        edt_other.setVisibility(View.GONE);
                        reason_selected = true;
                        selected_radio_btn = 2;
                        reason = "Mistakenly Placed Order";


                        break;
                    case R.id.radio_btn3:
                        Log.d("selectedId", "" + checkedId);
                        btn1.setButtonDrawable(R.drawable.unselect_radio);
                        btn2.setButtonDrawable(R.drawable.unselect_radio);
                        btn3.setButtonDrawable(R.drawable.radio_select);
                        selected_radio_btn = 3;
                        reason_selected = true;
                        // The third option shows the free-text box, and its text becomes the
                        // reason at submit.
                        edt_other.setVisibility(View.VISIBLE);
                        break;

                }

            }


        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Submitting with no choice only shows a toast and leaves the dialog open.
                if (reason_selected == false){
                    Toast.makeText(context,"Please select any Reason",Toast.LENGTH_SHORT).show();
                }else if(selected_radio_btn == 1){
                    reason = "Want to reorder with more products";
                    dialog.dismiss();

                    cancelOrder(reason,order_no);
                }else if(selected_radio_btn == 2){
                    reason = "Mistakenly Placed Order";
                    dialog.dismiss();

                    cancelOrder(reason,order_no);
                }else if(selected_radio_btn == 3){
                    // The typed text is trimmed and sent as it is, so a blank box sends an empty
                    // reason.
                    reason = edt_other.getText().toString().trim();
                    dialog.dismiss();

                    cancelOrder(reason,order_no);
                }


            }

        });

    }

    /**
     * Shows a progress dialog and posts orderno, userid and reason as form fields to api_main_url
     * plus "cancelorder.php", with a 10-second timeout. The callback handles the network result,
     * and each retry calls this method again with the same arguments, showing a new progress
     * dialog and sending a new request.
     */
    void cancelOrder(final  String reason, final  String order_no){
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.show();
        try {

            Log.d("User_id-", preferences.getString("User_id", ""));
            Log.d("orderno", order_no);
            Log.d("reason", reason);
            Ion.with(context)
                    .load(context.getResources().getString(R.string.api_main_url)+"cancelorder.php")
                    .setTimeout(10000)
                    .setBodyParameter("orderno",order_no)
                    .setBodyParameter("userid",preferences.getString("User_id", ""))
                    .setBodyParameter("reason",reason)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // The progress dialog is dismissed first, whatever the outcome.
                            dialog.dismiss();
                            // A network or timeout error offers a retry with the same order number
                            // and reason.
                            if (e != null) {
                                new AlertDialog.Builder(context)
                                        .setTitle("Error...")
                                        .setMessage("Some problem occured")
                                        .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {


                                                cancelOrder(reason, order_no);

                                                dialog.cancel();
                                            }
                                        }).show();

                            }
                            if (result != null) {
                                try {

                                    Log.d("aaa", ""+ result);
                                    Toast.makeText(context, ""+result, Toast.LENGTH_SHORT);
                                    // The response must be a JSON object with a "status" key; only
                                    // the exact string "Success" counts as cancelled.
                                    JSONObject obj = new JSONObject(result);

                                    if (obj.getString("status").equals("Success")) {
                                        new AlertDialog.Builder(context)
                                                .setTitle("Have a nice day...")
                                                .setMessage("Order Canceled Successfully")
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();

                                                        // Replaces the current screen with a new MyOrder
                                                        // activity, which again needs context to be an
                                                        // Activity.
                                                        context.startActivity(new Intent(context, MyOrder.class));
                                                        ((Activity) context).finish();


                                                    }
                                                }).show();

                                    } else {
                                        // Any other status shows a dialog offering either Cancel
                                        // or a retry of the same request.
                                        new AlertDialog.Builder(context)
                                                .setTitle("Sorry")
                                                .setMessage("Some problem occured")


                                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        dialog.cancel();

                                                        cancelOrder(reason, order_no);

                                                    }
                                                }).show();
                                    }

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    Log.e("Errorr", e1.toString());
                                    Toast.makeText(context, "Internal Server Error, PLease try again later", Toast.LENGTH_SHORT).show();

                                }
                            }
                        }
                    });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }



    // Sizes a nested list to the full height of its rows so it shows without scrolling inside its parent row.
    public static void setListViewHeightBasedOnChildren(ListView
                                                                listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Rows are measured at the list's current width with unlimited height, so each one reports
        // its natural height.
        int desiredWidth = ListView.MeasureSpec.makeMeasureSpec(listView.getWidth(), ListView.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is passed back as convertView; the inner adapter ignores it and
            // inflates a new row anyway.
            view = listAdapter.getView(i, view, listView);
            // Layout params are set only on the first row.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(desiredWidth, ListView.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, 3 rows of 100px with a 2px divider give 300 + 2×2 = 304. With no rows the
        // height is 0.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
