/*
 * Shows one page of an intro showcase, picked by a page index. newInstance stores the index in the
 * fragment arguments, and onCreate reads it back along with a 340dp image size converted to
 * pixels. onViewCreated then fills the title, message and image for pages 0 to 3. Page 0 also
 * reveals a separate logo view once its image has loaded. Any other index leaves the inflated
 * layout unchanged.
 */
package com.ralmevex.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ralmevex.android.util.ConvertMetrics;
import com.ralmevex.mobile.R;

public class ShowcaseFragment extends Fragment {

    /**
     * Page index from the arguments; it selects the switch case in onViewCreated.
     */
    Integer position;
    ImageView img;
    TextView title;
    TextView message;
    /**
     * Square image edge in pixels, 340dp converted for the current screen density, used by pages 0
     * to 2.
     */
    private int logoSize;

    /**
     * The index goes into the arguments bundle, not a field, so it is still there when the system
     * recreates the fragment.
     */
    public static ShowcaseFragment newInstance(Integer position) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        ShowcaseFragment mFragment = new ShowcaseFragment();
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logoSize = ConvertMetrics.dpToPx(getContext(),340);
        if (getArguments() != null)
            position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.showcase_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        img = (ImageView) view.findViewById(R.id.showcaseImage);
        title = (TextView) view.findViewById(R.id.showcaseTitle);
        message = (TextView) view.findViewById(R.id.showcaseDetail);

        // The boxed Integer is unboxed here to choose the page content.
        switch (position) {
            case 0:
                title.setText("Welcome");
                message.setText("To " + getString(R.string.app_name));
                // Images are resized to a logoSize square; the callback makes showcaseLogo visible
                // only after the image loads, and on error the logo keeps its layout visibility.
                Picasso.with(getContext()).load(R.drawable.showcase_0).resize(logoSize,logoSize).into(img,new Callback() {
                    @Override
                    public void onSuccess() {
                        view.findViewById(R.id.showcaseLogo).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {

                    }
                });
                break;
            case 1:
                title.setText("Swipe");
                message.setText("Access action buttons directly\nfrom list pages");
                Picasso.with(getContext()).load(R.drawable.showcase_1).resize(logoSize,logoSize).into(img);
                break;
            case 2:
                title.setText("Dashboard & Menu");
                message.setText("Your daily schedule in one simple screen\nMenu for easy navigation from any page");
                Picasso.with(getContext()).load(R.drawable.showcase_2).resize(logoSize,logoSize).into(img);
                break;
            case 3:
                title.setText("Intuitive Design");
                message.setText("Brand new interface based on latest\nAndroid Specifications");
                // Page 3 uses a smaller 320dp square instead of logoSize.
                int res = ConvertMetrics.dpToPx(getContext(),320);
                Picasso.with(getContext()).load(R.drawable.showcase_3).resize(res,res).into(img);
                break;
        }
    }
}
