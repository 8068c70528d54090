/*
 * Describes a container's feature switches and configuration as Gson deserialises them from a JSON
 * response. FeaturesResults holds one boolean per feature plus a nested Configs. Configs keeps
 * most values in private fields behind getters. Some getters wrap possibly absent values in
 * Optional, and one replaces a missing list with an empty one.
 */
package com.fennenor.app.rest.dto;

import com.fennenor.app.model.FormField;
import com.fennenor.app.model.Locale;
import com.fennenor.app.model.PrivacyPolicyLink;
import com.fennenor.app.util.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContainerFeaturesResponse extends BaseObjectWrapper<ContainerFeaturesResponse.FeaturesResults> {

    /**
     * Each boolean stays false when its key is missing, so an absent feature reads as disabled;
     * hyphenated JSON keys are mapped through SerializedName, the rest match their field names.
     */
    public static class FeaturesResults {

        @SerializedName("quiz-pdf")
        public boolean quizPdf;
        @SerializedName("rankings-disabled")
        public boolean rankingsDisabled;
        @SerializedName("user-groups-extra-register-required")
        public boolean userGroupsExtraRegisterRequired;
        @SerializedName("user-team-extra-register-required")
        public boolean userTeamExtraRegisterRequired;
        @SerializedName("public-html")
        public boolean publicHtml;
        @SerializedName("email-templates")
        public boolean emailTemplates;
        @SerializedName("sso-saml2")
        public boolean ssoSaml;
        @SerializedName("email-confirmation-signup")
        public boolean emailConfirmationSignup;
        @SerializedName("push-notifications")
        public boolean pushNotifications;
        public boolean exchange;
        public boolean coins;
        public boolean goals;
        @SerializedName("company-ids")
        public boolean companyId;
        @SerializedName("board-games")
        public boolean boardGames;
        @SerializedName("my-career")
        public boolean myCareer;
        public boolean competitions;
        public boolean badges;
        public boolean battles;
        public boolean learn;
        public boolean vouchers;
        @SerializedName("task-list")
        public boolean taskList;
        public boolean teams;
        public boolean comments;
        public boolean recognition;
        public boolean innovation;
        public boolean evaluation;
        public boolean news;
        public boolean lean;
        public boolean courses;
        public boolean hotornot;
        @SerializedName("sso-oauth2")
        public boolean ssoOauth2;
        public boolean contribute;
        public boolean thermometer;
        public boolean feedback;
        public boolean whitelist;
        public boolean missions;
        public boolean tribes;

        /**
         * Initialised so that, when the response omits configs, the field still holds an empty
         * Configs whose getters return their defaults.
         */
        public Configs configs = new Configs();

    }

    /**
     * Keys in this object use underscores, whereas the feature flags above use hyphens.
     */
    public static class Configs {
        @SerializedName("ga_tracking_id")
        public String gaTrackingId;

        @SerializedName("company_id_name")
        private String mCompanyIdName = null;

        @SerializedName("is_single_module_app")
        private boolean mSingleAppModule = false;

        @SerializedName("terms_and_conditions")
        private FormField mTermsAndConditionsField = null;

        @SerializedName("privacy_policy_urls")
        private ArrayList<PrivacyPolicyLink> mPrivacyPolicyLinks = null;

        @SerializedName("locales")
        private ArrayList<Locale> mLocales = null;

        @SerializedName("sso_start_url")
        public String mSsoStartUrl = null;

        @SerializedName("sso_end_url")
        public String mSsoEndUrl = null;

        /**
         * Has no SerializedName, so under Gson's default naming it is read from the key spelled
         * exactly like the field.
         */
        private String backoffice_url;

        @SerializedName("container_domain")
        private String mContainerDomain;

        @SerializedName("container_title")
        private String mContainerTitle;

        @SerializedName("container_description")
        private String mContainerDescription;

        public String getCompanyIdName() {
            return mCompanyIdName;
        }

        public boolean isSingleModuleApp() {
            return mSingleAppModule;
        }

        /**
         * Wraps the possibly null field in the app's Optional rather than returning it directly;
         * the SSO and backoffice getters below do the same.
         */
        public Optional<FormField> getTermsAndConditionsField() {
            return new Optional<>(mTermsAndConditionsField);
        }

        /**
         * Returns a new empty list when the key was absent, so callers can iterate without a null
         * check; otherwise it returns the deserialised list instance itself.
         */
        public ArrayList<PrivacyPolicyLink> getPrivacyPolicyLinks() {
            if (mPrivacyPolicyLinks == null) {
                return new ArrayList<>();
            }
            return mPrivacyPolicyLinks;
        }

        /**
         * Unlike getPrivacyPolicyLinks, this returns null when the response carried no locales.
         */
        public ArrayList<Locale> getLocales() {
            return mLocales;
        }

        public Optional<String> getSsoStartUrl() {
            return new Optional<>(mSsoStartUrl);
        }

        public Optional<String> getSsoEndUrl() {
            return new Optional<>(mSsoEndUrl);
        }

        public Optional<String> getBackofficeUrl() {
            return new Optional<>(backoffice_url);
        }

        /**
         * These three getters return null when their keys are absent.
         */
        public String getContainerDomain() {
            return mContainerDomain;
        }

        public String getContainerTitle() {
            return mContainerTitle;
        }

        public String getContainerDescription() {
            return mContainerDescription;
        }
    }
}
