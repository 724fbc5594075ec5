package com.galvotix.shared;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 *
 * Configuration instance for the Apple Pay based API.
 *
 *
 */
    public class ApplePayConfiguration$Settings extends SettingsOptions {

        public ArrayList<ApplePayConfiguration$MerchantInfo> merchants = new ArrayList<>();

        /**
         * Overrides the SettingsOptions defaults: user intervention conditions are not ignored and
         * count as errors.
         */
        public ApplePayConfiguration$Settings(){
            // Do not ignore conditions that require user intervention; treat them as errors.
            this.setIgnoreUserInterventionRequired(false);
            this.setUserInterventionRequiredIsError(true);
        }

        /**
         * Position in the merchant list of the first entry with this exact id, or -1 when it is
         * absent or the list is null.
         */
        public int indexOfMerchant(String merchantId) {

            int position =0;

            if (merchants == null) return -1;
            for (ApplePayConfiguration$MerchantInfo element : merchants) {
                if(element.matchMerchantID(merchantId)) return position;
                ++position;
            }
            return -1;
        }

        /**
         *
         * Add a merchant to the Apple pay merchant list, unless it is already present.
         *
         * @param merchantIDIn The Apple Merchant ID.
         *
         * @return {@link ApplePayConfiguration$MerchantInfo} The stored merchant information / instance
         *
         * @see clear()
         * @see getMerchants()
         * @see replaceMerchants(ArrayList)
         *
         */
        @Keep
        public ApplePayConfiguration$MerchantInfo addMerchant(String merchantIDIn){
            // An id already present returns the existing entry, so each id appears at most once.
            ApplePayConfiguration$MerchantInfo merchant = getMerchant(merchantIDIn);
            if(merchant == null) {
                merchant = new ApplePayConfiguration$MerchantInfo(merchantIDIn);
                // Recreates the list in case replaceMerchants set it to null.
                if (merchants == null) {
                    merchants = new ArrayList<>(1);
                }
                merchants.add(merchant);
            }
            return merchant;

        }

        /**
         *
         *
         * Clears the list of merchant IDs used for Apple Pay transactions.
         *
         * @see addMerchant(String)
         * @see getMerchants()
         * @see replaceMerchants(ArrayList)
         */
        @Keep
        public void clear(){

            // The list can be null after replaceMerchants(null).
            if (merchants != null) merchants.clear();

            // These must match the constructor so that clear restores the same defaults.
            this.setIgnoreUserInterventionRequired(false);
            this.setUserInterventionRequiredIsError(true);
        }

        /**
         *
         * Gets the information for the specified Merchant ID
         *
         * @param merchantIDIn  Merchant Identifier
         *
         * @return {@link ApplePayConfiguration$MerchantInfo} The merchant information / instance.
         *
         * @see addMerchant(String)
         * @see clear()
         * @see getMerchants()
         * @see replaceMerchants(ArrayList)
         *
         */
        @Keep
        public ApplePayConfiguration$MerchantInfo getMerchant(String merchantIDIn){

            // The list can be null after replaceMerchants(null).
            if (merchants == null) return null;
            for (ApplePayConfiguration$MerchantInfo element : merchants) {
                if(element.matchMerchantID(merchantIDIn)) return element;
            }
            return null;
        }
        /**
         *
         * Get the list of merchants used for Apple Pay transactions.
         *
         * @return  A list of {@link ApplePayConfiguration$MerchantInfo} objects.
         *
         * @see addMerchant(String)
         * @see clear()
         * @see replaceMerchants(ArrayList)
         *
         */
        @Keep
        public java.util.ArrayList getMerchants(){

            // Returns the stored list itself, so changes by callers affect these settings.
            return merchants;

        }


        /**
         *
         * Replaces the current list of Merchant IDs used for Apple Pay transactions.
         *
         * @param  replacedMerchants  List of Apple Pay Merchant IDs
         *
         * @see getMerchants()
         * @see addMerchant(String)
         * @see clear()
         *
         */
        @Keep
        public void replaceMerchants(ArrayList replacedMerchants){

            // Stores the caller's list itself, not a copy. Null is allowed and treated as empty by
            // the lookups.
            merchants=replacedMerchants;
        }

    }
