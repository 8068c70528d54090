/*
 * Stores per-feature on/off flags in a private SharedPreferences file named "Features", and each
 * enum constant carries its own default for when nothing is stored. update copies a server
 * response into storage, then forceDefaults lets bundled boolean resources override it, and
 * comparing getHash before and after tells the caller whether anything changed. Every method reads
 * and writes through hasFeature and setFeature, and reset writes every default back.
 */
package com.fennenor.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennenor.app.rest.dto.ContainerFeaturesResponse;

public class FeaturesPreferences {

    /**
     * Each constant pairs a lowercase key with a default. The key builds the getHash text and the
     * enable_<key> resource name, while storage is keyed by the constant's identifier through
     * name().
     */
    public enum Feature {
        Badges("badges",false),
        Battles("battles",false),
        BoardGames("board-games",false),
        Coins("coins",false),
        CompanyId("companyId",false),
        Contribute("contribute",false),
        Comments("comments",false),
        Competitions("competitions",false),
        Courses("courses",false),
        EmailConfirmationSignup("emailConfirmationSignup",false),
        Evaluation("evaluation",false),
        Exchange("exchange",true),
        Feedback("feedback",false),
        Goals("goals",false),
        GroupsExtraRegisterRequired("userGroupsExtraRegisterRequired",false),
        HotOrNot("hotornot",false),
        Innovation("innovation",false),
        Learn("learn",true),
        Lean("lean",false),
        Missions("missions",false),
        MyCareer("my-career",false),
        News("news",false),
        PaidHelps("paidHelps",false),
        PushNotifications("pushNotifications",true),
        QuizPdf("quiz-pdf",true),
        RankingsDisabled("rankingsDisabled",false),
        ReceiveBattleNotifications("receiveBattleNotifications",false),
        Recognition("recognition",false),
        TaskList("taskList",false),
        Teams("teams",false),
        TeamsExtraRegisterRequired("userTeamExtraRegisterRequired",false),
        Tribes("tribes",false),
        Vouchers("vouchers",false),
        Thermometer("thermometer",false),
        SsoOauth2("sso-oauth2",false),
        SsoSaml("sso-saml2",false),
        Whitelist("whitelist",true),
        ;


        String name;
        /**
         * Value that hasFeature returns when nothing is stored and that reset writes back; it is
         * true for Exchange, Learn, PushNotifications, QuizPdf and Whitelist.
         */
        boolean enabled;

        Feature(String name, boolean enabled) {
            this.name = name;
            this.enabled = enabled;
        }
    }

    private final SharedPreferences mPreferences;
    private final Context mContext;

    FeaturesPreferences (Context context){
        this.mContext = context;
        this.mPreferences = context.getSharedPreferences("Features", Context.MODE_PRIVATE);
    }

    /**
     * Concatenates key_value pairs in enum order with nothing between pairs, e.g.
     * "badges_falsebattles_false…". update compares two of these snapshots, so the fixed enum
     * order is what makes them comparable.
     */
    public String getHash(){
        StringBuilder builder = new StringBuilder();
        for(Feature feature : Feature.values()){
            builder.append(feature.name + "_"+hasFeature(feature));
        }
        return builder.toString() ;
    }

    public void forceDefaults() {
        for(Feature feature : Feature.values()){
            // Looks up an optional bool resource such as enable_board-games; getIdentifier returns
            // 0 when no such resource exists, and the stored value is then left alone.
            String defaultFeatureBoolName = "enable_"+feature.name;

            int defaultFeatureId = mContext.getResources().getIdentifier(defaultFeatureBoolName, "bool", mContext.getPackageName());

            if(defaultFeatureId != 0){
                setFeature(feature, mContext.getResources().getBoolean(defaultFeatureId));
            }
        }
    }

    public boolean isSsoEnabled(){
        return hasFeature(Feature.SsoSaml) || hasFeature(Feature.SsoOauth2);
    }

