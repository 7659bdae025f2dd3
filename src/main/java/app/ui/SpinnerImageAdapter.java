/*
 * Adapter with two modes, chosen by which constructor is used. Mode 0 shows contact rows that pair
 * a String[] of texts with an Integer[] of image ids. Mode 1 shows SpinnerModel items, with text
 * and image, in both the closed spinner and its drop-down. Each mode casts activity and data to
 * the types its own constructor stored, so the view methods only work with the matching
 * constructor.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.activity.DirectRechargeActivity;
import za.co.rallator.renvivo.activity.SelectContactActivity;
import za.co.rallator.renvivo.dto.SpinnerModel;

public final class SpinnerImageAdapter extends ArrayAdapter {

    /**
     * Holds the String[] of texts in mode 0; in mode 1 it is overwritten with the SpinnerModel of
     * the row bound most recently.
     */
    public Object values;
    public final int mode;      // 0 for the contact list, 1 for the image spinner
    public final Object activity;
    public final Object data;

    public SpinnerImageAdapter(final SelectContactActivity argContext, final String[] textViewResourceId,
                               final Integer[] objects) {
        // The texts also go to ArrayAdapter, which sets the item count and serves the mode 0
        // drop-down rows.
        super(argContext, R.layout.child_layout, textViewResourceId);
        mode = 0;
        activity = argContext;
        values = textViewResourceId;
        data = objects;
    }
    public SpinnerImageAdapter(DirectRechargeActivity activity, ArrayList data) {
        super(activity, R.layout.spinner_with_image_view, data);
        mode = 1;
        values = null;
        this.activity = activity;
        this.data = data;
    }

    /**
     * Binds mode 1 rows; the activity cast only holds when the DirectRechargeActivity constructor
     * was used.
     */
    public View getSpinnerView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) ((DirectRechargeActivity)activity).
                    getSystemService(Context.
                            LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_with_image_view, parent, false);
        }

        values = null;
        values = ((ArrayList<SpinnerModel> )data).get(position);

        final TextView spinnerText = (TextView)convertView.findViewById(R.id.spinnerText);
        final ImageView spinnerImage = (ImageView)convertView.findViewById(R.id.spinnerImage);

        spinnerText.setText(((SpinnerModel)values).getSpinnerText());
        spinnerImage.setImageResource(((SpinnerModel)values).getImageResourceId());
        return convertView;
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        switch (mode) {
            case 1:
                return getSpinnerView(position, convertView, parent);
            default:
                // Mode 0 drop-down rows come from ArrayAdapter's default view for the texts.
                return super.getDropDownView(position, convertView, parent);
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        switch (mode) {
            case 1:
                 return getSpinnerView(position, convertView, parent);
            default:
                // This local array shadows the field, which holds the text array in mode 0.
                final String[] values = (String[])this.values;
                if (convertView == null) {
                    final LayoutInflater inflater = (LayoutInflater)((SelectContactActivity)activity).
                            getSystemService(Context.
                                    LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.child_layout, parent, false);
                }

                final ImageView image = convertView.findViewById(R.id.explist_indicator);
                final TextView text = convertView.findViewById(R.id.child_layout);

                /**
                 * The image call checks whether the array of images exists. It first checks
                 * whether the array is more than 0 and whether the size of images matches
                 * the length of the text values array.
                 */
                final Integer[] images = (Integer[])data;
                // Images are paired with rows by position only when the counts match. With 3 texts
                // and 3 images, row 2 shows images[2]; with 3 texts and 1 image, every row shows
                // images[0]. The array needs at least one entry, because the other branch reads
                // images[0].
                if (images.length > 0 && images.length == values.length) {
                    image.setImageResource(images[position]);
                }
                else {
                    image.setImageResource(images[0]);
                }

                text.setText(values[position]);
                return convertView;
        }
    }
}
