/*
 * Groups fixed strings used as preference names and as prompt text for selection fields; all are
 * public static final, so callers read them without creating an instance.
 */
package com.raltaren.constants;

public class Strings {

    /*===================	STRING CONSTANTS FOR PREFERENCES 	========================================*/

    public static final String ALERT_PREFERENCE			="alertpref";
    /**
     * Key names only; the value stored under them is decided by whoever writes the preference.
     */
    public static final String ALERT_PREFERENCE_VALUE		="alertvalue";


    /*===================	STRING CONSTANTS FOR PREFERENCES ENDS 	========================================*/


    //---------------------------HINT NAMES-----------------------//

    public static final String ISSUE_TYPE_HINT="Select Issue Type";
    /**
     * Prompt texts are shown as-is, so changing one changes the visible wording wherever it is
     * used.
     */
    public static final String ISSUE_SUBCAT_TYPE_HINT="Select Issue Sub Category";
    public static final String PROPERTY_TYPE_HINT="Select Property Type";
    public static final String EMPLOYEE_TYPE_HINT="Select Employee Type";
    public static final String PARKING_TYPE_HINT="Select Parking Type";

}