    /**
     * Key is the enum identifier (e.g. "BoardGames"), not the lowercase key; an absent key falls
     * back to the constant's default.
     */
    public boolean hasFeature(Feature feature) {
        return mPreferences.getBoolean(feature.name(), feature.enabled);
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so a
     * hasFeature call right after sees the new value.
     */
    public void setFeature(Feature feature, boolean enabled) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(feature.name(), enabled);
        editor.apply();
    }

    /**
     * Returns true when any flag differs afterwards, e.g. News stored false and the response
     * sending true, unless an enable_news resource forces it back.
     */
    public boolean update(ContainerFeaturesResponse.FeaturesResults featuresResults) {

        // Must be taken before any write so it reflects the previous state.
        String hash = this.getHash();

        // PaidHelps, QuizPdf and ReceiveBattleNotifications are not set here and keep their stored
        // or default value unless a resource forces them.
        this.setFeature(Feature.Badges,featuresResults.badges);
        this.setFeature(Feature.Battles,featuresResults.battles);
        this.setFeature(Feature.BoardGames,featuresResults.boardGames);
        this.setFeature(Feature.Coins,featuresResults.coins);
        this.setFeature(Feature.CompanyId,featuresResults.companyId);
        this.setFeature(Feature.Contribute,featuresResults.contribute);
        this.setFeature(Feature.Comments,featuresResults.comments);
        this.setFeature(Feature.Competitions,featuresResults.competitions);
        this.setFeature(Feature.Courses,featuresResults.courses);
        this.setFeature(Feature.EmailConfirmationSignup,featuresResults.emailConfirmationSignup);
        this.setFeature(Feature.Evaluation,featuresResults.evaluation);
        this.setFeature(Feature.Exchange,featuresResults.exchange);
        this.setFeature(Feature.Goals,featuresResults.goals);
        this.setFeature(Feature.GroupsExtraRegisterRequired,featuresResults.userGroupsExtraRegisterRequired);
        this.setFeature(Feature.HotOrNot,featuresResults.hotornot);
        this.setFeature(Feature.Innovation,featuresResults.innovation);
        this.setFeature(Feature.Lean,featuresResults.lean);
        this.setFeature(Feature.Learn,featuresResults.learn);
        this.setFeature(Feature.Missions,featuresResults.missions);
        this.setFeature(Feature.MyCareer,featuresResults.myCareer);
        this.setFeature(Feature.News,featuresResults.news);
        this.setFeature(Feature.PushNotifications,featuresResults.pushNotifications);
        this.setFeature(Feature.RankingsDisabled,featuresResults.rankingsDisabled);
        this.setFeature(Feature.Recognition,featuresResults.recognition);
        this.setFeature(Feature.SsoOauth2,featuresResults.ssoOauth2);
        this.setFeature(Feature.SsoSaml,featuresResults.ssoSaml);
        this.setFeature(Feature.Thermometer,featuresResults.thermometer);
        this.setFeature(Feature.TaskList,featuresResults.taskList);
        this.setFeature(Feature.Feedback,featuresResults.feedback);
        this.setFeature(Feature.Teams,featuresResults.teams);
        this.setFeature(Feature.TeamsExtraRegisterRequired,featuresResults.userTeamExtraRegisterRequired);
        this.setFeature(Feature.Tribes,featuresResults.tribes);
        this.setFeature(Feature.Vouchers,featuresResults.vouchers);
        this.setFeature(Feature.Whitelist,featuresResults.whitelist);

        // Runs after the server values so bundled enable_<key> resources win over the response.
        this.forceDefaults();

        return !hash.equals(this.getHash());

    }

    /**
     * Resource overrides from forceDefaults are not reapplied here, so later reads return the enum
     * defaults until forceDefaults runs again.
     */
    public void reset() {
        for (Feature feature : Feature.values()) {
            setFeature(feature, feature.enabled);
        }
    }
}
