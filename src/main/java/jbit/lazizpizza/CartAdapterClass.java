/*
 * Binds cart rows from a list of FetchCartList. getView inflates the given row layout only when no
 * view is recycled and caches its four text views in a ViewHolder kept as the view's tag. It then
 * fills name, price, quantity and total from the row at that position, putting the rs string in
 * front of both money values.
 */
package jbit.lazizpizza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jbit.lazizpizza.db.FetchCartList;

/**
 * MyCart's rows. The row layout's plus, minus and remove views call MyCart's cartAddItem,
 * cartMinusItem and removeCartItem through android:onClick.
 */
public class CartAdapterClass extends ArrayAdapter<FetchCartList> {
    Context context;
    LayoutInflater vi;
    int Resource;
    ViewHolder holder;
    /**
     * The same list object passed to super, so the base adapter's count and getView's lookups read
     * the same rows.
     */
    ArrayList<FetchCartList> cartList;

    public CartAdapterClass(Context mainActivity, int resource, ArrayList<FetchCartList> object) {
        super(mainActivity, resource, object);
        vi = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource = resource;
        cartList = object;
        context = mainActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the row is not attached here; the list attaches the
            // returned view itself.
            v = vi.inflate(Resource, null);
            holder.txt_cart_name = (TextView) v.findViewById(R.id.txt_cart_name);
            holder.txt_cart_price = (TextView) v.findViewById(R.id.txt_cart_price);
            holder.txt_cart_qty = (TextView) v.findViewById(R.id.txt_cart_qty);
            holder.txt_cart_total = (TextView) v.findViewById(R.id.txt_cart_total);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        String rs = context.getResources().getString(R.string.rs);
        FetchCartList item = cartList.get(position);
        holder.txt_cart_name.setText(item.getName());
        // Only the rs string is added in front, so a price of 250 shows as that string followed by
        // 250, with no further formatting.
        holder.txt_cart_price.setText(rs + item.getPrice());
        holder.txt_cart_qty.setText(String.valueOf(item.getQty()));
        holder.txt_cart_total.setText(rs + item.getTotal());
        return v;
    }

    static class ViewHolder {
        public TextView txt_cart_name, txt_cart_price, txt_cart_qty, txt_cart_total;
    }
}
