/*
 * A lock controller built on the library PassCodeView. That view draws its own entry feedback, so
 * initIndicator is empty. Each key press goes to keySequence, and once the text reaches
 * passcodeLength it is reported and verified. The static loadBlurBackground is also used by
 * DrawableKeyPadController. It blurs the configured background once, saves the result, and decodes
 * the saved copy on later calls.
 */
package com.drarotra.lockscreen.photo.controller.blur;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.os8.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.controller.ControllerSettings;
import com.drarotra.lockscreen.photo.controller.LockController;
import com.drarotra.lockscreen.photo.util.AppUtils;

import in.arjsna.passcodeview.PassCodeView;
import jp.wasabeef.blurry.Blurry;

import java.io.File;

public class PassCodeViewController extends LockController {

    private PassCodeView passCodeView;

    public PassCodeViewController(Activity context, View rootView) {
        super(context, rootView);
    }

    public PassCodeViewController(Activity context, View rootView, boolean isPreview) {
        super(context, rootView, isPreview);
    }

    @Override
    protected void initIndicator() {

    }

    @Override
    protected void initKeyPad() {
        passCodeView = rootView.findViewById(R.id.passcode_view);
        passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // Fires only when the length is exactly passcodeLength. With length 4, the fourth
                // digit triggers it, and the listener hears the code before verifyPasscode runs.
                if (text.length() == passcodeLength) {
                    if (listener != null) {
                        listener.onPasscodeEntered(text);
                    }
                    verifyPasscode(text);
                }
            }
        });
        passCodeView.setOnKeypadPressListener(new PassCodeView.KeypadPressListener() {
            @Override
            public void onKeyPressed(char number) {
                keySequence.add(number);
                if (keySequence.isMatched()) {
                    if (listener != null) {
                        // Passes null, because this controller keeps no input string of its own.
                        listener.onKeySequenceMatched(null);
                    }
                }
            }

            @Override
            public void onKeyDown(char number) {
                // Feedback fires on key down, before onKeyPressed.
                keyFeedback.perform();
            }
        });
    }




    public static void loadBlurBackground(Activity context, final ImageView imageView, boolean isPreview) {
        String blurBg = ControllerSettings.getBlurBackground(imageView.getContext());
        // A null setting means no blurred copy has been recorded yet, so one is built from the
        // plain background.
        if (blurBg == null) {
            Log.d("classic","create blur image");
            String background = ControllerSettings.getBackground(imageView.getContext());
            int[] dimen = AppUtils.getScreenSize(context);

            // Decodes at 60% of the screen size to keep the blur cheap. A 1080x1920 screen gives
            // 648x1152.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(background, new ImageSize(
                            (int) (0.6f * dimen[0]),
                            (int) (0.6f * dimen[1])),
                    AppUtils.getDisplayOptions());

            if (bitmap != null) {
                Bitmap blurred = null;

                Blurry.with(imageView.getContext())
                        .radius(16)
                        .sampling(1)
                        .from(bitmap)
                        .into(imageView);

                // The blurred result is read back from the view, so this cast expects into() to
                // have left a BitmapDrawable there.
                blurred = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                // Previews show the blur but never save it or change the stored setting.
                if (!isPreview) {
                    final File backupFile = new File(imageView.getContext().getFilesDir() + "/blur", "blurBackup.jpg");
                    // Creates the blur folder under the app's files dir before the save.
                    backupFile.getParentFile().mkdirs();
                    AppUtils.saveBitmap(blurred, 80, backupFile.getPath(),
                            new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("classic","save save");
                                    // The setting is written only in the callback given to
                                    // saveBitmap. Once it is set, later calls take the else
                                    // branch.
                                    ControllerSettings.setBlurBackground(Uri.fromFile(backupFile).toString(),
                                            imageView.getContext());
                                }
                            });
                }
            }
        } else {
            Log.d("classic","load blur path");
            // Decodes the stored blurred copy; no new blur is made.
            imageView.setImageBitmap(ImageLoader.getInstance().loadImageSync(blurBg, AppUtils.getDisplayOptions()));
        }
    }


    @Override
    public void clearPasscode() {
        // There is nothing to reset until initKeyPad has found the view.
        if (passCodeView != null) {
            passCodeView.reset();
        }
    }

    @Override
    public void updateBackground() {
        loadBlurBackground(activity, backgroundView, isPreview);
    }



}
