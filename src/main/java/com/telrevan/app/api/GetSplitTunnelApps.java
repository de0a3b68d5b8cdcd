/*
 * Loads the package names of apps saved as selected in the local Room database on an AsyncTask
 * worker thread. It then hands them as a set to the callback on the UI thread. doInBackground
 * fills hashSet, and onPostExecute passes that same set on once the task has been executed.
 */
package com.telrevan.app.api;

import android.content.Context;
import android.os.AsyncTask;

import com.telrevan.app.model.AppSelectedModel;
import com.telrevan.app.model.FavouriteModel;
import com.telrevan.app.room.LocalDatabase;

import java.util.HashSet;

import retrofit2.Call;

public class GetSplitTunnelApps extends AsyncTask<Void, Void, Void> {

    Context context;
    LocalDatabase localDatabase;

    GetSplitTunnelAppsResponse splitTunnelResponseCallback;
    /**
     * Handed to the callback itself rather than as a copy; duplicate package names collapse into
     * one entry.
     */
    HashSet<String> hashSet=new HashSet<>();
    public interface GetSplitTunnelAppsResponse {
        public void onSplitTunnelAppsResponse(HashSet hashSet);

        public void onSplitTunnelAppsFailure(Call<FavouriteModel> call, Throwable t);
    }

    public GetSplitTunnelApps(Context context, GetSplitTunnelAppsResponse splitTunnelResponseCallback) {
        this.context = context;
        localDatabase = LocalDatabase.getInstance(context);
        this.splitTunnelResponseCallback = splitTunnelResponseCallback;


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        hashSet.clear();
        try{
        for(AppSelectedModel appSelectedModel:localDatabase.selectedAppDAO().getAllSelectedApp()){
            hashSet.add(appSelectedModel.getPackageName());
        }
        } catch ( Exception ex){
            // A failed read is swallowed, so the callback still fires with whatever names were
            // added before the error, possibly none.
            ex.fillInStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        splitTunnelResponseCallback.onSplitTunnelAppsResponse(hashSet);
    }
}
