/*
 * Lets the user put a photo on each of the ten keypad slots and choose a key shape. It reuses the
 * passcode keypad in interactive mode, with the indicator, date/time, status and delete views
 * hidden. Tapping a slot stores its index in selectedIndex and opens an image chooser. The picked
 * image is cropped square with uCrop, downsampled, saved as p<index>.jpg in the app files
 * directory, and that slot is refreshed. While selectedIndex is not -1, further slot taps are
 * ignored. The cancel, error and save-complete paths reset it to -1. The toolbar menu opens a
 * bottom-sheet shape grid, or deletes all slot photos after a confirmation.
 */
package com.drarotra.lockscreen.photo.picker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.os8.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.controller.ControllerSettings;
import com.drarotra.lockscreen.photo.controller.LockController;
import com.drarotra.lockscreen.photo.controller.keypad.KeyPadController;
import com.drarotra.lockscreen.photo.custom.vector.VectorParser;
import com.drarotra.lockscreen.photo.util.AppUtils;
import com.drarotra.lockscreen.photo.util.BitmapLoader;
import com.drarotra.lockscreen.photo.util.UriUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Serves as the listener for keypad slot taps through LockListener and for shape-grid item clicks
 * through OnClickListener, which ShapeDialogFragment receives as its item listener.
 */
