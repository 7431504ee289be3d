/*
 * Fetches one address off the main thread and parses the response into chooser entries (kinds
 * "json" and "list") or movie entries (kind "movie"). Each constructor sets one callback, and
 * onPostExecute hands it the list of its kind on the main thread. A cancelled task delivers
 * nothing, because AsyncTask skips onPostExecute after cancel.
 */
package com.weltatra.app.ui.player;

import android.os.AsyncTask;

import com.weltatra.app.model.PlayerChooser;
import com.weltatra.app.model.PlayerMovie;
import com.weltatra.app.utils.HttpHandler;

import java.util.ArrayList;
import java.util.List;

public class PlayerTask extends AsyncTask<Void, Void, Void> {
    private IPlayerChooserTaskCallback mPlayerChooserCallback;
    /**
     * Both lists start empty, so a failed request or an unparsed kind still delivers an empty list
     * rather than null.
     */
    private List<PlayerChooser> playerChooserList = new ArrayList<>();
    private IPlayerMovieTaskCallback mPlayerMovieTaskCallback;
    private List<PlayerMovie> playerMovieList = new ArrayList<>();

    private final String url;
    private final String extension;

    public PlayerTask(IPlayerChooserTaskCallback mPlayerChooserCallback, String url, String extension) {
        this.mPlayerChooserCallback = mPlayerChooserCallback;
        this.url = url;
        this.extension = extension;
    }

    public PlayerTask(IPlayerMovieTaskCallback mPlayerMovieTaskCallback, String url, String extension) {
        this.mPlayerMovieTaskCallback = mPlayerMovieTaskCallback;
        this.url = url;
        this.extension = extension;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        HttpHandler httpHandler = new HttpHandler();

        // Making a request to url and getting response
        String jsonStr = httpHandler.makeServiceCall(url);
        if (jsonStr != null) {
            // Any other extension is fetched but not parsed.
            switch (extension) {
                case "json":
                case "list":
                    playerChooserList = PlayerChooser.fromJsonList(jsonStr);
                    break;
                case "movie":
                    playerMovieList = PlayerMovie.fromJsonList(jsonStr);
                default:
                    break;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Each constructor sets only one callback, so at most one list is reported.
        if (mPlayerChooserCallback != null) {
            mPlayerChooserCallback.onPlayerChooserFinishLoad(playerChooserList);
        }

        if (mPlayerMovieTaskCallback != null) {
            mPlayerMovieTaskCallback.onPlayerMovieFinishLoad(playerMovieList);
        }
    }

    public interface IPlayerChooserTaskCallback {
        void onPlayerChooserFinishLoad(List<PlayerChooser> playerChooserList);
    }

    public interface IPlayerMovieTaskCallback {
        void onPlayerMovieFinishLoad(List<PlayerMovie> playerMovieList);
    }
}
