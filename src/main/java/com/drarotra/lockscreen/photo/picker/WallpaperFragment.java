/*
 * Shows a two-column grid of bundled wallpapers, s1.jpg to s12.jpg from assets, plus a floating
 * button that opens the image chooser. Tapping a bundled image stores its assets URI as the
 * wallpaper setting. A gallery image is decoded at screen size, saved as a timestamped JPEG in
 * files/backup after that folder is emptied, and its file URI is stored instead. Both paths then
 * call showSelectedFragment, which shows a toast and swaps in the passcode screen for the saved
 * lock type. The grid adapter is built in a posted runnable because the cell size depends on the
 * recycler's measured width.
 */
package com.drarotra.lockscreen.photo.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.os8.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.controller.ControllerSettings;
import com.drarotra.lockscreen.photo.util.AppUtils;

import java.io.File;

/**
 * Lets the user choose a wallpaper either from the twelve bundled images or from the gallery, then
 * opens the passcode screen that matches the saved lock type.
 */
public class WallpaperFragment extends Fragment {
    private static final String TAG = WallpaperFragment.class.getSimpleName();
    private static final int REQUEST_WALLPAPER = 273;
    private static final int SPAN_COUNT = 2;
    /**
     * Static, so its value is shared by all instances. setupRecycler resets it to 12 each time the
     * view is created.
     */
    private static int itemCount = 12;
    RecyclerView recyclerView;
    private int currentStyle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_wallpaper_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecycler();
        setupFab();
        setupToolbar();
    }

    private void setupToolbar() {
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.wallpaper);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    private void setupFab() {
        FloatingActionButton fab = getView().findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The chosen image comes back to onActivityResult under REQUEST_WALLPAPER.
                startActivityForResult(Intent.createChooser(intent, getString(R.string.local_image)), REQUEST_WALLPAPER);
            }
        });
    }

    private void showSelectedFragment() {
        Fragment fragment = null;
        // Lock types 0, 1 and 2 each map to their own passcode fragment.
        switch (ControllerSettings.getLockType(getActivity())) {
            case 0:
                fragment = new ClassicPasscodeFragment();
                break;
            case 1:
                fragment = new LegacyPasscodeFragment();
                break;
            case 2:
                fragment = new PasscodeFragment();
                break;
        }
        // The toast gets the accent color as background and small horizontal padding, while
        // keeping its existing vertical padding.
        Toast toast = Toast.makeText(getActivity(), R.string.text_11, Toast.LENGTH_SHORT);
        toast.getView().setBackgroundColor(getResources().getColor(R.color.colorAccent));
        toast.getView().setPadding(getResources().getDimensionPixelOffset(R.dimen.small), toast.getView().getPaddingTop(), getResources().getDimensionPixelOffset(R.dimen.small), toast.getView().getPaddingBottom());
        toast.show();
        // Adding to the back stack lets Back return to this wallpaper grid.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.root, fragment, null).addToBackStack(null).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WALLPAPER) {
            // Does nothing unless the result is OK and carries an image Uri.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                // The millisecond timestamp gives each saved wallpaper a new file name. mkdirs
                // creates the backup folder on first use.
                File file = new File(getActivity().getFilesDir().getAbsolutePath() + "/backup", "wallpaper" + System.currentTimeMillis() + ".jpg");
                file.getParentFile().mkdirs();
                int[] size = AppUtils.getScreenSize(getActivity());
                // Passing the screen width and height as the target lets the loader decode a
                // bitmap scaled to about screen size instead of full resolution.
                ImageSize targetSize = new ImageSize(size[0], size[1]);
                Bitmap result = ImageLoader.getInstance().loadImageSync(data.getData().toString(), targetSize, AppUtils.getLoadOptions());
                if (result != null) {
                    // The folder is cleared only after a successful decode, so a failed load
                    // leaves the previous wallpaper file alone. Clearing before the save keeps the
                    // new file.
                    AppUtils.clearDirectory(new File(getActivity().getFilesDir().getAbsolutePath() + "/backup"));
                    AppUtils.saveBitmap(result, 90, file.getPath());
                    Log.d(TAG, "putting wallpaper path = " + Uri.fromFile(file).toString());
                    ControllerSettings.setWallpaper(Uri.fromFile(file).toString(), getContext());
                    showSelectedFragment();
                } else {
                    AppUtils.showErrorToast(getActivity(), R.string.error_image);
                }
            }
        }
    }

    private void setupRecycler() {
        currentStyle = ControllerSettings.getLockType(getActivity());
        itemCount = 12;
        recyclerView = getView().findViewById(R.id.recycler_view);
        // Posting defers the work until after layout, when getWidth() is non-zero. A 1080 px wide
        // list gives cells 540 px wide and (int)(540 * 1.61803) = 873 px tall.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                final int size = recyclerView.getWidth() / SPAN_COUNT;
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(new RecyclerView.Adapter() {
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                        FrameLayout card = new FrameLayout(parent.getContext());
                        card.setLayoutParams(new ViewGroup.LayoutParams(size,
                                (int) (size * 1.61803F)));
                        ImageView imageView = new ImageView(parent.getContext());
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(size, (int) (size * 1.61803F)));
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        card.addView(imageView);
                        TypedValue typedValue = new TypedValue();
                        // Resolves the theme's borderless selectable background and uses it as the
                        // card's foreground touch feedback. setClickable lets that feedback show.
                        getActivity().getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, typedValue, true);
                        card.setForeground(ContextCompat.getDrawable(parent.getContext(), typedValue.resourceId));
                        card.setClickable(true);
                        return new RecyclerView.ViewHolder(card) {
                        };
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

                        // Child 0 is the ImageView added in onCreateViewHolder.
                        ImageView v = (ImageView) ((ViewGroup) holder.itemView).getChildAt(0);
                        // Asset names are 1-based: position 0 maps to s1.jpg and position 11 to
                        // s12.jpg.
                        final Uri uri = Uri.parse("assets://wallpaper/s" + (position + 1) + ".jpg");
                        ImageLoader.getInstance().displayImage(uri.toString(), v, AppUtils.getDisplayOptions());
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ControllerSettings.setWallpaper(uri.toString(), getContext());
                                showSelectedFragment();
                            }
                        });
                    }

                    @Override
                    public int getItemCount() {
                        return itemCount;
                    }
                });
                // Uses SPAN_COUNT columns, the same count used to compute the cell width above.
                recyclerView.setLayoutManager(new GridLayoutManager(null, SPAN_COUNT));
            }
        });

    }

}