public class ChangePicFragment extends BasePasscodeFragment implements View.OnClickListener, LockController.LockListener {
    private static final String TAG = ChangePicFragment.class.getSimpleName();
    /**
     * Lets onActivityResult tell the chooser's result apart from UCrop.REQUEST_CROP.
     */
    private static final int REQUEST_GALLERY = 111;
    private KeyPadController controller;
    /**
     * Slot index 0 to 9 that is waiting for an image, or -1 when no pick or crop is pending.
     */
    private int selectedIndex = -1;
    /**
     * Built on the first shape menu tap and reused for every later tap.
     */
    private ShapeDialogFragment shapeDialog = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_pic_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // createController uses getView(), so initViews has to run here, after the view exists,
        // not in onCreate.
        initViews();
        setupToolbar();
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked.
        setHasOptionsMenu(true);
        loadAd();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
    }

    private void loadAd() {
        AdView mAdView = (AdView) findById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * getView() is non-null only while the fragment's view exists, so call this only from
     * onViewCreated onward.
     */
    private View findById(@IdRes int id) {
        return getView().findViewById(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_shape:
                if (shapeDialog == null) {
                    shapeDialog = new ShapeDialogFragment();
                    shapeDialog.setItemClickListener(this);
                }
                shapeDialog.show(getFragmentManager(), null);
                break;
            case R.id.action_reset:
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.confirm)
                        .setMessage(R.string.dialog_01)
                        .setPositiveButton(R.string.text_12, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSavedPhotos();
                            }
                        })
                        .setNegativeButton(R.string.text_13, null)
                        .show();
        }
        // Both handled cases still return super's result. The reset case needs no break because it
        // is the last case.
        return super.onOptionsItemSelected(item);
    }

    private void deleteSavedPhotos() {
        // Covers slots 0 through 9 inclusive, the same names handleCropResult writes as "p" +
        // index + ".jpg".
        for (int i = 0; i <= 9; i++) {
            File file = new File(getContext().getFilesDir(), "p" + i + ".jpg");
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
        // clear all slots
        clearSlots();
    }

    /**
     * Asks the controller to refresh each of the ten slots once their photo files have been
     * removed.
     */
    private void clearSlots() {
        for (int i = 0; i < 10; i++) {
            controller.refreshKeyPad(i);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.touch_on_btn);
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
    public void onDestroy() {
        // The controller is null if the view was never created, for example when the fragment is
        // destroyed before onViewCreated.
        if (controller != null) {
            controller.release();
        }
        super.onDestroy();
    }

    private void initViews() {
        findById(R.id.idicator).setVisibility(View.GONE);
        findById(R.id.datetime_layout).setVisibility(View.GONE);
        findById(R.id.status_indicator).setVisibility(View.GONE);
        findById(R.id.del_btn).setVisibility(View.GONE);

        // The cast holds because createController below always returns a KeyPadController.
        controller = (KeyPadController) createController();
        controller.setInteractive(true);
        controller.setPasscode(null);
        // Routes slot taps back to onKeyClicked here.
        controller.setLockListener(this);
    }


    private void pickImage(int index) {
        // Records the slot before leaving the screen, so the crop and save steps know which slot
        // the image belongs to.
        selectedIndex = index;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.local_image)), REQUEST_GALLERY);
    }

    /**
     * Sets a 1:1 starting aspect ratio with free-style resizing allowed, keeps the bottom controls
     * visible, and compresses the crop output as PNG.
     */
    private UCrop applyCropOptions(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        options.withAspectRatio(1.0F, 1.0F);
        return uCrop.withOptions(options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "done gallery " + data);
                    // Each slot gets its own crop destination in the cache directory, for example
                    // slot 3 becomes cached3.jpg.
                    File file = new File(getActivity().getCacheDir(), "cached" + selectedIndex + ".jpg");
                    // Starting with this fragment sends the crop result back to this
                    // onActivityResult under UCrop.REQUEST_CROP, which leads to handleCropResult.
                    applyCropOptions(UCrop.of(data.getData(), Uri.fromFile(file))).start(getActivity(), this);
                } else {
                    Log.d(TAG, "cancel picking image");
                    // Resetting to -1 re-enables slot taps in onKeyClicked after the user backs
                    // out.
                    selectedIndex = -1;
                }
                break;
            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "done cropping");
                    handleCropResult(data);
                } else {
                    Log.d(TAG, "cancel cropping image");
                    selectedIndex = -1;
                    // A plain cancel is silent. Only a crop error shows a toast.
                    if (resultCode == UCrop.RESULT_ERROR) {
                        AppUtils.showErrorToast(getActivity(), R.string.error_image);
                    }
                }
                break;
        }

    }

    private void handleCropResult(Intent data) {
        // Ignores a crop result when no slot is pending.
        if (selectedIndex != -1) {
            // Copies the slot into a final local so the save callback refreshes the right slot.
            final int index = selectedIndex;
            // The decode target is the smaller of the xlarge icon dimension and 200 px. If the
            // dimension resolves to 240 px, 200 is used.
            int size = getResources().getDimensionPixelSize(R.dimen.icon_size_xlarge);
            Uri resultUri = UCrop.getOutput(data);
            Log.d(TAG, "resultURi = " + resultUri.getPath());
            // BitmapLoader takes a file path, so the output Uri is turned into a path first.
            String path = UriUtils.getRealPath(getActivity(), resultUri);
            BitmapLoader loader = new BitmapLoader(getActivity());
            Bitmap bitmap = loader.decodeSampled(path, Math.min(size, 200));
            if (bitmap == null) {
                AppUtils.showErrorToast(getActivity(), R.string.error_image);
                selectedIndex = -1;
            } else {
                // Writes at quality 90 to files/p<index>.jpg, the same file deleteSavedPhotos
                // removes. When the save completes, the callback redraws that slot and clears the
                // pending index.
                AppUtils.saveBitmap(bitmap, 90, new File(getActivity().getFilesDir(), "p" + index + ".jpg").getPath(), new Runnable() {
                    @Override
                    public void run() {
                        controller.refreshKeyPad(index);
                        selectedIndex = -1;
                    }
                });

            }
        }
    }

    @Override
    public void onKeyClicked(int index) {
        // Ignores taps while a pick or crop for another slot is still pending.
        if (selectedIndex == -1) {
            pickImage(index);
        }
    }

    /**
     * These passcode callbacks are left empty because this screen only reacts to slot taps.
     */
    @Override
    public void onKeySequenceMatched(String code) {

    }

    @Override
    public void onPasscodeEntered(String s) {

    }

    @Override
    public void onWrongPasscode(String s) {

    }

    @Override
    protected LockController createController() {
        // Passes the fragment's root view, so it must be called after onCreateView has returned a
        // view.
        return new KeyPadController(getActivity(), getView());
    }

    @Override
    public void onClick(View v) {
        // The tag is the adapter position set in ShapeDialogFragment's onBindViewHolder, which is
        // an index into VectorParser.ICON_RES_IDS.
        int index = (int) v.getTag();
        // Saves the chosen shape first, then refreshes every key so all of them show the new
        // shape.
        ControllerSettings.setShape(index, getActivity());
        applyChanges();
    }

    private void applyChanges() {
        controller.refreshAll();
    }

    /**
     * Bottom sheet listing every shape in a six-column grid. Each item forwards its click, tagged
     * with its position, to itemClickListener.
     */
    public static class ShapeDialogFragment extends BottomSheetDialogFragment {
        View.OnClickListener itemClickListener;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog_choose_shape, container, false);
        }

        private void setItemClickListener(View.OnClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            RecyclerView recyclerView = getView().findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6));
            recyclerView.setAdapter(new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shape, parent, false);
                    ImageView iconView = itemView.findViewById(R.id.icon);
                    ViewGroup.LayoutParams params = iconView.getLayoutParams();
                    // The icon is sized to 3/5 of the item's layout width and height using integer
                    // math. For example, a 100 px item gives a 60 px icon.
                    params.width = (itemView.getLayoutParams().width) * 3 / 5;
                    params.height = (itemView.getLayoutParams().height) * 3 / 5;
                    iconView.setLayoutParams(params);
                    return new RecyclerView.ViewHolder(itemView) {

                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ImageView iconView = holder.itemView.findViewById(R.id.icon);
                    // getItemCount returns ICON_RES_IDS.length, so the position is always a valid
                    // index here.
                    iconView.setImageResource(VectorParser.ICON_RES_IDS[position]);
                    // The outer fragment's onClick reads this tag back as the shape index.
                    holder.itemView.setTag(position);
                    holder.itemView.setOnClickListener(itemClickListener);
                }

                @Override
                public int getItemCount() {
                    return VectorParser.ICON_RES_IDS.length;
                }
            });
        }
    }
}
