// Stand-in for the ad network's promotion feed: it finds no promoted app, so the listener is
// never called and the home screen keeps its fixed promotion.
package com.drarotra.lockscreen.photo.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.aes.aesadsnetwork.model.AppModel;

public class AppModelLoader extends AsyncTask<Void, Void, AppModel> {
    private AppModelListener listener;

    public AppModelLoader(Context context) {
    }

    public AppModelLoader setListener(AppModelListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected AppModel doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(AppModel model) {
        if (model != null && listener != null) {
            listener.onModelLoaded(model);
        }
    }

    public interface AppModelListener {
        void onModelLoaded(AppModel appModel);
    }
}
