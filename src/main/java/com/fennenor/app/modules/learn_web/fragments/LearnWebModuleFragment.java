/*
 * Supplies the "learn" web module's page anchor and query parameters, and reacts to a video
 * request coming from the page. If a route is set, its anchor and parameters take priority over
 * those derived from the section name. Otherwise the section name picks the anchor and decides
 * which positional parameters become query keys. The web-view client gets a handler that turns a
 * "trackYtVideo" extra parameter into a fullscreen player in the hosting LearnWebActivity.
 */
package com.fennenor.app.modules.learn_web.fragments;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.model.AppColor;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.modules.base.webviewclient.ModuleWebViewClient;
import com.fennenor.app.modules.learn_web.activities.LearnWebActivity;
import com.fennenor.app.storage.FeaturesPreferences;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class LearnWebModuleFragment extends WebViewModuleFragment {

    public static final String MODULE_NAME = "learn";

    public static final String OPEN_GAMELET = "OPEN_GAMELET";
    public static final String OPEN_GAMELET_PREVIEW = "OPEN_GAMELET_PREVIEW";
    public static final String OPEN_GAMELET_FEATURED = "OPEN_GAMELET_FEATURED";
    public static final String OPEN_CATALAGUE_CATEGORY = "OPEN_CATALAGUE_CATEGORY";
    public static final String OPEN_LIST_TYPE = "OPEN_LIST_TYPE";
    public static final String OPEN_BATTLE_RESULTS = "OPEN_BATTLE_RESULTS";

    public static Fragment newInstance(String section, String... parameters) {
        return newInstance(new LearnWebModuleFragment(), section, parameters);
    }

    @Override
    public boolean isRootView() {
        return false;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.learn);
    }

    @Override
    public String getAnchor() {
        // If a route is set, its anchor wins, falling back to the base anchor when the route has
        // none, and the section is ignored.
        if (!mRoute.isEmpty())
            return mRoute.get().getAnchor().isEmpty() ? super.getAnchor() : mRoute.get().getAnchor().get();
        // "tabthree" maps to "#mePage", each OPEN_* section maps to "#externalRouting", and any
        // other section falls through to the base anchor.
        if (mSection.equals("tabthree"))
            return "#mePage";
        else if (mSection.equals(OPEN_GAMELET))
            return "#externalRouting";
        else  if (mSection.equals(OPEN_CATALAGUE_CATEGORY))
            return "#externalRouting";
        else  if (mSection.equals(OPEN_LIST_TYPE))
            return "#externalRouting";
        else if(mSection.equals(OPEN_BATTLE_RESULTS))
            return "#externalRouting";
        else if(mSection.equals(OPEN_GAMELET_PREVIEW))
            return "#externalRouting";
        else if(mSection.equals(OPEN_GAMELET_FEATURED))
            return "#externalRouting";

        return super.getAnchor();
    }

    public void updateYtPlayer(int state, int time, int duration, String error) {
        // Runs JavaScript in the loaded page, using only time and duration; for example, time 30
        // and duration 120 run seekTo('30') and then updateVideoUI(30, 120).
        webView.loadUrl("javascript:_lrn_GPV.quizVideoPlayer.seekTo('"+time+"');" +
                "_lrn_GPV.updateVideoUI("+time+", "+duration+");");
    }

    @Override
    public HashMap<String, String> getParameters() {
        // The app colour list is sent as one comma-joined string of codes without the leading
        // hash.
        ArrayList<AppColor> colors = SeiMaisApplication.getInstance().getColorUtil().getListColors();
        HashMap<String, String> params = new HashMap<>();

        String[] colorsCodes = new String[colors.size()];
        for (int c = 0; c < colors.size(); c++) {
            colorsCodes[c] = colors.get(c).getColorWithoutHash();
        }

        params.put("listColors", TextUtils.join(",", colorsCodes));
        // Feature flags become "1" or "0"; rankings and paidHelps are inverted, so they send "1"
        // when their feature is absent.
        params.put("battles", mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Battles) ? "1" : "0");
        params.put("coins", mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.Coins) ? "1" : "0");
        params.put("rankings", !mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.RankingsDisabled) ? "1" : "0");
        params.put("quizzPdf", mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.QuizPdf) ? "1" : "0");
        params.put("paidHelps", !mPreferences.getFeatures().hasFeature(FeaturesPreferences.Feature.PaidHelps) ? "1" : "0");
        // Sound effects send "1" unless sound is muted.
        params.put("soundEffects", mPreferences.isSoundFXMuted() ? "0" : "1");

        // The route's parameters are merged over the shared ones above, replacing any equal keys,
        // and the section-based keys below are skipped.
        if (!mRoute.isEmpty()) {
            params.putAll(mRoute.get().getParameters());
            return params;
        }

        if (mSection.equals(OPEN_GAMELET_PREVIEW)) {
            params.put("preview_gamelet_id", mParameters[0]);
        }
        if (mSection.equals(OPEN_GAMELET)) {
            // OPEN_GAMELET needs two parameters: the first forms the key and the second is the
            // value, so ("quiz", "42") gives play_quiz_id=42.
            params.put("play_" + mParameters[0] +"_id", mParameters[1]);
        }
        if (mSection.equals(OPEN_CATALAGUE_CATEGORY)){
            params.put("category_id", mParameters[0]);
        }
        if (mSection.equals(OPEN_GAMELET_FEATURED)){
            params.put("see_more_featured", mParameters[0]);
        }
        if (mSection.equals(OPEN_LIST_TYPE)){
            params.put("battle_list_type", mParameters[0]);
            // The token is added only when exactly two parameters were given and the second is
            // non-null.
            if(mParameters.length == 2 && mParameters[1] != null)
                params.put("battle_list_token", mParameters[1]);
        }
        if(mSection.equals(OPEN_BATTLE_RESULTS)){
            params.put("battle_results_token", mParameters[0]);
        }

        return params;
    }

    @Override
    public ModuleWebViewClient getWebViewClient(){
        ModuleWebViewClient webViewClient = super.getWebViewClient();
        // Checks each recognised extra key, currently only "trackYtVideo", and skips keys that are
        // absent.
        webViewClient.setExtraParametersHandler((extraParameters) ->{
            for(String param: new String[]{"trackYtVideo"}){
                if(!extraParameters.containsKey(param)) continue;
                if(param.equalsIgnoreCase("trackYtVideo")){
                    String jsonDecoded;
                    try {
                        // The value is URL-decoded as UTF-8 and then parsed as a JSON object that
                        // needs a string "videoId" and an int "time"; the host activity must be a
                        // LearnWebActivity.
                        jsonDecoded = URLDecoder.decode(extraParameters.get(param),"UTF-8");
                        Gson gson = new Gson();
                        JsonObject json = gson.fromJson(jsonDecoded, JsonObject.class);
                        ((LearnWebActivity)getBaseActivity()).showFullscreenYtPlayer(json.get("videoId").getAsString(), json.get("time").getAsInt());
                    } catch (Exception e) {
                        // Any failure in decoding, parsing, a missing field or the cast is caught
                        // and printed, and no player is shown.
                        e.printStackTrace();
                    }
                }
            }
        });
        return webViewClient;
    }

    /**
     * Each tab helper passes a fixed tab key to the base loadTab.
     */
    public  void loadTabFeed(){
        loadTab("tabone");
    }

    public  void loadTabAchievements(){
        loadTab("tabfour");
    }

    public  void loadTabMe(){
        loadTab("tabtwo");
    }

    public  void loadTabCatalogue(){
        loadTab("tabthree");
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

}
