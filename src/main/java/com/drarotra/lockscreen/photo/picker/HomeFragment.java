/*
 * Main settings screen. onViewCreated sets up the toolbar, row click handlers, the sound player
 * and a banner ad, then starts an asynchronous app promotion. Each onResume re-reads
 * ControllerSettings to refresh the style subtitle, the picture row's enabled state and both
 * switch states. Row taps play a sound, then either swap a new fragment into R.id.root on the back
 * stack or forward the tap to the row's switch. The enable switch turns the lock on only once a
 * passcode exists, opening a setup screen first when none is stored.
 */
package com.drarotra.lockscreen.photo.picker;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.aes.aesadsnetwork.AdPopup;
import com.aes.aesadsnetwork.model.AppModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.os8.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.activities.MainActivity;
import com.drarotra.lockscreen.photo.utils.AppListLoader;
import com.drarotra.lockscreen.photo.utils.AppModelLoader;
import com.drarotra.lockscreen.photo.util.AppUtils;
import com.drarotra.lockscreen.photo.controller.ControllerSettings;
import com.drarotra.lockscreen.photo.controller.LockScreenService;
import com.drarotra.lockscreen.photo.sound.SoundPlayer;

import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = HomeFragment.class.getSimpleName();
    TextView subtitleView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        loadAppPromotion();
    }

    /**
     * Shows a fixed default title and target package at once, then lets AppModelLoader replace
     * both when its model arrives; any exception is printed and the screen keeps the default.
     */
    private void loadAppPromotion() {
        try {
            final TextView appTitle = getView().findViewById(R.id.new_app_title);
            appTitle.setText("Music Player");
            findView(R.id.new_app_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openApp(getActivity(), "com.media.mp3.musicplayer");
                }
            });

            // executeOnExecutor with THREAD_POOL_EXECUTOR runs the loader on AsyncTask's shared
            // pool instead of the default serial executor, so it doesn't wait behind other queued
            // tasks.
            new AppModelLoader(getActivity()).setListener(new AppModelLoader.AppModelListener() {
                @Override
                public void onModelLoaded(final AppModel appModel) {
                    try {
                        Log.d(TAG, "appModel: " + appModel.title);
                        Log.d(TAG, "appModel: " + appModel.packageName);
                        Log.d(TAG, "appModel: " + appModel.iconUrl);

                        // The model can arrive after the fragment's view is gone; the null check
                        // skips all UI work in that case.
                        if (getView() != null) {
                            getView().findViewById(R.id.new_app_btn).setVisibility(View.VISIBLE);
                            ImageView newAppIcon = getView().findViewById(R.id.new_app_icon);
                            appTitle.setText(appModel.title);
                            ImageLoader.getInstance().displayImage(appModel.iconUrl, newAppIcon);

                            // Replaces the default listener set above, so the button now opens the
                            // loaded model's package instead of the fixed one.
                            findView(R.id.new_app_btn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.openApp(getActivity(), appModel.packageName);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: setHasOptionsMenu makes the host call onCreateOptionsMenu, and soundPlayer is
     * assigned here before any click can reach onClick, since clicks are delivered only after this
     * method returns on the main thread.
     */
    private void initViews() {
        setHasOptionsMenu(true);
        subtitleView = (TextView) findView(R.id.sub_title);
        setupToolbar();

        bindClickListeners();

        soundPlayer = SoundPlayer.getInstance(getActivity());

        loadAds();
    }

    /**
     * Expects the row to be a ViewGroup whose child at index 1 is its title TextView. A disabled
     * row stops taking clicks and its title turns grey. This must run after bindClickListeners,
     * because setting a click listener makes a view clickable again.
     */
    private void setItemEnabled(int btnId, boolean enabled) {
        ViewGroup parent = (ViewGroup) findView(btnId);
        parent.setClickable(enabled);
        TextView titleView = (TextView) parent.getChildAt(1);

        if (enabled) {
            titleView.setTextColor(getResources().getColor(R.color.black));
        } else {
            titleView.setTextColor(getResources().getColor(R.color.grey));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lock types map to subtitles as 0 Classic, 1 Modern and 2 iPhone. The picture row is
        // enabled only for type 1; any other value leaves the subtitle and the row unchanged.
        switch (ControllerSettings.getLockType(getActivity())) {
            case 0:
                subtitleView.setText("Classic");
                setItemEnabled(R.id.picture_btn, false);
                break;
            case 2:
                subtitleView.setText("iPhone");
                setItemEnabled(R.id.picture_btn, false);
                break;
            case 1:
                subtitleView.setText("Modern");
                setItemEnabled(R.id.picture_btn, true);
                break;
            default:
                break;
        }
        // Both switches are re-synced from the stored flags on every resume. This also reverts the
        // enable switch if passcode setup was left without finishing.
        Log.d(TAG, "onResume lock:" + ControllerSettings.isLockEnabled(getActivity()));
        ((CheckBox) findView(R.id.enable_btn).findViewById(R.id.switch_btn)).setChecked(ControllerSettings.isLockEnabled(getActivity()));
        ((CheckBox) findView(R.id.slide_unlock_btn).findViewById(R.id.switch_btn))
                .setChecked(ControllerSettings.isSlideUnlockEnabled(getActivity()));
    }

    /**
     * Fetches the app list through AppListLoader and hands the items to showAppGrid in its
     * callback.
     */
    private void loadAppList() {
        AppListLoader.loadApps(getActivity(), new AppListLoader.AppListCallback() {
            @Override
            public void onAppsLoaded(List<AppListLoader.AppListItem> items) {
                showAppGrid(items);
            }
        });
    }

    /**
     * Null until initViews runs; onClick calls play() on it unconditionally.
     */
    private SoundPlayer soundPlayer = null;

    /**
     * The sound icon reflects the stored flag at the moment the menu is built;
     * onOptionsItemSelected keeps it in step afterwards.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home_menu, menu);
        if (ControllerSettings.isSoundEnabled(getActivity())) {
            menu.findItem(R.id.action_sound).setIcon(R.drawable.ic_notifications_active_black_24dp);
        } else {
            menu.findItem(R.id.action_sound).setIcon(R.drawable.ic_notifications_off_black_24dp);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cart:
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showCrossAppsDialog();
                }
                break;
            // Reads the current flag, shows the opposite icon, stores the negation and copies the
            // same value into the static SoundPlayer.soundEnabled flag.
            case R.id.action_sound:
                boolean isSoundOn = ControllerSettings.isSoundEnabled(getActivity());
                if (isSoundOn) {
                    item.setIcon(R.drawable.ic_notifications_off_black_24dp);
                } else {
                    item.setIcon(R.drawable.ic_notifications_active_black_24dp);
                }
                ControllerSettings.setSoundEnabled(!isSoundOn, getActivity());
                SoundPlayer.soundEnabled = !isSoundOn;
                break;
            case R.id.action_rate:
                // Opens this app's own package through AppUtils.openApp.
                AppUtils.openApp(getActivity(), getActivity().getPackageName());
                break;
            default:
                break;
        }
        // Returns true for every item, including ids not listed above.
        return true;
    }

    /**
     * Does nothing once the view is gone. Setting the adapter is posted to the RecyclerView's
     * queue, so it runs on the main thread after any pending layout.
     */
    private void showAppGrid(final List<AppListLoader.AppListItem> items) {
        if (getView() != null) {
            final RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // The count is read once when the runnable runs; getItemCount keeps returning
                    // it, while binding reads the list live by position.
                    final int itemCount = items.size();
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(new RecyclerView.Adapter() {
                        @Override
                        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                            // With a null root, the item layout's own layout_ attributes are not
                            // applied and the layout manager supplies default params.
                            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, null, false);
                            return new AppViewHolder(view);
                        }

                        @Override
                        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                            AppViewHolder viewHolder = (AppViewHolder) holder;
                            ImageLoader.getInstance().displayImage(items.get(position).getIconUrl(), viewHolder.icon);
                            viewHolder.title.setText(items.get(position).getTitle());
                            // The listener captures this bound position, so tapping the tile opens
                            // that item's package.
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.openApp(getActivity(), items.get(position).getPackageName());
                                }
                            });
                        }

                        @Override
                        public int getItemCount() {
                            return itemCount;
                        }
                    });

                    // With HORIZONTAL orientation, a span count of 2 means two rows of tiles that
                    // scroll sideways.
                    recyclerView.setLayoutManager(
                            new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false));
                }
            });
        }
    }

    /**
     * Caches the icon and title lookups for each app tile.
     */
    private static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        public AppViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }
    }

    /**
     * Loads the banner with a default AdRequest that sets no targeting.
     */
    private void loadAds() {
        AdView adView = (AdView) findView(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Dereferences getView(), so callers must run while the view exists, between onCreateView and
     * onDestroyView.
     */
    private View findView(@IdRes int id) {
        return getView().findViewById(id);
    }

    /**
     * Rows route to this fragment's onClick, while the two switches get their own listeners below.
     */
    private void bindClickListeners() {
        findView(R.id.enable_btn).setOnClickListener(this);
        findView(R.id.slide_unlock_btn).setOnClickListener(this);
        findView(R.id.passcode_btn).setOnClickListener(this);
        findView(R.id.picture_btn).setOnClickListener(this);
        findView(R.id.wallpaper_btn).setOnClickListener(this);
        findView(R.id.style_btn).setOnClickListener(this);

        final CheckBox box = findView(R.id.enable_btn).findViewById(R.id.switch_btn);
        final CheckBox slideUnlockBox = findView(R.id.slide_unlock_btn).findViewById(R.id.switch_btn);

        // A CheckBox toggles before its click listener runs, so isChecked() already holds the new
        // state that gets saved.
        slideUnlockBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ControllerSettings.setSlideUnlockEnabled(slideUnlockBox.isChecked(), getActivity());
            }
        });
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean value = box.isChecked();
                if (value) {
                    // A null passcode means none is set. The setup screen is chosen by lock type:
                    // 0 classic, 2 iPhone, anything else modern. The lock is enabled and
                    // LockScreenService started only if setup completes with a non-null passcode.
                    if (ControllerSettings.getPasscode(getActivity()) == null) {
                        BasePasscodeSetupFragment setupFragment;
                        switch (ControllerSettings.getLockType(getActivity())) {
                            case 0:
                                setupFragment = new PasscodeClassicSetupFragment();
                                break;
                            case 2:
                                setupFragment = new PasscodeIphoneSetupFragment();
                                break;
                            default:
                                setupFragment = new PasscodeModernSetupFragment();
                                break;
                        }

                        setupFragment.setListener(new BasePasscodeSetupFragment.SetupListener() {
                            @Override
                            public void onComplete(String passcode) {
                                if (passcode != null) {
                                    System.out.println("new PasscodePreference != null");
                                    ControllerSettings.enableLock(getActivity());
                                    getActivity().startService(new Intent(getActivity(), LockScreenService.class));
                                }
                            }
                        });

                        // Replaces the home screen inside R.id.root and adds the step to the back
                        // stack under the setup class's simple name, so Back returns here.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                                .replace(R.id.root, setupFragment, null)
                                .addToBackStack(setupFragment.getClass().getSimpleName())
                                .commit();
                    } else {
                        // A passcode already exists, so the lock can be enabled and the service
                        // started without a setup step.
                        ControllerSettings.enableLock(getActivity());
                        getActivity().startService(new Intent(getActivity(), LockScreenService.class));
                    }
                } else {
                    // Unchecking always disables the lock and stops the service, whether or not a
                    // passcode is stored.
                    ControllerSettings.disableLock(getActivity());
                    getActivity().stopService(new Intent(getActivity(), LockScreenService.class));
                }
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every row tap plays the sound first, including rows that only forward to their switch.
     */
    @Override
    public void onClick(View v) {
        soundPlayer.play();

        switch (v.getId()) {
            case R.id.wallpaper_btn:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.root, new WallpaperFragment(), null)
                        .addToBackStack(WallpaperFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.style_btn:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.root, new StyleFragment(), null)
                        .addToBackStack(StyleFragment.class.getSimpleName())
                        .commit();

                break;
            case R.id.passcode_btn:
                BasePasscodeSetupFragment newFragment;

                // Uses the same type numbering as onResume: 0 classic, 1 modern, 2 iPhone.
                switch (ControllerSettings.getLockType(getActivity())) {
                    case 0:
                        newFragment = new PasscodeClassicSetupFragment();
                        break;
                    case 1:
                        newFragment = new PasscodeModernSetupFragment();
                        break;
                    case 2:
                        newFragment = new PasscodeIphoneSetupFragment();
                        break;
                    default:
                        newFragment = null;
                }

                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.root, newFragment, null)
                        .addToBackStack(newFragment.getClass().getSimpleName())
                        .commit();
                break;
            case R.id.picture_btn:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(R.id.root, new ChangePicFragment(), null)
                        .addToBackStack(ChangePicFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.enable_btn:
            // Tapping anywhere on these rows forwards to the inner switch's performClick. The box
            // toggles and its own listener runs, just as if the box itself had been tapped.
            case R.id.slide_unlock_btn:
                ((CheckBox) v.findViewById(R.id.switch_btn)).performClick();
                break;
        }

        // Only taps on the slide-unlock and picture rows show the AdPopup. A tap directly on the
        // slide-unlock checkbox goes to its own listener and skips it.
        if (R.id.slide_unlock_btn == v.getId() || R.id.picture_btn == v.getId())
            new AdPopup(getActivity(), true).show();
    }
}
