/*
 * Builds one photo page from arguments holding an image URL and an optional title. It starts the
 * image load through the hosting RSSPhotoContentActivity's imageLoader and cancels that load when
 * the view is destroyed.
 */
package com.mivorio.dev86290.app229509;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

/**
 * One page of the photo screen: the photo in a TouchImageView, and its title when one is given.
 */
public class PhotoPageFragment extends Fragment {
    /**
     * The running load, kept so that onDestroyView can cancel it.
     */
    private ImageLoader.ImageContainer request = null;

    static PhotoPageFragment newInstance(final String imageUrl, final String title) {
        Bundle args = new Bundle();
        args.putString("IMAGE_URL", imageUrl);
        args.putString("TITLE", title);
        PhotoPageFragment fragment = new PhotoPageFragment();
        // Arguments survive when the framework recreates the fragment, unlike constructor
        // parameters.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_content_page, container, false);
        Bundle args = getArguments();

        String title = args.getString("TITLE");
        // A null title leaves the title view as the layout defines it.
        if (title != null) {
            TextView titleView = (TextView) view.findViewById(R.id.photo_title);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        String url = args.getString("IMAGE_URL");
        if (url != null && url.length() > 0) {
            TouchImageView photo = (TouchImageView) view.findViewById(R.id.photo);
            // The host must be an RSSPhotoContentActivity, or the cast throws. The listener fills
            // the TouchImageView when the bitmap arrives.
            request = ((RSSPhotoContentActivity) getActivity()).imageLoader.get(url, new PhotoImageListener(photo));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (request != null) {
            // Cancelled so that no late response reaches the view of a destroyed page.
            request.cancelRequest();
            request = null;
        }
    }
}
