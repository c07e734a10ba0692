/*
 * Shows one of five fixed showcase slides, each made of an image, a collection name, a preset
 * code, an artist credit and a coloured band, chosen by a position number. newInstance stores the
 * position both in the field and in the arguments. onCreateView restores it, inflates the layout,
 * finds the views, then binds the slide. All slide content comes from bundled drawables and string
 * resources, and Picasso loads the image.
 */
package com.rennera.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.utils.customviews.CustomProximaBlackTextview;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;
import com.squareup.picasso.Picasso;

public class NoConnectionFragment extends Fragment {

    private View rootView;
    private ImageView imageView;
    private CustomProximaBoldTextview collectionNameText;
    private CustomProximaBlackTextview codeText;
    private CustomProximaRegularTextview artistText;
    private RelativeLayout colorLayout;
    /**
     * Defaults to 0. Values 0 to 3 pick their own slide, and any other value shows the fifth
     * slide.
     */
    private int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The stored argument wins. If the key is absent, the current field value is kept as the
        // default.
        if (getArguments() != null)
            position = getArguments().getInt("position", position);
        rootView = inflater.inflate(R.layout.no_connection_fragment, null, false);
        findViews();
        // bindContent writes into the views, so findViews must run first.
        bindContent();
        return rootView;

    }

    private void bindContent() {

        // Position 0 maps to the collName0, code0, artist0 and color0 resources, and so on up to
        // 3. The final else covers everything else, including negative numbers and 5 or more.
        if (position == 0) {

            if (getContext() != null)
                Picasso.with(getContext()).load(R.drawable.nic19).fit().centerCrop().into(imageView);
            collectionNameText.setText(getContext().getResources().getString(R.string.nic_collName0));
            codeText.setText(getContext().getResources().getString(R.string.nic_code0));
            // The credit is the photographed_by text followed directly by the artist name. No
            // separator is added here, so any spacing must be part of the resources.
            artistText.setText(getResources().getString(R.string.photographed_by) + getContext().getResources().getString(R.string.nic_artist0));
            // Color.parseColor reads the colour string resource and throws
            // IllegalArgumentException if the text is not a colour such as "#RRGGBB".
            colorLayout.setBackgroundColor(Color.parseColor(getContext().getResources().getString(R.string.nic_color0)));
        } else if (position == 1) {

            if (getContext() != null)
                Picasso.with(getContext()).load(R.drawable.nic4).fit().centerCrop().into(imageView);
            collectionNameText.setText(getContext().getResources().getString(R.string.nic_collName1));
            codeText.setText(getContext().getResources().getString(R.string.nic_code1));
            artistText.setText(getResources().getString(R.string.photographed_by) + getContext().getResources().getString(R.string.nic_artist1));
            colorLayout.setBackgroundColor(Color.parseColor(getContext().getResources().getString(R.string.nic_color1)));
        } else if (position == 2) {

            if (getContext() != null)
                Picasso.with(getContext()).load(R.drawable.nic11).fit().centerCrop().into(imageView);
            collectionNameText.setText(getContext().getResources().getString(R.string.nic_collName2));
            codeText.setText(getContext().getResources().getString(R.string.nic_code2));
            artistText.setText(getResources().getString(R.string.photographed_by) + getContext().getResources().getString(R.string.nic_artist2));
            colorLayout.setBackgroundColor(Color.parseColor(getContext().getResources().getString(R.string.nic_color2)));
        } else if (position == 3) {

            if (getContext() != null)
                Picasso.with(getContext()).load(R.drawable.nic25).fit().centerCrop().into(imageView);
            collectionNameText.setText(getContext().getResources().getString(R.string.nic_collName3));
            codeText.setText(getContext().getResources().getString(R.string.nic_code3));
            artistText.setText(getResources().getString(R.string.photographed_by) + getContext().getResources().getString(R.string.nic_artist3));
            colorLayout.setBackgroundColor(Color.parseColor(getContext().getResources().getString(R.string.nic_color3)));
        } else {

            // Used for position 4 and for any out-of-range value.
            if (getContext() != null)
                Picasso.with(getContext()).load(R.drawable.nic9).fit().centerCrop().into(imageView);
            collectionNameText.setText(getContext().getResources().getString(R.string.nic_collName4));
            codeText.setText(getContext().getResources().getString(R.string.nic_code4));
            artistText.setText(getResources().getString(R.string.photographed_by) + getContext().getResources().getString(R.string.nic_artist4));
            colorLayout.setBackgroundColor(Color.parseColor(getContext().getResources().getString(R.string.nic_color4)));
        }
    }

    private void findViews() {

        imageView = (ImageView) rootView.findViewById(R.id.imgSlider);
        collectionNameText = (CustomProximaBoldTextview) rootView.findViewById(R.id.txCollectionName);
        codeText = (CustomProximaBlackTextview) rootView.findViewById(R.id.txPresetCode);
        artistText = (CustomProximaRegularTextview) rootView.findViewById(R.id.txArtistName);
        colorLayout = (RelativeLayout) rootView.findViewById(R.id.lytPresetCode);

    }

    /**
     * Each call creates a new fragment. position is set on the field and also passed through
     * arguments so a re-created fragment keeps it.
     */
    public static NoConnectionFragment newInstance(int pos) {

        NoConnectionFragment fragment = new NoConnectionFragment();
        Bundle args = new Bundle();
        args.putInt("position", pos);
        fragment.setArguments(args);
        fragment.position = pos;
        return fragment;
    }
}
