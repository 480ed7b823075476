/*
 * Supplies an effectively endless list of road images: getCount reports Integer.MAX_VALUE and
 * positions wrap over the image id array by modulo. Each row is roadSize wide, with its height
 * taken from the first image's aspect ratio. middleInt gives a start row far from both ends that
 * maps to the first image.
 */
package com.misatra.fingerrun;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class TrackAdapter extends BaseAdapter{
    Context ctx;
    LayoutInflater lInflater;
    int[] imageId;
    int roadSize;


    public TrackAdapter(Context context, int[] prgmImages, int roadSize) {
        ctx = context;
        this.imageId = prgmImages;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.roadSize = roadSize;
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return position % imageId.length;
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        return position;
    }

    // пункт списка
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.trackitem, parent, false);
        }
        // The ratio always comes from imageId[0], so every row gets the same size even if the
        // array holds images of other shapes.
        BitmapDrawable bd_img = (BitmapDrawable) ctx.getResources().getDrawable(imageId[0]);
        float ratio1 = (float)bd_img.getBitmap().getHeight() / bd_img.getBitmap().getWidth();
        view.findViewById(R.id.ivImage).getLayoutParams().width = roadSize;
        view.findViewById(R.id.ivImage).getLayoutParams().height = (int)(roadSize*ratio1);
        ((ImageView) view.findViewById(R.id.ivImage)).setImageResource(imageId[position % imageId.length]);
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false makes rows neither clickable nor selectable.
        return false;
    }

    public int middleInt() {
        // With one image, MAX_VALUE/2 = 1073741823 and the remainder is 0, so that row is returned
        // unchanged.
        int middle = Integer.MAX_VALUE/2;
        middle = middle - middle % imageId.length; // middle is a multiple of imageId.length
        return middle;
    }
}
