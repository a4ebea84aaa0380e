/*
 * Shows a circular progress spinner over a background image, sizing both relative to the screen
 * through CommonUtils.resizeViewByRatio. The value returned for the spinner is applied to both its
 * height and width, which keeps it square.
 */
package com.braralor.marketyard.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.braralor.marketyard.R;
import com.braralor.marketyard.utils.CommonUtils;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class CircularProgressBarFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.material_circular_progress_bar, container, false);
        // The view is cast to the library's CircularProgressBar, so the layout must declare that
        // type under this id or the cast fails.
        ProgressBar progressBar = (CircularProgressBar) layout.findViewById(R.id.materialProgress);
        View bg1 = layout.findViewById(R.id.imageViewbacground);
        CommonUtils.resizeViewByRatio(getActivity(), bg1, 6.8f, 1.0f);
        int height = CommonUtils.resizeViewByRatio(getActivity(), progressBar, 12.2f, 1.0f);
        Log.v("h ==", "" + height);
        progressBar.getLayoutParams().height = height;
        progressBar.getLayoutParams().width = height;
        return layout;
    }
}
