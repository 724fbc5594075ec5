package com.galvotix.shared;

import androidx.annotation.Keep;

/**
 * Additional options
 *
 */
public class SettingsOptions extends SettingsBase {

        /**
         * Defaults for all settings: ignore user intervention conditions and treat them as errors.
         * The Apple settings constructor changes the first of these to false.
         */
        public SettingsOptions(){

            // Set to ignore conditions that trigger user intervention on the card.
            ignoreUserInterventionRequired =true;
            userInterventionRequiredIsError =true;
        }
        /**
         *
         * Returns a bool value that indicates if responses that require user intervention are ignored.
         *
         * @return True if user intervention specific responses are ignored.
         */
        @Keep
        public boolean isIgnoreUserInterventionRequired() {
            return ignoreUserInterventionRequired;
        }

        @Keep
        public void setIgnoreUserInterventionRequired(boolean ignoreUserInterventionRequired) {
            this.ignoreUserInterventionRequired = ignoreUserInterventionRequired;
        }

        @Keep
        public boolean isUserInterventionRequiredIsError() {
            return userInterventionRequiredIsError;
        }

        @Keep
        public void setUserInterventionRequiredIsError(boolean userInterventionRequiredIsError) {
            this.userInterventionRequiredIsError = userInterventionRequiredIsError;
        }

        public boolean ignoreUserInterventionRequired;
        public boolean userInterventionRequiredIsError;
}
