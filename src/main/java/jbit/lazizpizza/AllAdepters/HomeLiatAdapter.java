/*
 * Lists products from a JSONArray and lets the user change each one's quantity in a local SQLite
 * cart. Each plus or minus click reads the product's cart row, then inserts, updates or deletes it
 * together with its rows in tax_vat (when vat_id is not "0") and tax_serive (when servicetax_id is
 * "1"), so the three tables move in step. After every click the adapter recomputes the cart sum
 * and row count from the database and writes them into MenuActivity's static txt_total_rate and
 * cart views; the constructor writes the sum and the badge padding, so those views must exist
 * before the adapter is built. Row rendering reads each quantity back from the cart, so
 * notifyDataSetChanged after a write makes the list show stored values.
 */
package jbit.lazizpizza.AllAdepters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;

import jbit.lazizpizza.MenuActivity;
import jbit.lazizpizza.R;
import jbit.lazizpizza.StaticData;
import jbit.lazizpizza.db.Database;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeLiatAdapter extends BaseAdapter
{
    /**
     * Static, so each new adapter's constructor replaces it and all instances share it.
     */
    private static LayoutInflater inflater = null;
    /**
     * Set to a fresh Holder each time getView builds a row.
     */
    private Holder holder;
    private Context context;
    /**
     * One JSON object per row, indexed by list position; each needs id, productname, productprice,
     * vat_id, servicetax_id and thumbimage, plus vatpercentage or servicepercentage when that tax
     * applies.
     */
    private JSONArray result;

    private int int_total;

    private Database database;

    private String total;
    /**
     * Each getTotalRate call appends every key of StaticData.hasmapdata, and nothing clears the
     * list, so keys repeat across calls.
     */
    ArrayList<String> hasmap_key = new ArrayList<>();
    /**
     * Banner image for the first row; an empty string skips loading it.
     */
    String image_url;

    public HomeLiatAdapter(Context mainActivity, JSONArray CategoryData, String url)
    {
        image_url=url;
        context = mainActivity;
        result=CategoryData;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Created before the header update below because both the total and the badge padding are
        // read from it.
        database=new Database(context);
        int value = gettotal();
        MenuActivity.txt_total_rate.setText("Total "+context.getResources().getString(R.string.rs)+" "+value);
        // Right padding is 6 when database.count() exceeds 9 and 12 otherwise, e.g. 10 gives 6 and
        // 9 gives 12.
        MenuActivity.cart.setPadding(0, 0, database.count() > 9 ? 6 : 12, 0);
    }
    /**
     * Sums the total column over all cart rows; an aggregate query returns one row even for an
     * empty cart, and value stays 0 if moveToFirst finds none.
     */
    private int gettotal() {
        Cursor cur = database.getData("SELECT SUM(total) FROM cart");
        int value = 0;
        if (cur.moveToFirst())
            value = cur.getInt(0);
        cur.close();
        return value;
    }

    @Override
    public int getCount()
    {
        return result.length();
    }

    @Override
    public Object getItem(int i)
    {
        return i;
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        holder=new Holder();
        // When the last position is rendered, getTotalRate walks StaticData.hasmapdata.
        if (result.length() > 0) {
            if (position == result.length()-1) {
                getTotalRate();
            }
        }
        // A new row is inflated on every call, ignoring convertView, so no text or listener
        // carries over from another product.
        convertView = inflater.inflate(R.layout.child_home_list, null);
        holder.profile_image=(CircleImageView)convertView.findViewById(R.id.profile_image);
        holder.txt_product_name=(TextView)convertView.findViewById(R.id.txt_product_name);

        holder.txt_quantity=(TextView)convertView.findViewById(R.id.txt_quantity_increaae_item);
        holder.txt_minese=(ImageView)convertView.findViewById(R.id.txt_minese);
        holder.txt_pluse=(ImageView)convertView.findViewById(R.id.txt_pluse);
        holder.btn_rate=(Button)convertView.findViewById(R.id.btn_rate);
        holder.banner_image=(ImageView)convertView.findViewById(R.id.banner_image);
        if(!image_url.equals(""))
        {
            Picasso.with(context).load(image_url).error(R.drawable.preloader_big).placeholder(R.drawable.preloader_big).into(holder.banner_image);
        }
        // The banner is loaded into every row but stays visible only in row 0.
        if(position!=0)
        {
            convertView.findViewById(R.id.banner_image).setVisibility(View.GONE);
        }

        holder.txt_pluse.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // position is final, so each listener fetches the product of the row it was
                    // attached to.
                    final JSONObject obj=result.getJSONObject(position);
                    Log.d("obj",obj.toString());
                    SQLiteDatabase db = database.getWritableDatabase();
                    final int id =  Integer.parseInt(obj.getString("id"));

                    // Whether the product already has a cart row decides between incrementing it
                    // and inserting a new one.
                    Cursor cursor=database.getData("select * from cart where products_id='"+id+"'");


                    if (cursor.moveToFirst())
                    {
                        // qty is read before the UPDATE below, so the arithmetic that follows uses
                        // qty+1 as the new quantity.
                        final int qty=cursor.getInt(cursor.getColumnIndex("qty"));

                        String strSQL = "UPDATE cart SET qty = qty+1 WHERE products_id = "+id;
                        db.execSQL(strSQL);

                        final Double price =Double.parseDouble((obj.getString("productprice")));
                        // Price is truncated to whole units before multiplying: with qty 2 and
                        // productprice "149.5", total = 3 * 149 = 447.
                        final int  total =  (qty+1)*(price.intValue());

                        String strSTQ1 = "UPDATE cart SET total = '"+total+"' WHERE products_id = "+id;
                        db.execSQL(strSTQ1);
                        holder.txt_quantity.setText(""+(qty+1));
                        if (!obj.getString("vat_id").equalsIgnoreCase("0"))
                        {
                            final float vatPercentage = Float.parseFloat(obj.getString("vatpercentage"));
                            // The stored VAT is an amount, not a rate: 447 at 5 percent gives
                            // 22.35.
                            final float tax = (total*vatPercentage)/100;
                            String strSQL1 = "UPDATE tax_vat SET qty = qty+1,sub_total = '"+total+"',total_price_with_vat = '"+tax+"' WHERE products_id = "+id;
                            db.execSQL(strSQL1);
                        }

                        if (obj.getString("servicetax_id").equalsIgnoreCase("1"))
                        {
                            final float servicepercentage = Float.parseFloat(obj.getString("servicepercentage"));
                            final float tax = (total*servicepercentage)/100;
                            String strSQL1 = "UPDATE tax_serive SET qty = qty+1,sub_total = '"+total+"',total_price_with_service_tax = '"+tax+"' WHERE products_id = "+id;
                            db.execSQL(strSQL1);
                        }

                    }
                    else
                    {
                        // New entries are passed quantity 1 and a total equal to the truncated
                        // unit price.
                        final String name=obj.getString("productname");
                        final String price = obj.getString("productprice");
                        final Double pri =Double.parseDouble(price);
                        database.storeInCart(id,name,pri.intValue(),1,pri.intValue()*1);
                        holder.txt_quantity.setText("1");

                        if (!obj.getString("vat_id").equalsIgnoreCase("0"))
                        {
                            final float vatPercentage = Float.parseFloat(obj.getString("vatpercentage"));
                            // This tax uses the untruncated price, e.g. "149.5" at 5 percent gives
                            // 7.475, while the sub_total passed is 149.
                            final float vat =(float) ((pri*vatPercentage)/100);
                            database.storeInTaxVat(id,1,pri.intValue(),pri.intValue(),vatPercentage,vat);
                        }

                        if (obj.getString("servicetax_id").equalsIgnoreCase("1"))
                        {
                            final float servicepercentage = Float.parseFloat(obj.getString("servicepercentage"));
                            final float service_tax =(float) ((pri*servicepercentage)/100);
                            database.storeInTaxService(id,1,pri.intValue(),pri.intValue(),servicepercentage,service_tax);
                        }


                    }
                    cursor.close();
                    // Redraws the rows, which re-read their quantities from the cart.
                    notifyDataSetChanged();


                }
                catch (Exception e)
                {
                    // Any parse or database failure lands here, and the header refresh below still
                    // runs.
                    e.printStackTrace();
                    Log.d("error",e.getMessage());
                }


                // Runs whether or not the update succeeded, so the badge and total reflect what
                // the database holds.
                Cursor cursor1 = database.getData("SELECT * FROM cart");
                int count = cursor1.getCount();
                cursor1.close();
                int value = gettotal();
                MenuActivity.txt_total_rate.setText("Total "+context.getResources().getString(R.string.rs)+" "+value);
                MenuActivity.cart.setText(count + "");
                MenuActivity.cart.setPadding(0, 0, database.count() > 9 ? 6 : 12, 0);

            }
        });

        holder.txt_minese.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    JSONObject obj=result.getJSONObject(position);


                    final int id =  Integer.parseInt(obj.getString("id"));

                    SQLiteDatabase db = database.getWritableDatabase();

                    Cursor cursor=database.getData("select * from cart where products_id='"+id+"'");


                    // A product with no cart row leaves the tables unchanged; only the header
                    // refresh below runs.
                    if (cursor.moveToFirst())
                    {
                        final int qty=cursor.getInt(cursor.getColumnIndex("qty"));
                        // At quantity 1 the cart row and its tax rows are deleted rather than kept
                        // at 0.
                        if(qty==1)
                        {
                            String strSQL1 = "DELETE FROM cart where products_id='"+id+"'";
                            db.execSQL(strSQL1);
                            holder.txt_quantity.setText("0");

                            if (!obj.getString("vat_id").equalsIgnoreCase("0"))
                            {
                                String strSqlVat = "DELETE FROM tax_vat where products_id='"+id+"'";
                                db.execSQL(strSqlVat);
                            }

                            if (obj.getString("servicetax_id").equalsIgnoreCase("1"))
                            {
                                String strSqlVat = "DELETE FROM tax_serive where products_id='"+id+"'";
                                db.execSQL(strSqlVat);
                            }

                        }
                        else
                        {
                            String strSQL = "UPDATE cart SET qty = qty-1 WHERE products_id = "+id;
                            db.execSQL(strSQL);

                            final Double price =Double.parseDouble((obj.getString("productprice")));
                            // With qty 3 and price 149 the new total is 2 * 149 = 298, and VAT at
                            // 5 percent becomes 14.9.
                            final int  total =  (qty-1)*(price.intValue());

                            String strSTQ1 = "UPDATE cart SET total = '"+total+"' WHERE products_id = "+id;
                            db.execSQL(strSTQ1);
                            holder.txt_quantity.setText(""+(qty-1));




                            if (!obj.getString("vat_id").equalsIgnoreCase("0"))
                            {
                                final float vatPercentage = Float.parseFloat(obj.getString("vatpercentage"));
                                float tax =  (total*vatPercentage)/100;
                                String strSqlVat = "UPDATE tax_vat set qty = qty-1,sub_total = '"+total+"',total_price_with_vat =  '"+tax+"' where products_id = "+id ;
                                db.execSQL(strSqlVat);
                            }

                            if (obj.getString("servicetax_id").equalsIgnoreCase("1"))
                            {
                                final float servicepercentage = Float.parseFloat(obj.getString("servicepercentage"));
                                float tax =  (total*servicepercentage)/100;
                                String strSqlVat = "UPDATE tax_serive set qty = qty-1,sub_total = '"+total+"',total_price_with_service_tax =  '"+tax+"' where products_id = "+id ;
                                db.execSQL(strSqlVat);
                            }

                        }
                    }
                    cursor.close();
                    notifyDataSetChanged();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Log.e("error",e.getMessage());
                }
                Cursor cursor1 = database.getData("SELECT * FROM cart");
                int count = cursor1.getCount();
                cursor1.close();
                int value = gettotal();
                MenuActivity.txt_total_rate.setText("Total "+context.getResources().getString(R.string.rs)+" "+value);
                MenuActivity.cart.setText(count + "");
                MenuActivity.cart.setPadding(0, 0, database.count() > 9 ? 6 : 12, 0);
            }
        });


        try
        {

            JSONObject obj=result.getJSONObject(position);



            final int id =  Integer.parseInt(obj.getString("id"));

            Cursor cursor=database.getData("select * from cart where products_id='"+id+"'");


            // Without a cart row the quantity view keeps the layout's default text.
            if (cursor.moveToFirst())
            {
                final int qty=cursor.getInt(cursor.getColumnIndex("qty"));
                holder.txt_quantity.setText(String.valueOf(qty));
            }
            cursor.close();



            holder.txt_product_name.setText(obj.getString("productname"));
            // Shows the raw productprice string, untruncated, after the currency text from
            // R.string.rs.
            holder.btn_rate.setText(context.getResources().getString(R.string.rs) + " " + obj.getString("productprice"));
            if(!obj.getString("thumbimage").equals(""))
            {
                // The thumbnail is resized to 96x96 pixels and centre-cropped before filling the
                // circular view.
                Picasso.with(context).load(obj.getString("thumbimage")).error(R.drawable.images).placeholder(R.drawable.preloader_small).centerCrop().resize(96,96).into(holder.profile_image);
            }


        }
        catch (Exception e)
        {
            // A JSON error leaves the row partly filled, and it is still returned.
            e.printStackTrace();
        }


        return convertView;
    }

    /**
     * View references of one inflated row, filled in getView.
     */
    public class Holder
    {
        CircleImageView profile_image;
        TextView txt_product_name,txt_quantity;
        ImageView banner_image,txt_minese,txt_pluse;
        Button btn_rate;
    }

    // Returns a copy of the bitmap cropped to a circle.
    public Bitmap getCroppedBitmap(Bitmap bitmap)
    {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(output);

        final int color = 0xff424242;
        final android.graphics.Paint paint = new android.graphics.Paint();
        final android.graphics.Rect rect = new android.graphics.Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight());

        paint.setAntiAlias(true);
        // Clears the output to fully transparent so pixels outside the circle stay see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        // Centred circle with radius half the width; e.g. a 100x60 bitmap gets radius 50 centred
        // at (50,30), reaching past the top and bottom edges.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);

        // SRC_IN keeps source pixels only where the circle was already painted, so the circle acts
        // as a mask.
        paint.setXfermode(new android.graphics.PorterDuffXfermode(
                android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
    /**
     * Reads each hasmapdata value as a pair, index 0 a product JSON string with productprice and
     * index 1 a quantity string, and adds their product to a local Subtotal; e.g. price "100" and
     * quantity "2" add 200.
     */
    private void getTotalRate()
    {
        double Subtotal = 0;
        Iterator<String> iterator = StaticData.hasmapdata.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = iterator.next();
            hasmap_key.add(key);
            String[] value = StaticData.hasmapdata.get(key);
            try
            {
                String rate =new JSONObject(value[0]).getString("productprice");
                Subtotal += Double.parseDouble(rate) * Double.parseDouble(value[1]);
            }
            catch (Exception e)
            {
                // A value that fails to parse is skipped, and the loop moves on to the next key.
                e.printStackTrace();
            }
        }
    }
}
