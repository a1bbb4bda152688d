/*
 * Lock-style picker that shows three preview images in a grid, marks the one whose position equals
 * the stored lock type, and saves a tapped position as the new lock type. Grid positions follow
 * the order of the previews array and share numbering with ControllerSettings' lock type. A tap
 * moves the check icon on the visible cells directly, then stores the choice and shows a message.
 * onResume writes the current type back silently, and the toolbar's back arrow calls the
 * activity's onBackPressed.
 */
package com.drarotra.lockscreen.photo.picker;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.os8.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.util.AppUtils;
import com.drarotra.lockscreen.photo.controller.ControllerSettings;

public class StyleFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = StyleFragment.class.getSimpleName();
    ViewGroup container;
    ViewGroup secondContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.style_mode_layout, container, false);
    }

    private View findView(@IdRes int id) {
        return getView().findViewById(id);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar();
        setupGrid();
    }

    private void setupGrid() {
        GridView gridView = (GridView) findView(R.id.grid_view);
        gridView.setAdapter(new BaseAdapter() {

            private int[] previews = new int[]{R.drawable.prev_classic, R.drawable.prev_modern, R.drawable.prev_iphone};

            @Override
            public int getCount() {
                return previews.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout container;
                // Recycled cells are reused as they are; only new cells are inflated.
                if (convertView == null) {
                    container = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.style_item, null);
                } else {
                    container = (FrameLayout) convertView;
                }

                int[] screenSize = AppUtils.getScreenSize(getActivity());
                // Each cell is sized to half of screenSize[1]; for example, a value of 1920 gives
                // a 960-pixel-tall cell.
                container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (0.5 * screenSize[1])));
                // The stored type is re-read for every bound cell, so the check icon always
                // reflects the saved setting at bind time.
                int styleId = ControllerSettings.getLockType(getActivity());
                ImageView radioView = (ImageView) container.getChildAt(1);

                ((ImageView) container.getChildAt(0)).setImageResource(previews[position]);
                if (styleId == position) {
                    radioView.setImageResource(R.drawable.ic_check_circle_black_24dp);
                } else {
                    radioView.setImageBitmap(null);
                }
                return container;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick pos: " + position);
                // Walks the three grid children, one per preview, so the check icon moves to the
                // tapped cell without rebinding the adapter. The choice is then saved with a
                // message.
                for (int i = 0; i < 3; i++) {
                    ViewGroup group = (ViewGroup) parent.getChildAt(i);
                    ImageView radioView = (ImageView) group.getChildAt(1);

                    if (i != position) {
                        radioView.setImageBitmap(null);
                    } else {
                        radioView.setImageResource(R.drawable.ic_check_circle_black_24dp);
                    }
                }
                applyStyle(position, false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-saves the currently stored type without a message, so simply opening the screen shows
        // nothing.
        applyStyle(ControllerSettings.getLockType(getActivity()), true);
    }

    private void setupToolbar() {
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.style);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The clicked view's tag must hold an Integer style id; it is unboxed and passed to
        // applyStyle.
        int styleId = (int) v.getTag();
        applyStyle(styleId, false);
    }

    /**
     * Always stores the id first. Only ids 0, 1 and 2 have a message, and only when withoutToast
     * is false; any other id is saved silently.
     */
    private void applyStyle(int styleId, boolean withoutToast) {
        ControllerSettings.setLockType(styleId, getActivity());
        if (!withoutToast) {
            switch (styleId) {
                case 0:
                    AppUtils.showMessage(getActivity(), R.string.text_15);
                    break;
                case 1:
                    AppUtils.showMessage(getActivity(), R.string.text_16);
                    break;
                case 2:
                    AppUtils.showMessage(getActivity(), R.string.text_17);
                    break;
            }
        }
    }
}
