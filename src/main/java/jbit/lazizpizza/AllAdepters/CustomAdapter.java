/*
 * Feeds a pager three fixed pages. instantiateItem inflates pager_item, fills its image and text
 * from the same index of the two parallel arrays, and adds the view to the container. The view
 * itself is returned as the page key, which isViewFromObject compares by identity and destroyItem
 * removes.
 */
package jbit.lazizpizza.AllAdepters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jbit.lazizpizza.R;

/**
 * Pages of MainOrderNow's welcome pager: one image and one line of text each, inflated from
 * pager_item.
 */
public class CustomAdapter extends PagerAdapter {
    /**
     * Parallel to texts. getCount uses only this array's length, so both arrays must keep the same
     * number of entries or instantiateItem runs off the end of texts.
     */
    private int[] images = {R.mipmap.ic_launcher, R.drawable.preloader_big, R.mipmap.ic_launcher};
    private String[] texts = {"Pick your nearest outlet", "Choose from our menu", "Hot pizza at your door"};
    private LayoutInflater inflater;

    public CustomAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = inflater.inflate(R.layout.pager_item, container, false);
        ((ImageView) page.findViewById(R.id.pager_image)).setImageResource(images[position]);
        ((TextView) page.findViewById(R.id.pager_text)).setText(texts[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
