/*
 * Binds a list of NotificationModel items into rows that show a title, a description, an expiry
 * line and an image. Each row's views are looked up once when it is inflated and kept in a
 * ViewHolder stored as the view's tag, so recycled rows skip the lookups and are only rebound with
 * the item at their new position.
 */
package jbit.lazizpizza.AllAdepters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jbit.lazizpizza.NotificationModel;
import jbit.lazizpizza.R;

public class NotificationAdapterNew extends ArrayAdapter<NotificationModel> {
    Context context;
    LayoutInflater vi;
    int Resource;
    /**
     * Holds the holder of the row most recently bound; getView reassigns it before each use.
     */
    ViewHolder holder;
    ArrayList<NotificationModel> productsList;
    public NotificationAdapterNew(Context mainActivity, int resource,
                                  ArrayList<NotificationModel> object) {
        super(mainActivity, resource, object);
        vi = (LayoutInflater) mainActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource = resource;
        productsList = object;
        context = mainActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        // Inflates from the resource id given to the constructor only when the list offers no view
        // to reuse.
        if (v == null) {
            holder = new ViewHolder();
            v = vi.inflate(Resource, null);

            holder.date_notiification = (TextView)v.findViewById(R.id.date_notiification);
            holder.txt_noti_disc = (TextView)v.findViewById(R.id.txt_noti_disc);
            holder.txt_noti_tital = (TextView)v.findViewById(R.id.txt_noti_tital);

            holder.img_noti_child=(ImageView)v.findViewById(R.id.img_noti_child);

            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }
        // An empty image string skips loading. A recycled row drops any load still pending for it
        // and shows the layout's preloader_small, as a new row does.
        if (productsList.get(position).getImage().length()!=0)
        {
            // preloader_small shows until the download completes.
            Picasso.with(context).load(productsList.get(position).getImage()).placeholder(R.drawable.preloader_small).into(holder.img_noti_child);
        }
        else
        {
            Picasso.with(context).cancelRequest(holder.img_noti_child);
            holder.img_noti_child.setImageResource(R.drawable.preloader_small);
        }
        // The expiry line is the localized valid_till text, a space, then the model's expire date.
        holder.date_notiification.setText(context.getResources().getString(R.string.valid_till)+" "+productsList.get(position).getExpire_date());
        holder.txt_noti_disc.setText(productsList.get(position).getDescription());
        holder.txt_noti_tital.setText(productsList.get(position).getTitle());


        return v;
    }
    /**
     * Static nested class, so holders keep no reference to the adapter.
     */
    static  class ViewHolder {

        public TextView date_notiification, txt_noti_disc, txt_noti_tital;
        public ImageView img_noti_child;

    }

}
